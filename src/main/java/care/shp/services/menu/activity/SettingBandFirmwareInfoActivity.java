/*
 * Shows the stored band firmware version, asks the server for the latest firmware and lets the
 * user push that firmware to a connected band. onCreate wires the views and sends the info
 * request. infoRequestListener then fills the latest version, description and download URL, and
 * enables the update button only when the server says "Y". A button press downloads the file bytes
 * and passes them to the band manager. Its updateResultListener reports progress and the result on
 * the UI thread. Both listeners share firmwareResponse, because a finished update stores the
 * version taken from it.
 */
package care.shp.services.menu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.ProgressBarDialog;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IUrlDownloadCallbak;
import care.shp.model.server.BandFirmwareUpdateModel;
import care.shp.server.UrlDownloadManager;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

/**
 * @file     SettingBandFirmwareInfoActivity.java
 * @brief    펌웨어 업데이트 정보페이지
 */
public class SettingBandFirmwareInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Stored version string, read once in initViews. requestFirmwareInfo splits it on underscores,
     * so it is expected to contain at least one.
     */
    private String currentFirmwareInfo;
    private BandFirmwareUpdateModel firmwareModel;
    /**
     * Last info response that was not session-expired. The update result reads the new version
     * from here.
     */
    private BandFirmwareUpdateModel.RS firmwareResponse;
    private TextView currentVersionView;
    private TextView latestVersionView;
    private TextView descriptionView;
    private Button updateButton;
    /**
     * Shared by the download callback, which shows it, and updateResultListener, which feeds it
     * progress and dismisses it.
     */
    private ProgressBarDialog progressDialog;
    /**
     * Set only when a response carries a file URL. While it is empty, the update button does
     * nothing even if enabled.
     */
    private String firmwareUrl;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.setting_band_firmware_info);
        // Assigned before initViews and requestFirmwareInfo, which both pass context to helpers
        // and the request manager.
        context = this;
        initActionBar (false, getString (R.string.setting_band_firmware_info_title));
        customActionBar.setOnLeftMenuClickListener (new CustomActionBar.OnClickLeftMenuListener ()
        {
            @Override
            public void onClick ()
            {
                onBackPressed ();
            }
        });

        // Must run before requestFirmwareInfo, which reads currentFirmwareInfo loaded here and
        // whose listener writes into these views.
        initViews ();
        requestFirmwareInfo ();
    }

    private void initViews ()
    {
        // Cancelling the dialog disconnects the band client instead of only hiding the dialog.
        progressDialog = new ProgressBarDialog (context, new DialogInterface.OnCancelListener ()
        {
            @Override
            public void onCancel (DialogInterface dialog)
            {
                SHPApplication.getInstance ().getBandTwoManager ().getClient ().bandDisconnect ();
            }
        });
        currentVersionView = (TextView) findViewById (R.id.current_version_contents_view);
        latestVersionView = (TextView) findViewById (R.id.latest_version_contents_view);
        descriptionView = (TextView) findViewById (R.id.latest_version_description_contents_view);
        // Both version labels start with this stored value, and the info listener falls back to it
        // when the server gives no version.
        currentFirmwareInfo = PreferencesUtil.getBandFirmwareInfo (context);
        currentVersionView.setText (currentFirmwareInfo);
        latestVersionView.setText (currentFirmwareInfo); //request 전까지는 현재 버전으로 셋팅
        updateButton = (Button) findViewById (R.id.band_firmware_info_update_button);
        updateButton.setOnClickListener (this);
        updateButton.setEnabled (false); //request 성공 전까지는 버튼 비활성화
    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId ())
        {
            case R.id.band_firmware_info_update_button:

                // The download starts only with a connected band. Otherwise a connect request uses
                // the stored MAC address and name, a warning toast appears, and no update is
                // queued.
                if (SHPApplication.getInstance ().getBandTwoManager ().isBandConnected ())
                {
                    // firmware file download
                    if (!TextUtils.isEmpty (firmwareUrl))
                    {
                        // A successful download delivers the file as an Object, which is cast to
                        // byte[] and handed to the band manager.
                        new UrlDownloadManager (context, true, firmwareUrl, false, new IUrlDownloadCallbak ()
                        {
                            @Override
                            public void onSuccess (Object data, int length)
                            {
                                // The dialog opens only while the activity is alive and not
                                // already showing, so a second result does not stack it. Progress
                                // 0 goes through the same handler that later receives percentages.
                                if (!isFinishing () && !isDestroyed () && !progressDialog.isShowing ())
                                {
                                    progressDialog.show ();
                                    progressDialog.getFirmwareHandler ().sendEmptyMessage (0);
                                }
                                // The update starts even when the dialog was not shown. All
                                // results arrive at updateResultListener.
                                SHPApplication.getInstance ().getBandTwoManager ().setBandFirmwareUpdate ((byte[]) data, updateResultListener);
                            }

                            @Override
                            public void onFail (String errorCode, String contentType)
                            {
                                // The error dialog is skipped once the activity is finishing or
                                // destroyed, since there is no window to attach it to.
                                if (!isFinishing () && !isDestroyed ())
                                {
                                    CommonUtil.showFailDialog (context, errorCode, null);
                                }
                            }
                        }).executeOnExecutor ();
                    }
                }
                else
                {
                    SHPApplication.getInstance ().getStepCounterService ().getBand ().requestConnect ("C03102", PreferencesUtil.getBandMacAddress (context), PreferencesUtil.getBandName (context)); //auto connect
                    Toast.makeText (context, getString (R.string.nodify_connect_warning), Toast.LENGTH_SHORT).show ();
                }

                break;

            default:
                break;
        }
    }

    private void requestFirmwareInfo ()
    {
        // Request fields are the stored band version plus the first two underscore-separated parts
        // of the firmware string. For example, "A_B_C" sends "A" and "B".
        firmwareModel = new BandFirmwareUpdateModel (PreferencesUtil.getBandVersion (context), currentFirmwareInfo.split ("_")[0], currentFirmwareInfo.split ("_")[1]);
        requestManager.sendRequest (context, firmwareModel, infoRequestListener);
    }

    private final IHTTPListener infoRequestListener = new IHTTPListener ()
    {
        @Override
        public void onSuccess (Object requestModel, boolean isSessionExpired)
        {
            if (isSessionExpired)
            {
                // On an expired session the same model is sent again through this listener, so the
                // screen is filled only by a later non-expired reply.
                requestManager.sendRequest (context, firmwareModel, infoRequestListener);
            }
            else
            {
                firmwareResponse = (BandFirmwareUpdateModel.RS) requestModel;
                currentVersionView.setText (currentFirmwareInfo);
                // Defaults to "N", so a null response, a missing firmware block or a null flag all
                // keep the button disabled.
                String updateYn = "N";
                if (firmwareResponse != null && firmwareResponse.firmware != null)
                {
                    String firmwareVer = firmwareResponse.firmware.bndFmVer;
                    if (firmwareVer == null)
                    {
                        // A null server version shows the current one, so the screen then reports
                        // no newer version.
                        firmwareVer = currentFirmwareInfo;
                    }
                    latestVersionView.setText (firmwareVer);
                    String description = firmwareResponse.firmware.dscpt;
                    if (description == null)
                    {
                        description = "";
                    }
                    descriptionView.setText (description);
                    if (firmwareResponse.firmware.file.url != null)
                    {
                        // The "localhost" part of the URL is replaced before storing, so the
                        // download uses the rewritten address.
                        firmwareUrl = firmwareResponse.firmware.file.url.replace ("localhost", "download.example");
                    }
                    updateYn = firmwareResponse.updateYn != null ? firmwareResponse.updateYn : "N";
                }
                else
                {
                    latestVersionView.setText (currentFirmwareInfo);
                    descriptionView.setText ("");
                }

                // Only the exact string "Y" enables the update. "y", "N" or any other value
                // disables it.
                if ("Y".equals (updateYn))
                {
                    updateButton.setEnabled (true);
                }
                else
                {
                    updateButton.setEnabled (false);
                }
            }
        }

        @Override
        public void onFail (String errorCode, String message, Object failModel)
        {
            // On failure the button stays disabled from initViews, so no update can start from
            // this screen.
            CommonUtil.showFailDialog (context, errorCode, null);
        }
    };

    /**
     * Receives firmware transfer results. Code 0 means done, 16 means progress, 1 and 2 mean
     * failure, and any other code is ignored.
     */
    private final OnCompleteListener updateResultListener = new OnCompleteListener ()
    {
        @Override
        public void onResult (int result, Object data)
        {
            // Band results are applied through runOnUiThread because Android views and dialogs
            // must be changed on the UI thread.
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    DeLog.band (">>> [Response] >>> [setBandFirmwareUpdate result] = " + DeLog.bandResult (result));
                    if (progressDialog != null)
                    {
                        switch (result)
                        {
                            // update finished successfully
                            case 0:
                                // The server's version becomes the stored version and is shown as
                                // current. The button is disabled so the same file is not sent
                                // twice.
                                PreferencesUtil.setBandFirmwareInfo (context, firmwareResponse.firmware.bndFmVer); //펌웨어 버전 저장하기
                                currentVersionView.setText (firmwareResponse.firmware.bndFmVer);
                                updateButton.setEnabled (false);
                                if (progressDialog.isShowing ())
                                {
                                    progressDialog.dismiss ();
                                }
                                break;

                            // progress report: data holds {sent, total}
                            case 16:
                                if (data != null)
                                {
                                    int[] progressData = (int[]) data;
                                    // Float division of sent over total, times 100, truncated. For
                                    // example, {30, 120} gives 0.25 and then 25.
                                    int progress = (int) (((float) progressData[0] / progressData[1]) * 100);
                                    if (progressDialog.isShowing ())
                                    {
                                        progressDialog.getFirmwareHandler ().sendEmptyMessage (progress);
                                    }
                                    DeLog.band (">>> [Response] >>> [setBandFirmwareUpdate progress] = " + progress);
                                }
                                break;

                            // update failed
                            case 1:
                            // Failure only closes the dialog. The stored version and the enabled
                            // button stay as they were, so another press retries.
                            case 2:
                                if (progressDialog.isShowing ())
                                {
                                    progressDialog.dismiss ();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    DeLog.band ("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
                }
            });
        }
    };
}
