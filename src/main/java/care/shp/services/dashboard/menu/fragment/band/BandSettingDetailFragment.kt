/*
 * Shows the connected wearable's name and, when the manager is an SHPBandManager, its MAC address
 * and stored firmware string, then asks the server whether newer firmware exists. Control runs
 * from onCreateView to initView, then updateDeviceInfo and requestFirmwareUpdate, and back through
 * httpListener to postFirmwareUpdate and showFirmwareUpdate on the main looper. The offered
 * version waits in firmwareVersion and its download URL rides on the update button's tag until the
 * user taps it. A completed FirmwareUpdateDialog then runs saveFirmwareInfo and showVersionState,
 * which persist and clear that version in that order.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import care.shp.R
import care.shp.background.wearable.band.SHPBandManager
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.StringUtil
import care.shp.model.server.BandFirmwareUpdateModel
import care.shp.services.dashboard.menu.customview.FirmwareUpdateDialog

class BandSettingDetailFragment : WearableBaseFragment() {
    private lateinit var bandNameView : TextView
    private lateinit var macAddressView : TextView
    private lateinit var firmwareVersionView : TextView
    private lateinit var firmwareUpdateCommentView : TextView
    private lateinit var updateButton : Button
    private lateinit var updateCommentLayout : View
    private lateinit var firmwareStateView : TextView

    /**
     * Kept so the identical request can be resent after a token refresh.
     */
    private var firmwareUpdateModel : BandFirmwareUpdateModel? = null
    /**
     * Offered version, set by showFirmwareUpdate, persisted by saveFirmwareInfo and reset to null
     * by showVersionState.
     */
    private var firmwareVersion : String? = null
    private var firmwareUpdateDialog : FirmwareUpdateDialog? = null
    /**
     * Receives only the firmware update request sent from requestFirmwareUpdate, and its resends.
     */
    private val httpListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(requestModel: IBaseRequest<RQ, RS>?, errCode: String?, msg: String?, tag: Any?) {
            DialogUtil.showFailDialog(requireContext().applicationContext, errCode, null)
        }
        override fun <RQ, RS> onSuccess(requestModel: IBaseRequest<RQ, RS>?, responseModel: Any?, isRefreshTokenCalled: Boolean) {
            // The stored model is resent with this same listener, so the retried response comes
            // back into this method.
            if (isRefreshTokenCalled) {
                requestManager.sendRequest(requireContext().applicationContext, firmwareUpdateModel, this)
            } else {
                // The cast holds because this listener is only attached to the firmware update
                // request.
                val rsModel = responseModel as BandFirmwareUpdateModel.RS

                // Only the exact string "Y" offers an update; any other value, null included,
                // leaves the screen unchanged, as does a missing firmware block.
                if ("Y" == rsModel.updateYn) {
                    rsModel.firmware?.let {
                        // Posted through the main looper so view changes run on the UI thread,
                        // whichever thread delivers the callback.
                        postFirmwareUpdate(it)
                    }

                }
            }
        }
    }

    companion object {
        fun newInstance(): BandSettingDetailFragment {
            return BandSettingDetailFragment()
        }
    }

    private fun initView(layout : View) {
        bandNameView = layout.findViewById(R.id.tv_band_name)

        // Galaxy watches hide the MAC and firmware rows; updateDeviceInfo also fills those rows
        // only for SHPBandManager.
        if (wearableManager is GalaxyWearManager) {
            layout.findViewById<View>(R.id.ll_mac_address).visibility = View.GONE
            layout.findViewById<View>(R.id.ll_firmware_info).visibility = View.GONE
        }

        macAddressView = layout.findViewById(R.id.tv_band_address)
        firmwareVersionView = layout.findViewById(R.id.tv_band_firmware_version)
        updateCommentLayout = layout.findViewById(R.id.ll_update_comment)
        firmwareUpdateCommentView = layout.findViewById(R.id.tv_firmware_update_comment)
        firmwareStateView = layout.findViewById(R.id.tv_band_firmware_state)
        updateButton = layout.findViewById(R.id.btn_firmware_update)
        layout.findViewById<View>(R.id.btn_band_disconnect).setOnClickListener(::disconnectClick)
        // Runs inside onCreateView, so the firmware check is sent again every time the view is
        // recreated.
        updateDeviceInfo()
    }

    private fun disconnectClick(view : View) {
        DialogUtil.showConfirmDialog(requireActivity(), String.format(getString(R.string.setting_wearable_detail_alert_disconnect_msg), wearableManager.getName()),
        getString(R.string.setting_wearable_detail_alert_disconnect), object : IDialogButtonListener() {
            override fun onRightClick() {
                super.onRightClick()
                // Without a settingActivity, confirming does nothing, not even the disconnect.
                // Otherwise the forced-disconnect flag is set before disconnect is called.
                settingActivity?.let { settingActivity ->
                    wearableManager.setBandConnectionStateCallback(settingActivity)
                    settingActivity.clearFragmentStack()
                    settingActivity.isForcedDisconnect = true
                    wearableManager.disconnect(clear = true, isCallback = true)
                }
            }
        })
    }

    override fun onActionRightClick() {
        settingActivity?.let { activity ->
            activity.addFragment(BandSettingResetFragment::class.java.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_band_settings_detail, container, false).also {
            initView(it)
        }
    }

    override fun onResume() {
        settingActivity?.let { activity ->
            activity.title = getString(R.string.setting_wearable_detail_title)
            activity.setActionBarUnderLine(false)
            activity.setActionRightButton(this)
        }
        super.onResume()
    }

    private fun updateDeviceInfo() {
        val appContext = requireContext().applicationContext

        bandNameView.text = PreferencesUtil.getDeviceName(appContext)
        // Only this manager type gets the MAC address, firmware text and update check.
        if (wearableManager is SHPBandManager) {
            macAddressView.text = PreferencesUtil.getBandMacAddress(appContext)

            val fwVersionText = PreferencesUtil.getDeviceFirmwareInfo(appContext)

            firmwareVersionView.text = fwVersionText
            requestFirmwareUpdate(fwVersionText)
        }
    }

    /**
     * The stored text is split on "_": "B1_2.0.3" gives model "B1" and version "2.0.3". Parts
     * after the second are ignored, so "B1_2_x" sends version "2".
     */
    private fun requestFirmwareUpdate(fwVersionText : String) {
        try {
            val appContext = requireContext().applicationContext
            val manufacturer = PreferencesUtil.getBandVersion(appContext)
            val fwVersionArr = fwVersionText.split("_".toRegex())
            val model = fwVersionArr[0]
            val version = fwVersionArr[1]

            firmwareUpdateModel = BandFirmwareUpdateModel(manufacturer, model, version)
            requestManager.sendRequest(requireContext().applicationContext, firmwareUpdateModel, httpListener)
        } catch(ex : Exception) {
            settingActivity?.let {
                it.showToast(getString(R.string.setting_wearable_detail_toast_firmware_msg))
            }
        }
    }

    private fun postFirmwareUpdate(firmware : BandFirmwareUpdateModel.RS.Firmware) {
        Handler(Looper.getMainLooper()).post {
            showFirmwareUpdate(firmware)
        }
    }

    /**
     * Switches to the update-available state, which showVersionState reverses.
     */
    private fun showFirmwareUpdate(firmware : BandFirmwareUpdateModel.RS.Firmware) {
        updateCommentLayout.visibility = View.VISIBLE
        updateButton.visibility = View.VISIBLE
        firmwareStateView.visibility = View.GONE

        firmwareVersionView.text = firmware.bndFmVer
        firmwareUpdateCommentView.text = firmware.dscpt
        // A null URL leaves the tag null, so updateClickListener ignores taps.
        updateButton.tag = firmware.file?.url
        updateButton.setOnClickListener(updateClickListener)

        firmwareVersion = firmware.bndFmVer
    }

    /**
     * Only a non-empty String tag opens the dialog. The SHPBandManager cast holds because the
     * button is only set up after requestFirmwareUpdate, which runs only for that manager.
     */
    private val updateClickListener = View.OnClickListener { view ->
        (view.tag as? String)?.let { downloadUrl ->
            if (StringUtil.isNotEmpty(downloadUrl)) {
                try {
                    requireContext().applicationContext?.let { context ->
                        val listener = object : FirmwareUpdateDialog.IFirmwareUpdateListener {
                            override fun onCancel() {
                                // Cancelling the update also disconnects the band.
                                wearableManager.disconnect()
                            }

                            override fun onComplete() {
                                saveFirmwareInfo()
                            }

                            override fun onFail() {
                                DialogUtil.showFailDialog(requireContext(), null, null)
                            }
                        }

                        firmwareUpdateDialog = FirmwareUpdateDialog(context, downloadUrl, wearableManager as SHPBandManager,
                            listener).apply {
                            show()
                        }
                    }
                } catch(ex : Exception) {
                    // Failure to open the update dialog is ignored
                }
            }
        }
    }

    /**
     * Storing the new version means the next updateDeviceInfo shows it and sends it in the next
     * update check.
     */
    private fun saveFirmwareInfo() {
        PreferencesUtil.setDeviceFirmwareInfo(requireContext().applicationContext, firmwareVersion)
        // onComplete's calling thread is not fixed here, so the view change goes through the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            showVersionState()
        }
    }

    private fun showVersionState() {
        updateCommentLayout.visibility = View.GONE
        updateButton.visibility = View.GONE
        firmwareStateView.visibility = View.VISIBLE

        // Shown before being cleared.
        firmwareVersionView.text = firmwareVersion
        firmwareVersion = null
    }
}
