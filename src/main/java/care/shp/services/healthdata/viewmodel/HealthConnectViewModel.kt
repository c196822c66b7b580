/*
 * Tracks whether Health Connect and Samsung Health permissions are granted and publishes one
 * combined state through permissionState. initHealthConnect must run first: it binds the shared
 * HealthConnectUtil instance, registers this object as its status callback and starts a permission
 * check. Status reports arrive through onUpdateStatus and are handled on the UI thread, while
 * requestPermission and updatePermissions move the state forward from user actions.
 */
package care.shp.services.healthdata.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import care.shp.SHPApplication
import care.shp.background.HealthConnectUtil
import care.shp.common.base.activity.BaseActivity
import care.shp.services.healthdata.activity.HealthConnectActivity
import kotlinx.coroutines.launch

class HealthConnectViewModel: ViewModel(), HealthConnectUtil.StatusCallback {

    companion object {
        /**
         * The published states are ordered so the Health Connect flag is checked before the
         * Samsung Health one.
         */
        const val STATE_NO_PERMISSION_HEALTH_CONNECT = 0
        const val STATE_NO_PERMISSION_SAMSUNG_HEALTH = 1
        const val GRANTED_ALL_PERMISSION = 2
    }

    private lateinit var healthConnectUtil: HealthConnectUtil

    /**
     * permissionGranted is only ever set to true here, while samsungHealthGranted follows each
     * Samsung Health check result.
     */
    private var permissionGranted = false
    private var samsungHealthGranted = false
    var permissionState = MutableLiveData<Int>()

    private fun handleStatus(status: Int) {

        when (status) {
            0 -> {
                postPermissionState()
            }
            1 -> {
                postPermissionState()
            }
            2 -> {
                postPermissionState()
            }
            // Statuses 3 and 200 mark Health Connect as granted and then chain the Samsung Health
            // check, while 0 to 2 only republish the current flags.
            3 -> {
                permissionGranted = true
                postPermissionState()
                checkSamsungHealthPermission()
            }
            200 -> {
                permissionGranted = true
                postPermissionState()
                checkSamsungHealthPermission()
            }
            else -> {}
        }
    }

    /** 삼성헬스 권한 여부 확인  */
    private fun checkSamsungHealthPermission(openSettings: Boolean = false) {
        healthConnectUtil.checkSamsungHealthPermissionGranted { granted ->
            samsungHealthGranted = granted
            // The settings screen opens only when the caller asked for it and an activity is
            // currently in front.
            postPermissionState()

            val activity: Activity? = SHPApplication.getInstance().currentActivity
            if (activity != null && openSettings) {
                activity.startActivity(Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS))
            }
        }
    }

    suspend fun checkPermission(callback: (Boolean) ->Unit) {
        val result = healthConnectUtil.isAllowedPermissions()
        callback.invoke(result)
    }

    private fun postPermissionState() {
        permissionState.postValue(
            when {
                !permissionGranted -> STATE_NO_PERMISSION_HEALTH_CONNECT
                !samsungHealthGranted -> STATE_NO_PERMISSION_SAMSUNG_HEALTH
                else -> GRANTED_ALL_PERMISSION
            }
        )
    }

    fun initHealthConnect(activity: BaseActivity) {

        // launchWhenCreated delays setup until the activity reaches the created state, so
        // registerForActivityResult runs before the permission check.
        activity.lifecycleScope.launchWhenCreated {
            healthConnectUtil = HealthConnectUtil.instance.apply {
                statusCallback = this@HealthConnectViewModel
            }
            healthConnectUtil.registerForActivityResult(activity)
            healthConnectUtil.checkPermission()
        }

    }

    override fun onUpdateStatus(status: Int) {
        super.onUpdateStatus(status)

        val activity: Activity? = SHPApplication.getInstance().currentActivity

        // Without a current activity the status is dropped, so no flag changes.
        activity?.runOnUiThread {
            handleStatus(status)
        }
    }

    fun requestPermission(activity: BaseActivity, openSettings: Boolean) {
        when {
            !permissionGranted -> {
                activity.lifecycleScope.launch {
                    if (healthConnectUtil.isAllowedPermissions()) {
                        permissionGranted = true
                        postPermissionState()
                        if (openSettings) {
                            // Recursing with the flag now set falls through to the Samsung Health
                            // branch, carrying openSettings along.
                            requestPermission(activity, true)
                        }
                    } else {
                        healthConnectUtil.launchPermission()
                    }
                }
            }
            !samsungHealthGranted -> checkSamsungHealthPermission(openSettings)
            else -> { activity.startActivity(Intent(activity, HealthConnectActivity::class.java)) }
        }
    }

    fun updatePermissions(activity: BaseActivity) {

        activity.lifecycleScope.launch {

            // The method returns quietly when initHealthConnect has not run, because reading the
            // lateinit field would throw.
            if (!::healthConnectUtil.isInitialized) {
                return@launch
            } else {
                if (healthConnectUtil.isAllowedPermissions()) {
                    permissionGranted = true
                    postPermissionState()
                }
            }
        }
    }

}
