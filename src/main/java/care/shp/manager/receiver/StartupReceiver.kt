/*
 * Reacts only to boot-completed and package-replaced broadcasts. For those, it launches a
 * coroutine on the main dispatcher that enqueues a one-time background data registration work
 * request if the required permissions are granted. It then initializes the wearable network
 * manager in either case. Any exception thrown while filtering or launching is printed and
 * swallowed, so the broadcast never propagates it.
 */
package care.shp.manager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import care.shp.library.util.PermissionUtil
import care.shp.library.wearable.WearableNetworkManager
import care.shp.ui.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint(BroadcastReceiver::class)
class StartupReceiver : Hilt_StartupReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The generated Hilt base class performs field injection in onReceive, so super must run
        // first.
        super.onReceive(context, intent)

        try {

            if (Intent.ACTION_BOOT_COMPLETED != intent.action && Intent.ACTION_MY_PACKAGE_REPLACED != intent.action)
                return

            val tag = javaClass.simpleName

            println("$tag :: onReceive ==> ${intent.action}")

            // A fresh scope is built per broadcast and never cancelled. Main.immediate lets the
            // block start without waiting for another main-loop turn when already on the main
            // thread.
            CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                if (PermissionUtil.checkPermission(context, BaseActivity.REQUIRED_PERMISSIONS)) {
                    scheduleWorker(context)
                }
                // Runs whether or not the permission check passed.
                WearableNetworkManager.init(context, "app_capability", "/app_capability_path")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleWorker(context: Context) {
        // The request has no constraints or input data, so WorkManager may run the worker as soon
        // as it is scheduled.
        val work = OneTimeWorkRequest.Builder(RegisterForBackgroundDataWorker::class.java).build()
        WorkManager.getInstance(context).enqueue(work)
    }

}
