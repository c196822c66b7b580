/*
 * Lets the user pick a band model from a radio group and go on to the connect screen. Each option
 * maps to a WearDeviceInfo with a display name and a type code. The connect button checks
 * Bluetooth through the wearable manager and, from Android P, location. If both are ready, the
 * activity adds the connect fragment at once. Otherwise the choice is stored, a toast is shown,
 * and when request code 3 returns RESULT_OK the checks run again and the stored device is used.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import care.shp.R
import care.shp.background.wearable.WearDeviceInfo
import care.shp.common.customview.RadioGroupLayout
import care.shp.library.util.LocationUtil

class WearableSelectTypeFragment : WearableBaseFragment() {

    companion object {
        fun newInstance(): WearableSelectTypeFragment {
            return WearableSelectTypeFragment()
        }
    }

    private fun initView(rootView: View) {
        rootView.findViewById<View>(R.id.btn_connect).setOnClickListener {
            connectSelectedDevice(rootView, it)
        }
    }

    private fun checkBluetoothAndLocation(requestCode: Int): Boolean {
        // Unlike the reconnect screen, this check asks the wearable manager whether Bluetooth is
        // usable instead of checking the permission.
        if (!wearableManager.checkBluetooth()) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            launchActivityForResult(intent, requestCode)
            return false
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled(settingActivity)) {
                // From Android P the location flow uses the same request code, so it also resumes
                // through onActivityResultCallback.
                LocationUtil.enabledLocation(settingActivity, requestCode)
                return false
            }
        }
        return true
    }

    /**
     * Keeps the chosen device while an enabling flow runs; it is never cleared, so a later return
     * with code 3 reuses the last choice.
     */
    private var selectedDevice: WearDeviceInfo? = null

    private fun connectSelectedDevice(layout: View, view: View) {
        try {
            val selected = layout.findViewById<RadioGroupLayout>(R.id.rgl_band_group).getCheckedView()

            // With no checked view, or an id outside the three options, the device is null and the
            // button does nothing.
            val device = when (selected?.id) {
                R.id.cb_band2 -> WearDeviceInfo(getString(R.string.setting_accessory_shp_band_2), type = "C03102")
                R.id.cb_band3 -> WearDeviceInfo(getString(R.string.setting_accessory_shp_band_3), type = "C03103")
                R.id.cb_wear_os -> WearDeviceInfo(getString(R.string.setting_wearable_connect_model_wear_os), type = "C03199")
                else -> null
            }

            device?.let {
                if (checkBluetoothAndLocation(3)) {
                    settingActivity?.addWearableConnectFragment(it)
                } else {
                    // Stored so that onActivityResultCallback can continue with this device after
                    // Bluetooth or location is enabled.
                    selectedDevice = it
                    settingActivity?.showToast(getString(R.string.setting_wearable_connect_alert_ble))
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Runs the check again because location may still be off after Bluetooth is
                // enabled; in that case the location flow starts again under code 3.
                if (checkBluetoothAndLocation(requestCode)) {
                    selectedDevice?.let {
                        settingActivity?.addWearableConnectFragment(it)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val id = if(settingActivity?.isLikeDialogTheme == true) {
            R.layout.fragment_wear_device_list_popup
        } else {
            R.layout.fragment_wear_device_list
        }

        val rootView = inflater.inflate(id, container, false)
        initView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        settingActivity?.run {
            // This screen shows no title, but the action bar settings are applied again on each
            // resume.
            setTitle("")
            setActionBarUnderLine(false)
            setActionRightButton(this@WearableSelectTypeFragment)
        }
    }
}
