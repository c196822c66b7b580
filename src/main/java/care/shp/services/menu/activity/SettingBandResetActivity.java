/*
 * Offers one button that asks the band, through the shared BandTwoManager, to reset itself. The
 * request is sent only while preferences report the band connected. Result 0 stores the reset
 * state in preferences and closes the screen; any other result shows a failure toast.
 */
package care.shp.services.menu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.BandTwoManager;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.PreferencesUtil;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

public class SettingBandResetActivity extends BaseActivity implements View.OnClickListener {

    private BandTwoManager bandManager;
    @Override protected void onCreate(Bundle savedInstance){

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_setting_band_reset);

        context = this;

        initActionBar(false, getResources().getString(R.string.title_reset));
        bandManager = SHPApplication.getInstance().getBandTwoManager();

        Button resetButton =(Button)findViewById(R.id.btn_band_reset);
        resetButton.setOnClickListener(this);
    }

    @Override public void onClick(View dxView) {

        switch (dxView.getId()){

            case R.id.btn_band_reset:
                // When the band is disconnected no request is made, and a toast says the band must
                // be connected first.
                if (PreferencesUtil.getBandConnected(context)) {


                    bandManager.setBandReset(new OnCompleteListener() {
                        @Override
                        public void onResult(int result, Object data) {

                            if (result == 0) {

                                // The flag is saved before finish, so it is stored by the time the
                                // screen closes.
                                PreferencesUtil.setBandResetState(context, true);

                                finish();

                            } else{
                                Toast.makeText(context, context.getResources().getString(R.string.band_fail_reset), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else
                    Toast.makeText(context, context.getResources().getString(R.string.band2_reset_before_connected), Toast.LENGTH_SHORT).show();

                break;
        }
    }
}
