/*
 * Presents the band notification settings: a do-not-disturb switch and five push toggles (call,
 * message, exercise, meal, medicine), each held in a boolean field and shown by a switch plus a
 * highlighted row. loadSettings reads every value from PreferencesUtil. Each click stores the
 * flipped value and sends the matching band command only while preferences report the band
 * connected, then reads the stored value back into the switch. The do-not-disturb change goes to
 * the band asynchronously, and its completion reaches stepCountListener, which refreshes the
 * switch on the UI thread. The step counter service is bound in onResume and unbound in onPause,
 * and the listener is registered and cleared under a fixed key.
 */
package care.shp.services.menu.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.BandTwoManager;
import care.shp.background.StepCounterService;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IStepCountListener;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

public class SettingBandNotiActivity extends BaseActivity {

    /**
     * Each row pairs with the switch of the same prefix, and the row's selected state always
     * follows the switch's checked state, so the whole row shows the toggle.
     */
    private LinearLayout disturbRow, callRow, messageRow, exerciseRow, mealRow, medicineRow;
    private CustomSwitch disturbSwitch, callSwitch, messageSwitch, exerciseSwitch, mealSwitch, medicineSwitch;

    /**
     * Cached from the stored disturb position, where nonzero means on. A push toggle being turned
     * on reads it to choose between sending the band command and showing the do-not-disturb
     * dialog.
     */
    private boolean disturbMode;
    /**
     * These are the last values read back from preferences. A click flips the cached value, not
     * the switch's own state, to get the value to store.
     */
    private boolean pushCall, pushMessage, pushExercise, pushMeal, pushMedicine;

    private BandTwoManager bandManager;

    /**
     * Taken from the application at creation, replaced by the bound instance in
     * onServiceConnected, and set to null on disconnect.
     */
    private StepCounterService stepService;

    @Override protected void onCreate(Bundle savedInstance){

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_setting_band_noti);

        // Set before initManagers and setupViews, because the preference calls, toasts and dialogs
        // in the click handlers all use context.
        context = this;

        initManagers();
        initActionBar(false, getString(R.string.title_menu_service_band_setting));
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(this, StepCounterService.class);
        // Binding on every resume and unbinding in onPause keeps each bind matched by one unbind.
        // The listener reaches the service only once onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Gives the band manager the listener whose disturbModeCallBack re-reads the stored
        // disturb position.
        bandManager.setStepCountListener(stepCountListener);
    }

    @Override
    protected void onPause() {
        // Clears the registration under the same key that onServiceConnected used, before
        // unbinding. It is skipped when no service reference was ever obtained.
        if (stepService != null)
            stepService.setStepCountListener("C03102", null);
        unbindService(serviceConnection);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // With the field null, a do-not-disturb completion that arrives later finds no listener
        // and skips the refresh, because the completion reads the field into a local first.
        stepCountListener = null;
        super.onDestroy();
    }

    private void initManagers(){

        bandManager = SHPApplication.getInstance().getBandTwoManager();
        stepService = SHPApplication.getInstance().getStepCounterService();
    }

    private void setupViews(){

        disturbRow = (LinearLayout) findViewById(R.id.ll_row_noti_disturb_mode);
        disturbSwitch = (CustomSwitch) findViewById(R.id.csw_noti_disturb_mode);
        disturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no connected band nothing is sent: a toast is shown and the switch is reset
                // to the stored position.
                if (PreferencesUtil.getBandConnected(context)) {

                    // The target comes from the cached field. For example, stored position 0 gives
                    // disturbMode false, so enable is true and the band is asked to turn the mode
                    // on.
                    final boolean enable = !disturbMode;

                    bandManager.setAlarmDoNotDisturb(enable, new OnCompleteListener() {
                        @Override
                        public void onResult(int result, Object data) {

                            // Only result 0 changes the stored position, to 1 for on and 0 for
                            // off. Any other result leaves the position unchanged, so the refresh
                            // below puts the switch back where it was.
                            if (result == 0) {

                                if (enable) {
                                    PreferencesUtil.setBandDisturbPosition(context, 1);

                                    bandManager.setDoNotDisturbAlarmSettingOff();

                                } else {
                                    PreferencesUtil.setBandDisturbPosition(context, 0);

                                    bandManager.setDoNotDisturbAlarmSettingOn();
                                }
                            }
                            // Copying to a local makes the null check and the call use the same
                            // reference even if onDestroy clears the field. This runs for every
                            // result and leads to refreshDisturbMode on the UI thread.
                            IStepCountListener listener = stepCountListener;
                            if (listener != null) listener.disturbModeCallBack();
                        }
                    });

                } else {
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();
                    refreshDisturbMode();
                }
            }
        });

        callRow = (LinearLayout) findViewById(R.id.ll_row_noti_push_call);
        callSwitch = (CustomSwitch) findViewById(R.id.csw_noti_push_call);
        callSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The target value is the inverse of the cached field, and it is never stored
                // while the band is disconnected.
                final boolean push = !pushCall;

                if (PreferencesUtil.getBandConnected(context)) {

                    // Stored before any band call. Turning push off only updates the preference
                    // and sends nothing to the band.
                    PreferencesUtil.setBandPushCall(context, push);

                    if (push) {
                        // While do-not-disturb is on, the preference is still set to on but the
                        // band is not told; the dialog informs the user instead.
                        if (disturbMode) {
                            CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_band_disturb_mode), null);
                        } else {
                            bandManager.setCallNotification();
                        }
                    }

                } else
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();

                // Reading preferences back makes the switch show the stored value, so a click
                // while disconnected leaves it unchanged.
                pushCall = PreferencesUtil.getBandPushCall(context);
                callSwitch.setChecked(pushCall);
                callRow.setSelected(pushCall);
            }
        });

        messageRow = (LinearLayout) findViewById(R.id.ll_row_noti_push_message);
        messageSwitch = (CustomSwitch) findViewById(R.id.csw_noti_push_message);
        messageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean push = !pushMessage;

                if (PreferencesUtil.getBandConnected(context)) {

                    // Same flow as the call toggle, with setSMSNotification as the band command.
                    PreferencesUtil.setBandPushMessage(context, push);

                    if (push) {

                        if (disturbMode) {
                            CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_band_disturb_mode), null);
                        } else{
                            bandManager.setSMSNotification();
                        }
                    }
                } else
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();

                pushMessage = PreferencesUtil.getBandPushMessage(context);
                messageSwitch.setChecked(pushMessage);
                messageRow.setSelected(pushMessage);
            }
        });

        exerciseRow = (LinearLayout) findViewById(R.id.ll_row_noti_push_exercise);
        exerciseSwitch = (CustomSwitch) findViewById(R.id.csw_noti_push_exercise);
        exerciseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean push = !pushExercise;

                if (PreferencesUtil.getBandConnected(context)) {

                    // Same flow as the call toggle, with setAlarmExercise as the band command.
                    PreferencesUtil.setBandPushExercise(context, push);

                    if (push) {

                        if (disturbMode) {
                            CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_band_disturb_mode), null);
                        } else{
                            bandManager.setAlarmExercise();
                        }
                    }
                } else
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();

                pushExercise = PreferencesUtil.getBandPushExercise(context);
                exerciseSwitch.setChecked(pushExercise);
                exerciseRow.setSelected(pushExercise);
            }
        });

        mealRow = (LinearLayout) findViewById(R.id.ll_row_noti_push_meal);
        mealSwitch = (CustomSwitch) findViewById(R.id.csw_noti_push_meal);
        mealSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean push = !pushMeal;

                if (PreferencesUtil.getBandConnected(context)) {

                    // Same flow as the call toggle, with setAlarmEatting as the band command.
                    PreferencesUtil.setBandPushMeal(context, push);

                    if (push) {
                        if(disturbMode){
                            CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_band_disturb_mode), null);
                        } else{
                            bandManager.setAlarmEatting();
                        }
                    }
                } else
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();

                pushMeal = PreferencesUtil.getBandPushMeal(context);
                mealSwitch.setChecked(pushMeal);
                mealRow.setSelected(pushMeal);
            }
        });

        medicineRow = (LinearLayout) findViewById(R.id.ll_row_noti_push_medicine);
        medicineSwitch = (CustomSwitch) findViewById(R.id.csw_noti_push_medicine);
        medicineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean push = !pushMedicine;

                if (PreferencesUtil.getBandConnected(context)) {

                    // Same flow as the call toggle, with setAlarmMedichine as the band command.
                    PreferencesUtil.setBandPushMedicine(context, push);

                    if (push) {
                        if(disturbMode){
                            CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_band_disturb_mode), null);
                        } else{
                            bandManager.setAlarmMedichine();
                        }
                    }
                } else
                    Toast.makeText(context, getResources().getString(R.string.band2_no_connect), Toast.LENGTH_SHORT).show();


                pushMedicine = PreferencesUtil.getBandPushMedicine(context);
                medicineSwitch.setChecked(pushMedicine);
                medicineRow.setSelected(pushMedicine);
            }
        });

        // Called last because it sets every switch and row that was just looked up.
        loadSettings();
    }

    private void refreshDisturbMode(){
        // Any nonzero stored position counts as on, for example 1 after a successful enable.
        disturbMode = (PreferencesUtil.getBandDisturbPosition(context) != 0);
        disturbSwitch.setChecked(disturbMode);
        disturbRow.setSelected(disturbMode);
    }

    private void loadSettings(){

        pushCall = PreferencesUtil.getBandPushCall(context);
        callSwitch.setChecked(pushCall);
        callRow.setSelected(pushCall);

        pushMessage = PreferencesUtil.getBandPushMessage(context);
        messageSwitch.setChecked(pushMessage);
        messageRow.setSelected(pushMessage);

        pushExercise = PreferencesUtil.getBandPushExercise(context);
        exerciseSwitch.setChecked(pushExercise);
        exerciseRow.setSelected(pushExercise);

        pushMeal = PreferencesUtil.getBandPushMeal(context);
        mealSwitch.setChecked(pushMeal);
        mealRow.setSelected(pushMeal);

        pushMedicine = PreferencesUtil.getBandPushMedicine(context);
        medicineSwitch.setChecked(pushMedicine);
        medicineRow.setSelected(pushMedicine);

        refreshDisturbMode();
    }

    /**
     * A single final instance, so bindService and unbindService receive the same connection
     * object, as Android requires for unbinding.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to the service's LocalBinder to get the instance directly. The
            // instance is also stored in the application so that code fetching it from there gets
            // the bound service.
            stepService = ((StepCounterService.LocalBinder)service).getService();
            SHPApplication.getInstance().setStepCounterService(stepService);
            /* Set IStepcountListener */
            stepService.setStepCountListener("C03102", stepCountListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stepService = null;
        }
    };

    /**
     * Not final, so that onDestroy can null it and late callbacks are dropped.
     */
    private IStepCountListener stepCountListener = new IStepCountListener() {

        @Override
        public void disturbModeCallBack() {

            // The band callback may arrive off the main thread, so the view update is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    refreshDisturbMode();
                }
            });
        }
    };
}
