/*
 * Asks for the app's runtime permissions and, once the required ones are settled, offers to exempt
 * the app from auto-revoke before it closes. onCreate fills the shared permissionList for the
 * running SDK level, and each onResume checks that list. When a required permission is missing, it
 * shows PermissionInfoDialog first and then asks the system with request code 6.
 * onRequestPermissionsResult either accepts the outcome or offers a dialog leading to app
 * settings; coming back from settings lands in onResume, which checks again. Acceptance sets
 * RESULT_OK and runs checkAutoRevokePermission, which finishes either at once or after the
 * auto-revoke dialog or settings screen (request code 46).
 */
package care.shp.services.auth.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.PermissionInfoDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DialogUtil

import java.util.Date

class PermissionActivity : BaseActivity() {
    /**
     * Kept so onDestroy can dismiss it if it is still open; it is replaced each time a new info
     * dialog is shown.
     */
    private var permissionInfoDialog: PermissionInfoDialog? = null
    /**
     * Replaced by the auto-revoke and the settings dialogs; onResume runs the permission check
     * only while it is non-null and not showing.
     */
    private var commonDialog: CommonDialog? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Shows the dialog only on Android 11+, when the app is not exempt and the stored suspension
     * time lies more than 30 days back; otherwise it finishes at once. Example: a suspension
     * stored 10 days ago gives about 864,000,000 ms, below 2,592,000,000, so it finishes.
     */
    private fun checkAutoRevokePermission() {
        // Ask again at most once every 30 days (in milliseconds)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            !mContext.packageManager.isAutoRevokeWhitelisted &&
            Date().time - PreferencesUtil.getAutoRevokePermissionSuspension(mContext) > 2592000000L
        ) {
            commonDialog = CommonDialog(
                mContext,
                getString(R.string.dialog_auto_revoke_permission_delay),
                getString(R.string.dialog_auto_revoke_permission_setting),
                getString(R.string.dialog_auto_revoke_permission),
                object : IDialogButtonListener() {
                    // The delay button stores the current time, which postpones the next prompt by
                    // the 30-day window, and then finishes without changing the result.
                    override fun onLeftClick() {
                        PreferencesUtil.setAutoRevokePermissionSuspension(
                            mContext,
                            Date().time
                        )
                        this@PermissionActivity.finish()
                    }

                    override fun onRightClick() {
                        val intent = Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        // Opens the system auto-revoke settings for this package; the answer
                        // returns as request code 46, and onActivityResultCallback then finishes.
                        launchActivityForResult(intent, 46)
                    }
                })
            commonDialog!!.show()
        } else {
            finish()
        }
    }

    /**
     * Appends to the companion permissionList. Q and later add activity recognition, S swaps the
     * legacy Bluetooth pair for scan and connect, and TIRAMISU adds media images, media video and
     * notifications.
     */
    private fun addRequiredPermissions() {
        permissionList.add(Manifest.permission.RECORD_AUDIO)
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissionList.add(Manifest.permission.READ_CONTACTS)
        permissionList.add(Manifest.permission.READ_CALL_LOG)
        permissionList.add(Manifest.permission.GET_ACCOUNTS)
        permissionList.add(Manifest.permission.RECEIVE_SMS)
        permissionList.add(Manifest.permission.RECEIVE_MMS)
        permissionList.add(Manifest.permission.READ_SMS)
        permissionList.add(Manifest.permission.BLUETOOTH)
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN)
        permissionList.add(Manifest.permission.CAMERA)
        permissionList.add(Manifest.permission.READ_PHONE_STATE)
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.ACTIVITY_RECOGNITION)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionList.remove(Manifest.permission.BLUETOOTH)
                permissionList.remove(Manifest.permission.BLUETOOTH_ADMIN)
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
            }

            // Matches the exact SDK level only, so phone numbers are added just on R and
            // background location just on Q; on S or higher neither is added.
            when (Build.VERSION.SDK_INT) {
                Build.VERSION_CODES.R -> {
                    permissionList.add(Manifest.permission.READ_PHONE_NUMBERS)
                }
                Build.VERSION_CODES.Q -> {
                    permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            }
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            46 -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creating a dialog here makes commonDialog non-null, so the first onResume runs the
        // permission check instead of cancelling.
        commonDialog = CommonDialog(this)
        permissionInfoDialog = PermissionInfoDialog(this)
        addRequiredPermissions()
    }

    /**
     * Dismisses either dialog that is still showing, so it does not outlive the activity window.
     */
    override fun onDestroy() {
        permissionInfoDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        commonDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            6 -> {
                // These are location permissions whose denial still counts as success; background
                // location is added on Q and later.
                val requireLocationList = mutableListOf<String>(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ).apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }

                // The first denied required permission decides: a denied location permission is accepted
                var denyPermission: String = ""
                var isAllGranted = true
                // Example: for [CAMERA denied], the result is false and denyPermission is CAMERA.
                // For [ACCESS_FINE_LOCATION denied, CAMERA denied], the loop stops at the location
                // entry with true, so CAMERA is never examined.
                for (index in grantResults.indices) {
                    // Holds the current entry, so after the break it names the permission that
                    // decided; denied optional permissions pass without stopping the loop.
                    denyPermission = permissions[index]

                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED && isRequire(
                            denyPermission
                        )
                    ) {
                        isAllGranted = requireLocationList.contains(denyPermission)
                        break
                    }
                }

                if (isAllGranted) {
                    setResult(RESULT_OK)
                    checkAutoRevokePermission()
                } else {
                    commonDialog?.let {
                        // Shows the settings dialog only when no other dialog is up and this
                        // activity is in the foreground; while it shows, it also blocks the check
                        // in onResume.
                        if (!it.isShowing && AppUtil.isForegroundActivity(this)) {
                            commonDialog = launchPermissionDialog(
                                setOf(denyPermission),
                                object : IDialogButtonListener() {
                                    override fun onLeftClick() {
                                        // Opens the app settings; coming back resumes the
                                        // activity, and onResume checks the permissions again.
                                        IntentUtil.startAppSettings(this@PermissionActivity)
                                    }
                                })
                            commonDialog?.show()
                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // A null commonDialog cancels and finishes; while a dialog is showing, the check is
        // skipped until a later resume.
        commonDialog?.let {
            if (!it.isShowing) {
                if (checkAndRequestPermissions(this, permissionList.toTypedArray())) {
                    setResult(RESULT_OK)
                    checkAutoRevokePermission()
                }
            }
        } ?: run {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Set once the user accepts the info dialog; from then on, checks skip the dialog and call
     * requestPermissions directly.
     */
    private var rationaleShown = false
    fun checkAndRequestPermissions(activity: Activity, permissions: Array<String>): Boolean {
        // A permission counts as satisfied if it is granted or if isRequire marks it optional, so
        // denied storage permissions never block.
        val isAllGranted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
                    || isRequire(it).not()
        }

        if (isAllGranted.not()) {
            if (!rationaleShown) {
                // The info dialog is built and shown only when DialogUtil.isAvailDialog accepts
                // the current instance.
                if (DialogUtil.isAvailDialog(permissionInfoDialog)) {
                    permissionInfoDialog = PermissionInfoDialog(
                        activity,
                        object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                setResult(RESULT_CANCELED)
                                finish()
                            }

                            override fun onRightClick() {
                                rationaleShown = true
                                // Requests the whole array, not only the missing entries; request
                                // code 6 sends the answer to onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(
                                    activity,
                                    permissions,
                                    6
                                )
                            }
                        }).apply {
                        show()
                    }
                }
            } else {
                ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    6
                )
            }
        }

        // Returns true only when nothing required is missing; on false, the caller waits for any
        // dialog or system prompt started here.
        return isAllGranted
    }

    companion object {
        /**
         * Lives in the companion, so it is shared across instances; addRequiredPermissions appends
         * to it on every onCreate.
         */
        val permissionList = mutableListOf<String>()
        val storagePermissions = arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // Storage permissions, and notifications on Android 13+, are not required
        fun isRequire(permission: String): Boolean {
            // Examples: READ_EXTERNAL_STORAGE gives false, POST_NOTIFICATIONS on TIRAMISU and
            // later gives false, and CAMERA gives true.
            val isStorage = storagePermissions.contains(permission)
            return if (!isStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.POST_NOTIFICATIONS == permission) false else !isStorage
        }
    }
}
