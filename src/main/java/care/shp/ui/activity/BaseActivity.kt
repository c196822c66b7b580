/*
 * Runs a base screen for a Wear OS watch app that handles runtime permission requests, the two
 * alert dialogs shown after a denial or when location is off, and optional swipe-to-dismiss.
 * onResume requests ALL_PERMISSIONS while a StartupFragment is on top. The launcher's result
 * chooses between onPermissionGranted and onPermissionDenied, which forward to the topmost
 * BaseFragment or to that fragment's last child. Both dialogs are built in onCreate, so onResume,
 * the request methods and onDestroy depend on onCreate having run first. isDismissSwipe finds the
 * SwipeDismissFrameLayout under the content view and attaches a callback that pops the back stack
 * after a swipe.
 */
package care.shp.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.SwipeDismissFrameLayout
import care.shp.library.util.LocationUtil
import care.shp.ui.dialog.WatchAlertDialog
import care.shp.ui.fragment.BaseFragment
import care.shp.ui.fragment.StartupFragment
import kotlin.system.exitProcess

open class BaseActivity(layoutId: Int) : AppCompatActivity(layoutId) {

    companion object {
        val ALL_PERMISSIONS: Array<String>
        val REQUIRED_PERMISSIONS: Array<String>

        /**
         * Both arrays are built once, when the class loads. On Android 13 and later
         * ALL_PERMISSIONS also gets POST_NOTIFICATIONS, which REQUIRED_PERMISSIONS never holds, so
         * denying notifications alone does not fail a request.
         */
        init {
            val allPermissions = arrayListOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.BODY_SENSORS,
            )

            val requiredPermissions = arrayListOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.BODY_SENSORS,
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                allPermissions.apply {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            ALL_PERMISSIONS = allPermissions.toTypedArray()
            REQUIRED_PERMISSIONS = requiredPermissions.toTypedArray()
        }
    }

    private lateinit var watchAlertDialog: WatchAlertDialog
    private lateinit var watchGPSAlertDialog: WatchAlertDialog
    /**
     * True from onStart or onResume until onPause, onStop, onDestroy or finish clears it; the
     * activity itself never reads it.
     */
    var isRunning: Boolean = false
    /**
     * Written only by the launcher result and by onPermissionDenied.
     */
    var isPermissionGranted: Boolean = false ; private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The positive action opens this package's app-details settings page; the negative action
        // ends the whole process, not just this activity.
        watchAlertDialog = WatchAlertDialog(this,
            "앱을 이용하기 위해\n" +
                    "권한이 필요합니다.\n" +
                    "(※센서의 경우 항상 필요)\n" +
                    "다시 시도하시겠습니까?", {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    data = Uri.parse("package:$packageName")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)

            }, {
                exitProcess(0)
            }
        )
        if (watchAlertDialog.isShowing) watchAlertDialog.dismiss()


        // The positive action opens the system location settings so the user can turn location on.
        watchGPSAlertDialog = WatchAlertDialog(this,
            "앱을 이용하기 위해\n" +
                    "GPS 센서가 필요합니다.\n" +
                    "다시 시도하시겠습니까?", {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }, {
                exitProcess(0)
            }
        )
        if (watchGPSAlertDialog.isShowing) watchGPSAlertDialog.dismiss()
    }

    override fun onResume() {
        isRunning = true
        super.onResume()

        val fragment = supportFragmentManager.fragments.lastOrNull()
        // Skipped while the permission dialog is up, which keeps the request from running on top
        // of it. Returning from settings triggers another resume, so the request repeats.
        if (!this.watchAlertDialog.isShowing && fragment is StartupFragment)
            requestAllPermission()
    }

    override fun onStart() {
        isRunning = true
        super.onStart()
    }

    override fun onPause() {
        isRunning = false
        super.onPause()
    }

    override fun onStop() {
        isRunning = false
        super.onStop()
    }

    override fun onDestroy() {
        isRunning = false
        if (watchAlertDialog.isShowing) watchAlertDialog.dismiss()
        if (watchGPSAlertDialog.isShowing) watchGPSAlertDialog.dismiss()
        super.onDestroy()
    }

    override fun finish() {
        isRunning = false
        super.finish()
    }

    /**
     * If location is off, it shows the GPS dialog and stops. Otherwise it forwards to the last
     * top-level fragment when that is a BaseFragment, or else to that fragment's last child. If
     * neither is a BaseFragment, nothing is notified.
     */
    open fun onPermissionGranted(permissions: Array<String>) {
        println("${this.javaClass.simpleName} :: onPermissionGranted")

        val isLocationEnabled = LocationUtil.isLocationEnabled(this)
        if (!isLocationEnabled) {
            if (!watchGPSAlertDialog.isShowing) watchGPSAlertDialog.show()
            return
        }

        val lastFragment = supportFragmentManager.fragments.lastOrNull()
        if (lastFragment is BaseFragment) {
            lastFragment.onPermissionGranted(permissions)
            return
        }

        val lastChildFragment = lastFragment?.childFragmentManager?.fragments?.lastOrNull()
        if (lastChildFragment is BaseFragment) {
            lastChildFragment.onPermissionGranted(permissions)
            return
        }
    }

    open fun onPermissionDenied(permission: String) {
        println("${this.javaClass.simpleName} :: onPermissionDenied")

        val lastFragment = supportFragmentManager.fragments.lastOrNull()
        if (lastFragment is BaseFragment) {
            lastFragment.onPermissionDenied(permission)
            return
        }

        val lastChildFragment = lastFragment?.childFragmentManager?.fragments?.lastOrNull()
        if (lastChildFragment is BaseFragment) {
            lastChildFragment.onPermissionDenied(permission)
        }

        isPermissionGranted = false
    }

    /**
     * Registered as a field initializer, since registration must happen before the activity
     * starts. A denial fails the result only if the permission is in REQUIRED_PERMISSIONS or is
     * absent from ALL_PERMISSIONS, and only the first such permission is kept. Example:
     * {BODY_SENSORS: true, POST_NOTIFICATIONS: false} leads to onPermissionGranted, while
     * {BODY_SENSORS_BACKGROUND: false} leads to onPermissionDenied(BODY_SENSORS_BACKGROUND). An
     * empty result map counts as granted.
     */
    private val mPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionResults ->
            isPermissionGranted = true
            var deniedPermission: String? = null
            permissionResults.forEach { (permission, isGranted) ->
                if (isPermissionGranted && !isGranted &&
                    (permission in REQUIRED_PERMISSIONS || permission !in ALL_PERMISSIONS)) {
                    isPermissionGranted = false
                    deniedPermission = permission
                }
            }
            if (isPermissionGranted) {
                onPermissionGranted(permissionResults.keys.toTypedArray())
            } else {
                if (deniedPermission != null) {
                    onPermissionDenied(deniedPermission!!)
                }
            }
        }

    /**
     * Does nothing while the permission dialog is showing.
     */
    fun requestAllPermission() {
        if (!watchAlertDialog.isShowing)
            mPermissionLauncher.launch(ALL_PERMISSIONS)
    }

    fun requestPermission(permissions: Array<String>) {
        if (!watchAlertDialog.isShowing)
            mPermissionLauncher.launch(permissions)
    }

    /**
     * Unlike the other request methods, this ignores the dialog state. BODY_SENSORS_BACKGROUND is
     * not in ALL_PERMISSIONS, so denying it is reported through onPermissionDenied.
     */
    fun requestBackGroundPermission() {
        mPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.BODY_SENSORS,
                Manifest.permission.BODY_SENSORS_BACKGROUND,
            )
        )
    }

    fun showPermissionErrorAlert() {
        if (!watchAlertDialog.isShowing)
            watchAlertDialog.show()
    }

    /**
     * Remembers which layout already holds the callback, so enabling the flag again does not add
     * the callback twice.
     */
    private var callbackLayout: SwipeDismissFrameLayout? = null

    /**
     * The setter looks for the layout as the content view itself or as its first child; if it
     * finds neither, only the value is stored. Setting false turns swiping off but leaves the
     * callback attached.
     */
    var isDismissSwipe: Boolean = false
        set(value) {
            field = value

            val content: ViewGroup? = window.decorView.findViewById(android.R.id.content)
            val swipeDismissFrameLayout = if(content is SwipeDismissFrameLayout) content
            else if(content != null && content.getChildAt(0) is SwipeDismissFrameLayout) content.getChildAt(0) as SwipeDismissFrameLayout
            else null

            if(swipeDismissFrameLayout != null) {
                if(field) {
                    swipeDismissFrameLayout.setSwipeDismissible(true)
                    if (callbackLayout !== swipeDismissFrameLayout) {
                        swipeDismissFrameLayout.addCallback(callback)
                        callbackLayout = swipeDismissFrameLayout
                    }
                }
                else swipeDismissFrameLayout.setSwipeDismissible(false)
            }
        }


    private val callback = object: SwipeDismissFrameLayout.Callback() {
        override fun onSwipeStarted(layout: SwipeDismissFrameLayout) {

        }

        override fun onSwipeCanceled(layout: SwipeDismissFrameLayout) {

        }

        // Pops the back stack when any fragment is attached, and otherwise falls back to
        // onBackPressed.
        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            if(supportFragmentManager.fragments.size > 0) supportFragmentManager.popBackStack()
            else onBackPressed()
        }
    }
}
