/*
 * Wraps the AndroidX multiple-permission request for an activity. The launcher is registered in
 * init, so the object must be built before the activity is started, and launch calls only pass
 * permission names. Each result saves the denied permissions in preferences and then reaches the
 * listener.
 */
package care.shp.common.base.activity

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import care.shp.common.utils.shp.PreferencesUtil

class PermissionRegister(
    private val activity: ComponentActivity,
    private val resultListener: OnPermissionResultListener
) {

    private lateinit var launcher: ActivityResultLauncher<Array<String>>

    init {
        launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            handlePermissionResult(this, result)
        }
    }

    private companion object {
        /**
         * Example: {CAMERA=true, LOCATION=false} stores {LOCATION} as denied. The listener then
         * gets the keys and the values as two arrays in the same order, so index i of one matches
         * index i of the other.
         */
        fun handlePermissionResult(register: PermissionRegister, result: Map<String, Boolean>) {
            // 거부된 권한만 저장
            PreferencesUtil.setDeniedPermission(
                register.activity,
                result.filter { !it.value }.keys.toSet()
            )

            register.resultListener.onRequestPermissionsResultCallback(
                result.keys.toTypedArray(),
                result.values.toTypedArray()
            )
        }
    }

    fun launchPermissionForResult(permission: String) {
        launcher.launch(arrayOf(permission))
    }

    fun launchPermissionForResult(permission: Array<String>) {
        launcher.launch(permission)
    }

    interface OnPermissionResultListener {
        fun onRequestPermissionsResultCallback(permissions: Array<out String>, grantResults: Array<out Boolean>)
    }
}
