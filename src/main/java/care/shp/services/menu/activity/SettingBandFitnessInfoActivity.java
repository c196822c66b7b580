/*
 * Shows the fitness-center details from the user's profile and writes its NFC data to the band.
 * initViews fills the branch labels from the profile. When preferences mark the band as connected,
 * it also reads the band's current NFC record into nfcInfo. The write button checks the profile
 * fields and compares them with that record, skipping the write when they already match.
 * writeListener closes the screen after any write result.
 */
package care.shp.services.menu.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.BandTwoManager;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.model.data.CommonProfileModel;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

/**
 * @file      SettingBandFitnessInfoActivity.java
 * @brief     피트니스존 정보
 */
public class SettingBandFitnessInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * This activity itself, used to read the profile. Other calls use the inherited context field.
     */
    private Context hostContext;
    private BandTwoManager bandManager;
    /**
     * May be null when the profile has no center data. The write button then only shows the
     * failure toast.
     */
    private CommonProfileModel.CfcInfo cfcInfo;
    /**
     * Null until a read succeeds. Going by the log labels, positions 0 to 4 are locker number,
     * major, minor, company code and user ID. Only 1 to 3 are compared with the profile.
     */
    private String[] nfcInfo;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.setting_band_fitness_info);
        hostContext = this;
        bandManager = SHPApplication.getInstance ().getBandTwoManager ();
        initActionBar (false, context.getResources ().getString (R.string.setting_band_fitness_info_title));
        initViews ();
    }

    private void initViews ()
    {
        cfcInfo = CommonUtil.getProfile (hostContext).profile.cfcInfo;
        TextView branchIdValue = (TextView) findViewById (R.id.fitness_info_branch_id_value);
        TextView branchNameValue = (TextView) findViewById (R.id.fitness_info_branch_name_value);

        if (cfcInfo != null)
        {
            branchIdValue.setText (cfcInfo.cfcDvcId);
            branchNameValue.setText (cfcInfo.cfcFtnsNm);
        }
        Button writeBtn = (Button) findViewById (R.id.fitness_info_write_btn);
        writeBtn.setOnClickListener (this);
        // Connection is judged by the stored preference flag, not by asking the band manager.
        // Without it, no read is made and nfcInfo stays null.
        if (PreferencesUtil.getBandConnected (context))
        {
            readNfcInfo ();
        }
        else
        {
            Toast.makeText (context, getResources ().getString (R.string.nodify_connect_warning), Toast.LENGTH_SHORT).show ();
        }
    }

    @Override
    public void onClick (View view)
    {
        switch (view.getId ())
        {
            case R.id.fitness_info_write_btn:
                if (PreferencesUtil.getBandConnected (context))
                {
                    if (cfcInfo != null)
                    {
                        // Each of major, minor and center id must be non-null and non-blank. For
                        // example, a major of "  " fails after trim. The untrimmed checks come
                        // first, so trim is never called on null.
                        if (TextUtils.isEmpty (cfcInfo.major) || TextUtils.isEmpty (cfcInfo.minor) || TextUtils.isEmpty (cfcInfo.cfcFtnsId)
                                || TextUtils.isEmpty (cfcInfo.major.trim ()) || TextUtils.isEmpty (cfcInfo.minor.trim ()) || TextUtils.isEmpty (cfcInfo.cfcFtnsId.trim ()))
                        {
                            Toast.makeText (context, getResources ().getString (R.string.setting_band_toast_nfc_failed), Toast.LENGTH_SHORT).show ();
                        }
                        else
                        {
                            // No record was read, because the band was not connected at start or
                            // the read failed. The data is written without comparison.
                            if (nfcInfo == null)
                            {
                                bandManager.writeNFC (cfcInfo.nfcData, writeListener);
                            }
                            else if (cfcInfo.major.equals (nfcInfo[1]) && cfcInfo.minor.equals (nfcInfo[2]) && cfcInfo.cfcFtnsId.equals (nfcInfo[3]))
                            {
                                // Major, minor and center id all equal positions 1 to 3 of the
                                // band record, so nothing is written and the screen stays open.
                                Toast.makeText (context, getResources ().getString (R.string.fitness_already_written), Toast.LENGTH_SHORT).show ();
                            }
                            else
                            {
                                // Any one differing field causes the whole profile nfcData to be
                                // written.
                                bandManager.writeNFC (cfcInfo.nfcData, writeListener);
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText (context, getResources ().getString (R.string.setting_band_toast_nfc_failed), Toast.LENGTH_SHORT).show ();
                    }
                }
                else
                {
                    Toast.makeText (context, getResources ().getString (R.string.nodify_connect_warning), Toast.LENGTH_SHORT).show ();
                }
                break;

            default:
                break;
        }
    }

    private void readNfcInfo ()
    {
        DeLog.band ("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
        DeLog.band ("<<< [Request] <<< [readNFCInfo]");
        // The result is logged in the callback, and the record and views are applied on the UI
        // thread.
        bandManager.getClient ().getBandSettings ().readNFCInfo (new OnCompleteListener ()
        {
            @Override
            public void onResult (int resultCode, Object data)
            {
                DeLog.band (">>> [Response] >>> [readNFCInfo result] = " + DeLog.bandResult (resultCode));
                runOnUiThread (new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        if (resultCode == 0)
                        {
                            nfcInfo = (String[]) data;
                            DeLog.band (">>> [Response] >>> [readNFCInfo Locker Num] = " + nfcInfo[0]);
                            DeLog.band (">>> [Response] >>> [readNFCInfo Major] = " + nfcInfo[1]);
                            DeLog.band (">>> [Response] >>> [readNFCInfo Minor] = " + nfcInfo[2]);
                            DeLog.band (">>> [Response] >>> [readNFCInfo Company Code] = " + nfcInfo[3]);
                            DeLog.band (">>> [Response] >>> [readNFCInfo User ID] = " + nfcInfo[4]);

                            if (nfcInfo != null)
                            {
                                TextView countValue = (TextView) findViewById (R.id.nfc_info_tag_total_cout_value);
                                TextView nfcInfoValue = (TextView) findViewById (R.id.nfc_info_tag_value);
                                // The count is the total character length of the five fields. For
                                // example, "12", "3", "4", "A" and "u1" give 2+1+1+1+2 = 7, shown
                                // as "  (7)".
                                int count = nfcInfo[0].length () + nfcInfo[1].length () + nfcInfo[2].length () + nfcInfo[3].length () + nfcInfo[4].length ();
                                countValue.setText (String.format (CommonUtil.getLocale (), "  (%d)", count));
                                // The five fields are joined with no separator, matching the
                                // counted length.
                                nfcInfoValue.setText (nfcInfo[0] + nfcInfo[1] + nfcInfo[2] + nfcInfo[3] + nfcInfo[4]);
                            }
                        }
                        else
                        {
                            // A failed read leaves nfcInfo unchanged, null on the first read, so a
                            // later write skips the comparison.
                            Toast.makeText (context, getResources ().getString (R.string.fitness_info_write_failed), Toast.LENGTH_SHORT).show ();
                        }
                    }
                });
                DeLog.band ("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
            }
        });
    }

    private final OnCompleteListener writeListener = new OnCompleteListener ()
    {
        @Override
        public void onResult (int resCode, Object data)
        {
            DeLog.band (">>> [Response] >>> [writeNFCInfo result] = " + DeLog.bandResult (resCode));
            DeLog.band ("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
            // Only code 0 sets RESULT_OK. Any other code finishes without setting a result, so the
            // caller gets Android's default RESULT_CANCELED.
            if (resCode == 0)
            {
                setResult (RESULT_OK);
            }
            finish ();
        }
    };
}
