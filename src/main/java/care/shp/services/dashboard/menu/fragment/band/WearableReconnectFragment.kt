/*
 * Lets the user disconnect the band or try to reconnect it, and switches between a disconnected
 * panel and a connecting panel. Band states 0, 1 and 133 arrive through onStateUpdate and are
 * applied on the UI thread. Before reconnecting, the reconnect button checks Bluetooth permission
 * and, from Android P, location. When either check fails, it starts the matching enabling flow
 * with request code 5. When that flow returns RESULT_OK, onActivityResultCallback checks again and
 * starts a background connect. The reconnect callback turns the status it gets into a dialog or a
 * toast.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import care.shp.R
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.LocationUtil
import care.shp.library.util.PermissionUtil

class WearableReconnectFragment : WearableBaseFragment() {

    companion object {
        fun newInstance(): WearableReconnectFragment {
            return WearableReconnectFragment()
        }
    }

    lateinit var mBodyDisconnected: View
    lateinit var mBodyConnecting: View

    private fun initView(rootView: View) {
        mBodyDisconnected = rootView.findViewById(R.id.ll_disconnected)
        mBodyConnecting = rootView.findViewById(R.id.ll_connecting)

        rootView.findViewById<View>(R.id.btn_band_disconnect).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_band_reconnect).setOnClickListener(this)

        // The disconnected panel is shown at first, whatever the band's real state is, until an
        // update arrives.
        postStateUpdate(0)
    }

    private fun checkBluetoothAndLocation(requestCode: Int): Boolean {
        // When the permission check fails, the system enable-Bluetooth request is launched with
        // the caller's request code, and its result comes back through onActivityResultCallback.
        if (!PermissionUtil.checkBluetoothPermission(requireContext())) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            launchActivityForResult(intent, requestCode)
            return false
        } else {
            // Location is only required from Android P (API 28). Its enabling flow uses the same
            // request code, so its result goes through the same handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled(settingActivity)) {
                LocationUtil.enabledLocation(settingActivity, requestCode)
                return false
            }
        }
        return true
    }

    private fun postStateUpdate(state: Int) {
        // Posting through runOnUiThread lets onStateUpdate drive the views from any thread.
        // requireActivity throws if the fragment is no longer attached.
        requireActivity().runOnUiThread { applyState(state) }
    }

    // 0: disconnected, 1: connecting, 133: connection failed
    private fun applyState(state: Int) {
        when (state) {
            1 -> {
                mBodyDisconnected.visibility = View.GONE
                mBodyConnecting.visibility = View.VISIBLE
            }
            0 -> {
                mBodyDisconnected.visibility = View.VISIBLE
                mBodyConnecting.visibility = View.GONE
            }
            else -> {
                // State 133 shows the same panel as 0 and also shows a toast; other unknown states
                // leave the views unchanged.
                if (state == 133) {
                    mBodyDisconnected.visibility = View.VISIBLE
                    mBodyConnecting.visibility = View.GONE
                    context?.let {
                        ToastUtil.toast(it, R.string.common_dialog_no_connect_device)
                    }
                }
            }
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Code 5 comes from the reconnect button. The check runs again because location may still
        // be off after Bluetooth is enabled, and that would launch the location flow under the
        // same code.
        if(requestCode == 5) {
            if(resultCode == Activity.RESULT_OK) {
                if (checkBluetoothAndLocation(requestCode)) {
                    wearableManager.backgroundConnect()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_band_disconnect -> {
                // The activity is flagged before the disconnect call, so any state change that
                // follows can be seen as user-initiated.
                settingActivity?.isForcedDisconnect = true
                wearableManager.disconnect(true, true)
            }
            R.id.btn_band_reconnect -> {
                if (checkBluetoothAndLocation(5)) {
                    wearableManager.reconnect(1000, true) { status ->
                        when (status) {
                            BluetoothGatt.GATT_SUCCESS -> {
                                DialogUtil.showAlertDialog(requireActivity(), requireActivity().getString(R.string.common_dialog_pairing_fail), null)
                                PreferencesUtil.setCallBandPairingFailPopup(requireActivity(), true)
                            }
                            // Status 404 shows the nothing-found toast, and any other status shows
                            // the no-connection toast. context?.run skips the toast once the
                            // fragment has detached.
                            404 -> {
                                context?.run {
                                    ToastUtil.toast(this, R.string.setting_wearable_dlg_msg_scan_nothing)
                                }
                            }
                            else -> {
                                context?.run {
                                    ToastUtil.toast(this, R.string.common_dialog_no_connect_device)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The popup layout is used when the activity has its dialog-like theme; both layouts must
        // contain the ids that initView looks up.
        val id = if(settingActivity?.isLikeDialogTheme == true) {
            R.layout.fragment_wear_device_connect_popup
        } else {
            R.layout.fragment_wear_device_connect
        }

        val rootView = inflater.inflate(id, container, false)
        initView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The fragments share the activity's action bar, so the title and right button are set
        // again on each resume; nothing happens if the fragment is detached.
        settingActivity?.run {
            setTitle(getString(R.string.setting_wearable_title))
            setActionBarUnderLine(false)
            setActionRightButton(this@WearableReconnectFragment)
        }
    }

    override fun onStateUpdate(state: Int, data: Any?) {
        super.onStateUpdate(state, data)
        // The base class records every state, but only 0, 1 and 133 change the panels.
        if(state == 0 || state == 1 || state == 133) {
            postStateUpdate(state)
        }
    }
}
