/*
 * The application object holds process-wide state. Lifecycle callbacks track the current and last
 * resumed activity, and that decides where loading dialogs, queued standby dialogs and
 * mission-complete snackbars appear. onCreate sets the static instance and context, then starts
 * the message thread and initializes the wearable manager and the SDKs. It registers the lifecycle
 * callbacks and, last, creates the standby dialog list. Each resume shows queued dialogs, fires
 * the one-shot resume callbacks and registers the coaching count snapshot, which pause
 * unregisters. Several properties simply return a getInstance result on every access.
 */
package care.shp

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import care.shp.background.service.RealtimeExerciseService
import care.shp.background.service.StepCounterService
import care.shp.background.wearable.WearableManager
import care.shp.common.FacebookManager
import care.shp.common.database.SHPDataBaseManager
import care.shp.common.database.room.RoomManager
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.crash.CrashReporter
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.server.RequestManager
import care.shp.services.coaching.utils.FirebaseManager
import care.shp.services.mission.model.data.MissionItem

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.kakao.sdk.common.KakaoSdk

import java.util.HashSet
import java.util.LinkedList

class SHPApplication : MultiDexApplication() {
    var stepCounterService: StepCounterService? = null
    var mRealtimeExerciseService: RealtimeExerciseService? = null
    /**
     * currentActivity is set on create and resume and cleared on pause, so it is null while no
     * activity is resumed. lastActivity outlives pause and is cleared only when that same activity
     * is destroyed.
     */
    var currentActivity: Activity? = null
    var lastActivity: Activity? = null

    val gson: Gson by lazy { Gson() }
    private var mMessageReceiverThread: HandlerThread? = null
    private lateinit var _wearableManager: WearableManager
    /**
     * The getter creates a WearableManager from the application context if none was ever assigned.
     * onCreate assigns the result of WearableManager.getInstance before first use.
     */
    var mWearableManager: WearableManager
        get() {
            // 설정된 적이 없으면 새로 생성
            if (!::_wearableManager.isInitialized) {
                _wearableManager = WearableManager(applicationContext)
            }
            return _wearableManager
        }
        set(value) {
            _wearableManager = value
        }
    private var loadingDialog: ProgressDialog? = null
    /**
     * True between a resume and the next pause; only the lifecycle callbacks change it.
     */
    var isForegroundState = false
        private set
    /**
     * Null until the end of onCreate, and putStandbyDialog and showStandbyDialogs dereference it
     * with !!.
     */
    private var standbyDialogs: MutableList<Dialog>? = null

    /**
     * A HashSet, so registering the same callback twice keeps a single entry.
     */
    private val resumeCallbacks = HashSet<OnActivityResumeCallback>()

    interface OnActivityResumeCallback {
        fun onActivityResumed()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    @Synchronized
    fun registerActivityResumeCallback(callback: OnActivityResumeCallback) {
        resumeCallbacks.add(callback)
    }

    fun unregisterActivityResumeCallback(callback: OnActivityResumeCallback) {
        resumeCallbacks.remove(callback)
    }

    @Synchronized
    fun notifyActivityResumeCallbacks() {
        if (!resumeCallbacks.isEmpty()) {
            try {
                // Loops over a copy, so a callback that registers or unregisters during
                // notification does not change the set being iterated.
                for (callback in resumeCallbacks.toList()) {
                    try {
                        callback.onActivityResumed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            } finally {
                // The list is emptied after every notification, even if a callback throws, so each
                // registration fires on one resume only. A throwing callback does not stop the ones
                // after it from running.
                resumeCallbacks.clear()
            }
        }
    }

    fun showMissionCompleteView(info: MissionItem?, activity: Activity? = null) {
        // Nothing is inflated or shown when the mission push preference is off.
        if (!PreferencesUtil.getMissionPushYn(applicationContext)) return

        val barHeight = DisplayUtil.convertDpToPixel(200f)
        val view: View = LayoutInflater.from(applicationContext).inflate(R.layout.layout_mission_complete_alert, null, false).apply {
            // With a null info or name, String.format prints the literal text null in place of %s.
            findViewById<TextView>(R.id.tv_mission_type).text = String.format("%s 미션", info?.mssnTypNm)
            findViewById<TextView>(R.id.tv_mission_description).text = String.format("%s 달성!\n코치미션 목록을 확인해 주세요.", info?.mssnNm)
            // The view starts 200dp above its resting place, and the animation below slides it to
            // 0 over 300 ms.
            translationY = -barHeight.toFloat()
        }

        val ivClose = view.findViewById<ImageView>(R.id.btn_close)
        view.animate().setDuration(300).translationY(0f)

        (activity ?: currentActivity)?.also {
            val snackbar = ToastUtil.fadeSnackBar(it, view)
            // The lambda parameter here is the clicked close button, not the activity.
            ivClose.setOnClickListener { dismissSnackbar(snackbar, it) }
        }
    }

    val messageReceiverThread: HandlerThread
        get() {
            // A new thread is built only when none exists or the existing one reports interrupted.
            // Otherwise every read returns the same object, so the start call in onCreate affects
            // the thread later reads see.
            if (mMessageReceiverThread == null || mMessageReceiverThread!!.isInterrupted) {
                mMessageReceiverThread = HandlerThread("MessageReceiverThread")
            }
            return mMessageReceiverThread!!
        }

    val mMessageReceiverHandler: Handler
        get() = Handler(messageReceiverThread.looper)

    override fun onCreate() {
        super.onCreate()

        // These are assigned before any SDK setup, so code run by the later initializers can
        // already reach them through the companion.
        instance = this
        context = applicationContext

        // 메시지 수신을 위한 스레드 생성
        messageReceiverThread.start()

        // 워치 연동을 위한 WearableManager 초기화
        mWearableManager = WearableManager.getInstance(applicationContext)
        mWearableManager.init()

        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        firebaseAnalytics.setUserProperty("debug_yn", StringUtil.str(false))

        // initialize facebook manager
        FacebookManager.init()

        // Kakao SDK Initialize
        KakaoSdk.init(this, getString(R.string.kakao_app_key))

        // Crash Reporting
        CrashReporter.initialize(this)

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // A loading dialog left from an earlier activity is dismissed and dropped when any
                // new activity is created.
                dismissLoadingProgress()
                loadingDialog = null
                currentActivity = activity
                println("registerActivityLifecycleCallbacks:onActivityCreated ==> activity:$activity")
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                println("registerActivityLifecycleCallbacks:onActivityResumed ==> activity:$activity")
                currentActivity = activity
                lastActivity = activity
                isForegroundState = true
                // The queue is drained on every resume as long as it holds at least one dialog.
                if ((standbyDialogs?.size ?: 0) > 0) {
                    showStandbyDialogs()
                }
                notifyActivityResumeCallbacks()
                FirebaseManager.coachingFirebase.registerCountSnapshot()
            }

            override fun onActivityPaused(activity: Activity) {
                // With currentActivity null, showLoadingProgress and the activity fallback in
                // showMissionCompleteView do nothing until the next resume.
                currentActivity = null
                isForegroundState = false
                FirebaseManager.coachingFirebase.unregisterCountSnapshot()
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (lastActivity === activity) {
                    lastActivity = null
                }
            }
        })

        standbyDialogs = LinkedList()
    }

    fun showLoadingProgress() {
        // Nothing happens unless AppUtil reports currentActivity in the foreground. Any earlier
        // dialog is dismissed and replaced, so at most one loading dialog is held.
        if (!AppUtil.isForegroundActivity(currentActivity)) return
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = null
        }
        loadingDialog = currentActivity?.let { ProgressDialog(it, null) }
        loadingDialog?.show()
    } //showLoadingProgress()

    fun dismissLoadingProgress() {
        // The reference is kept after dismissal; only showLoadingProgress and onActivityCreated
        // replace or null it.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    } //dismissLoadingProgress()

    val firebaseAnalytics: FirebaseAnalytics
        /**
         * Every read calls FirebaseAnalytics.getInstance and then FirebaseApp.initializeApp under
         * the instance lock.
         */
        @Synchronized get() {
            // Obtain the FirebaseAnalytics instance.
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            FirebaseApp.initializeApp(this@SHPApplication)
            return mFirebaseAnalytics
        }

    val db: SHPDataBaseManager
        get() = SHPDataBaseManager.getInstance(applicationContext)

    // 스탠드바이 다이얼로그
    fun putStandbyDialog(dialog: Dialog) {
        standbyDialogs!!.add(dialog)
    }

    fun showStandbyDialogs() {
        // Dialogs whose owner activity is not in the foreground are skipped, and the clear below
        // still removes them, so they are never shown later.
        standbyDialogs!!.forEach {
            if (AppUtil.isForegroundActivity(it.ownerActivity)) {
                it.show()
            }
        }
        standbyDialogs!!.clear()
    }

    fun removeView(windowManager: WindowManager, v: View) {
        val handler = Handler(Looper.getMainLooper())
        // Removal runs 500 ms later on the main looper. Any exception from removeView is caught
        // and dropped by removeViewQuietly.
        handler.postDelayed(Runnable { removeViewQuietly(windowManager, v) }, 500)
    }

    val requestManager: RequestManager
        get() = RequestManager.getInstance()

    val roomManager: RoomManager?
        get() = if (!PreferencesUtil.isSamsungHealthDataEnabled(this)) null else RoomManager.getInstance()

    companion object {
        // Assigned only in onCreate, and reading it before that throws
        // UninitializedPropertyAccessException. The JvmName getter lets Java code read it as
        // context().
        lateinit var context: Context
            @JvmName("context") get
            private set
        // Same rule as context: set once in onCreate, readable from Java as instance() or through
        // getInstance below.
        lateinit var instance: SHPApplication
            @JvmName("instance") get
            private set

        @JvmStatic fun getInstance(): SHPApplication = instance

        @JvmStatic fun getContext(): Context = context

        private fun removeViewQuietly(windowManager: WindowManager, v: View) {
            try {
                windowManager.removeView(v)
            } catch (e: Exception) {
                // ignore
            }
        }

        // Dismisses the snackbar when one exists; a null snackbar is ignored.
        private fun dismissSnackbar(snackbar: Snackbar?, view: View?) {
            snackbar?.dismiss()
        }
    }
}
