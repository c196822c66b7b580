/*
 * Launches activities for a result without registering launchers in advance, so it can be used
 * after the activity has started. Each launch registers a fresh launcher in the activity's result
 * registry under a unique key and tracks it in a lifecycle observer. The launcher is unregistered
 * once its result arrives, and launchers still waiting when the activity is destroyed are
 * unregistered in onDestroy. Results reach either the listener given at construction or a per-call
 * callback, tagged with the caller's request code.
 */
package care.shp.common.base.activity

import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class StartActivityRegister(
    private val activity: ComponentActivity,
    private val resultListener: OnActivityResultListener
) {

    private val launcherLifecycle: ActivityResultLauncherLifeCycle

    init {
        launcherLifecycle = ActivityResultLauncherLifeCycle()
        activity.lifecycle.addObserver(launcherLifecycle)
    }

    private companion object {
        // Shared by every register of the process: an activity and its fragments use the same registry.
        var requestKeyCounter = 0

        fun handleActivityResult(register: StartActivityRegister, requestCode: Int, result: ActivityResult) {
           register.resultListener.onActivityResultCallback(requestCode, result.resultCode, result.data)
        }

        fun handleActivityResultWithOptions(register: StartActivityRegister, requestCode: Int, result: ActivityResult) {
            register.resultListener.onActivityResultCallback(requestCode, result.resultCode, result.data)
        }

        fun dispatchActivityResult(callback: OnActivityResultListener, requestCode: Int, result: ActivityResult) {
            callback.onActivityResultCallback(requestCode, result.resultCode, result.data)
        }
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int) {
        // Declared before it is assigned because the result lambda refers to the launcher it is
        // being built into.
        lateinit var launcher: ActivityResultLauncher<Intent>
        // Registering without a LifecycleOwner works at any lifecycle state but never unregisters
        // by itself, so each launcher is tracked and removed by hand.
        launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcherLifecycle.removeLauncher(launcher)
            // The request code is captured from this call and is not carried by the launcher, so
            // launches made at the same time keep their own codes.
            handleActivityResult(this, requestCode, result)
        }
        launcherLifecycle.addLauncher(launcher)
        launcher.launch(intent)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat) {
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcherLifecycle.removeLauncher(launcher)
            handleActivityResultWithOptions(this, requestCode, result)
        }
        launcherLifecycle.addLauncher(launcher)
        launcher.launch(intent, options)
    }

    /**
     * Works like the other overloads, but the result goes to the given callback instead of the
     * constructor's listener. Null options launch without options.
     */
    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat?, callback: OnActivityResultListener) {
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcherLifecycle.removeLauncher(launcher)
            dispatchActivityResult(callback, requestCode, result)
        }
        launcherLifecycle.addLauncher(launcher)
        launcher.launch(intent, options)
    }

    interface OnActivityResultListener {
        fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private class ActivityResultLauncherLifeCycle: DefaultLifecycleObserver {

        private lateinit var launchers: MutableList<ActivityResultLauncher<Intent>>

        init {
            launchers = arrayListOf()
        }

        fun addLauncher(launcher: ActivityResultLauncher<Intent>) {
            launchers.add(launcher)
        }

        fun removeLauncher(launcher: ActivityResultLauncher<Intent>) {
            // Unregisters only a launcher that is still in the list; a launcher that is not in the
            // list is ignored.
            if (launchers.remove(launcher)) {
                launcher.unregister()
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            launchers.forEach {
                it.unregister()
            }
        }
    }

    /**
     * Example key: "activity_rq#<millis>#4". The counter suffix keeps two keys made in the same
     * millisecond distinct.
     */
    private fun createRequestKey() = "activity_rq#" + System.currentTimeMillis() + "#" + requestKeyCounter++
}
