/*
 * Runs as the Hilt application. It exposes itself and its context through companion properties,
 * gives WorkManager the injected Hilt worker factory, and watches every activity lifecycle event
 * to keep a foreground flag plus references to the current, main and summary activities. When
 * MainActivity starts while an exercise is running, or while a still-live ExerciseActivity was the
 * current activity, it relaunches ExerciseActivity in a fresh task. The companion values exist
 * only after onCreate has run, because reading a lateinit property earlier throws.
 */
package care.shp

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration

import care.shp.library.crash.CrashReporter
import care.shp.library.interfaces.WearableStateCallback
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.ExerciseManager
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.MainActivity
import care.shp.ui.activity.SummaryActivity

import com.google.android.gms.wearable.CapabilityInfo

import dagger.hilt.android.HiltAndroidApp

import java.util.Arrays

import javax.inject.Inject

@HiltAndroidApp(Application::class)
class SHPWearApplication : Hilt_SHPWearApplication(), Configuration.Provider {

    companion object {
        /**
         * Assigned once in onCreate; the private setter keeps other classes from replacing it.
         */
        lateinit var instance: SHPWearApplication
            private set
        lateinit var context: Context
            private set

    }

    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    /**
     * Set true on start and resume, and false on pause, stop and destroy, so it is briefly false
     * while one activity hands over to the next.
     */
    var isForeground: Boolean = false
    private var currentActivity: Activity? = null
    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }

    fun getCurrentActivity(): Activity? {
        println("get current activity ==> name:" + (currentActivity?.javaClass?.simpleName ?: "null"))
        return currentActivity
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        CrashReporter.initialize(this)

        // The wearable state callback only logs state changes and capability node lists; it keeps
        // no state.
        WearableNetworkManager.setStateCallback(object : WearableStateCallback {
            override fun onStateChanged(state: Int) {
                println("${this.javaClass.simpleName} :: onStateChanged ==> state:$state}")
            }

            override fun onUpdateCapabilityInfo(capabilityInfo: CapabilityInfo) {
                println("${this.javaClass.simpleName} :: onUpdateCapabilityInfo ==> nodes:\$${Arrays.toString(capabilityInfo.nodes.toTypedArray())}}")
            }
        })

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                println("onActivityCreated ==> ${activity.javaClass.simpleName}")

                if (activity is MainActivity) {
                    mainActivity = activity
                }
            }

            override fun onActivityStarted(activity: Activity) {
                println("onActivityStarted ==> ${activity.javaClass.simpleName}")
                getActivities()

                // restartExerciseActivity is computed before setCurrentActivity(activity) below,
                // so getCurrentActivity still returns the activity that was current before this
                // start. For example, if a non-finishing ExerciseActivity was current and
                // MainActivity starts, it is true. Moving setCurrentActivity above this block
                // would make it always false.
                val isMainLaunch = activity is MainActivity
                val restartExerciseActivity = isMainLaunch
                        && getCurrentActivity() is ExerciseActivity
                        && getCurrentActivity()?.isFinishing == false
                isForeground = true
                setCurrentActivity(activity)

                if (activity is SummaryActivity) {
                    summaryActivity = activity
                }

                // If MainActivity starts while ExerciseManager.isExercise is true or the check
                // above is true, the exercise screen is reopened instead of staying on the main
                // screen.
                if (isMainLaunch && (ExerciseManager.isExercise || restartExerciseActivity)) {
                    println("Start Exercise Activity ==> restartExerciseActivity:$restartExerciseActivity")
                    startActivity(Intent(applicationContext, ExerciseActivity::class.java).apply {
                        // NEW_TASK is required because the start uses the application context.
                        // CLEAR_TASK removes the existing task, including the MainActivity that
                        // just started, so ExerciseActivity becomes the root.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("isRealtimeExercise", true)
                    })
                }

            }

            override fun onActivityPaused(activity: Activity) {
                isForeground = false
            }

            override fun onActivityStopped(activity: Activity) {
                isForeground = false
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                println("onActivitySaveInstanceState ==> ${activity.javaClass.simpleName}")
            }

            override fun onActivityDestroyed(activity: Activity) {
                println("onActivityDestroyed ==> ${activity.javaClass.simpleName}")
                // Each reference is cleared only when it points at the destroyed activity, so a
                // newer activity that already replaced it is kept.
                if (getCurrentActivity() == activity) {
                    setCurrentActivity(null)
                }
                if (mainActivity == activity) {
                    mainActivity = null
                }
                if (summaryActivity == activity) {
                    summaryActivity = null
                }

                isForeground = false
            }

            override fun onActivityResumed(activity: Activity) {
                println("onActivityResumed ==> ${activity.javaClass.simpleName}")
                isForeground = true
                setCurrentActivity(activity)

                getActivities()
            }

        })

    }

    /**
     * Only logs the activity count and top activity of each of this app's tasks; nothing is
     * returned or stored.
     */
    fun getActivities() {
        val am = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.appTasks

        for (task: ActivityManager.AppTask in tasks) {
            println("running activity count:" + task.taskInfo.numActivities + ", top activity:" + task.taskInfo.topActivity)
        }

    }

    var mainActivity: MainActivity? = null
    var summaryActivity: SummaryActivity? = null

    /**
     * workerFactory has to be injected before WorkManager asks for this configuration; otherwise
     * the lateinit read throws.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()


}
