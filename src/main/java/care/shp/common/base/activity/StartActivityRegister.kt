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
        val launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleActivityResult(this, requestCode, result)
        }
        launcherLifecycle.addLauncher(launcher)
        launcher.launch(intent)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat) {
        val launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleActivityResultWithOptions(this, requestCode, result)
        }
        launcherLifecycle.addLauncher(launcher)
        launcher.launch(intent, options)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat?, callback: OnActivityResultListener) {
        val launcher = activity.activityResultRegistry.register(
            createRequestKey(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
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

        override fun onDestroy(owner: LifecycleOwner) {
            launchers.forEach {
                it.unregister()
            }
        }
    }

    private fun createRequestKey() = "activity_rq#" + System.currentTimeMillis()
}
