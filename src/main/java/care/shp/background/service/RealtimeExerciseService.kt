/*
 * Runs a timed exercise session as a bound and started Android service: a main-looper handler
 * ticks once a second to compute elapsed time, and location and exercise data are stored in one
 * RealtimeExerciseData and passed to whichever ExerciseCallback a client has registered. A client
 * binds, then calls LocalBinder.getService, which stores the exercise item and input type, starts
 * location updates when the input type is "O", and registers the notification control receiver.
 * After that, setExerciseCommand, setPauseExercise and setResumeExercise drive the session. Each
 * command goes to the wearable manager when it is connected and a realtime exercise is running;
 * otherwise it is handled locally through exerciseInfoListener, which also receives the wearable's
 * own events. On stop with no callback registered, the service posts the save model to the server
 * itself and stops once the save succeeds.
 */
package care.shp.background.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message

import androidx.core.content.ContextCompat

import care.shp.SHPApplication
import care.shp.background.model.RealtimeExerciseData
import care.shp.background.receiver.ExerciseControlReceiver
import care.shp.background.wearable.data.ExerciseDataBuilder
import care.shp.ble.sensor.SensorConnector
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.ExerciseCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.PermissionUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.server.RequestManager
import care.shp.services.auth.activity.IntroActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseLockModeActivity

import com.alronor.wearable.band.sdk.core.ExerciseModeState

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Its state is plain mutable fields shared by the binder, the command methods, the location
 * listener, exerciseInfoListener and the TimeHandler tick; onStartCommand publishes the instance
 * on the application object and the stop paths clear it again.
 */
class RealtimeExerciseService : Service() {
    var inputType: String? = null
    /**
     * setExerciseCommand overwrites this with every command except "play_type_init". The tick
     * sends time, lock-screen and notification updates only while it is "play_type_start" or
     * "play_type_resume", and isAppForeground re-posts the notification only once it has left
     * "play_type_init".
     */
    var playType: String = "play_type_init"
    var exerciseInfoModel: ExerciseListItemModel? = null
    var isNoShowMapView = false
    /**
     * Despite its name, this holds the elapsed exercise time as "HH:MM:SS", rewritten on every
     * tick; for example, 3725 seconds becomes "01:02:05".
     */
    var startTime: String = String.format(
        AppUtil.getLocale(),
        "%02d:%02d:%02d",
        0,
        0,
        0
    )
    val mRealtimeExerciseData =
        RealtimeExerciseData()
    var intent: Intent? = null
    internal var mRequestManager: RequestManager? = null
    private var mLocationManager: LocationManager? = null
    internal var mExerciseCallback: ExerciseCallback? = null
    private val mBinder: IBinder = LocalBinder()
    private val mTimeHandler = TimeHandler(this)
    /**
     * Keyed by the event time in milliseconds, each value is a one-entry map: "P" for a pause or
     * "R" for a resume, holding that same timestamp. Two events in the same millisecond share one
     * key, so the later event replaces the earlier one.
     */
    private val pauseMap =
        mutableMapOf<Long, Map<String, Long>>()
    val bandChangedStatusDurationList =
        mutableMapOf<Long, MutableMap<Boolean, Long>?>()
    val timeList = ArrayList<String>()
    var animationTime: Long = 0
    /**
     * Zero means the session has not been started; the tick keeps rescheduling itself but skips
     * all work while this is 0.
     */
    var mStartDateTime: Long = 0
    /**
     * Set to the time of the most recent pause; setResumeExercise measures the pause length from
     * it.
     */
    private var mPauseDateTime: Long = 0
    /**
     * This is the total paused time in milliseconds. The tick subtracts it from the wall-clock
     * span, so pauses do not count as exercise time.
     */
    private var mPauseTotalDateTime: Long = 0
    var exerciseSaveModel: ActivityExerciseSaveModel? = null
    /**
     * This is the elapsed exercise time in whole seconds, excluding pauses. Only the tick writes
     * it (getTotalTime may clamp it to 0), and setStartExercise resets it.
     */
    var mExerciseTime = 0
    private var mExerciseModeState = ExerciseModeState.WALKING
    private var mIsAppForeground = true
    var moveSleepTime: Long = 0
    var isAppTaskKilled = false
    var isRealtimeExercise = false
    private var mExerciseControlReceiver: ExerciseControlReceiver? =
        null
    private var lockModeActivity: Activity? = null
    private var onLockModeCallback: ((RealtimeExerciseData) -> Unit)? =
        null
    var sensorConnector: SensorConnector? = null
    var sleepMode = false
    var isNotConnectBand = false
    /**
     * Set when the server save fails; after that, a "play_type_stop" request skips the wearable
     * and calls exerciseInfoListener.stopExercise(null) directly.
     */
    var isSendServer = false

    fun isNotConnectBand(mIsNotConnectBand: Boolean) {
        isNotConnectBand = mIsNotConnectBand
    }

    /**
     * Location updates are registered only when both fine and coarse location are granted. Both
     * providers use a 1 ms minimum interval and a 1 m minimum distance, and an exception while
     * registering is caught, so the session goes on without location.
     */
    private fun getStartLocation() {
        try {
            mLocationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (mLocationManager != null) {
                    // The network provider is registered only if the device lists it, while GPS is
                    // requested in every case.
                    if (mLocationManager!!.allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                        mLocationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1,
                            1f,
                            locationListener
                        )
                    }
                    mLocationManager!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1,
                        1f,
                        locationListener
                    )
                }
            }
            println(RealtimeExerciseService::class.java.simpleName + " :: startLocation")
        } catch (e: Exception) {
        }
    }

    private val locationListener: LocationListener = object : LocationListener {
        @SuppressLint("LongLogTag")
        override fun onLocationChanged(location: Location) {
            println("RealtimeExerciseService :: onLocationChanged ==> location:$location, playType:$playType")
            // The data object decides whether to accept the fix for the current playType; the
            // callback hears about it only when setMobileLocation returns true.
            if (mRealtimeExerciseData.setMobileLocation(location, playType)) {
                if (mExerciseCallback != null) {
                    mExerciseCallback!!.onLocationUpdate(playType, mRealtimeExerciseData)
                }
            }
        }

        @SuppressLint("LongLogTag")
        override fun onProviderDisabled(provider: String) {
            println("RealtimeExerciseService :: onProviderDisabled ==> provider:$provider")
        }

        @SuppressLint("LongLogTag")
        override fun onProviderEnabled(provider: String) {
            println("RealtimeExerciseService :: onProviderEnabled ==> provider:$provider")
        }

        @SuppressLint("LongLogTag")
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            println("RealtimeExerciseService :: onStatusChanged ==> provider:$provider, status:$status, extras:$extras")
        }
    }

    /**
     * Runs only when location permission is held. It enters the foreground under notification id
     * 900 and at once leaves it again, removing that notification; the lasting foreground
     * notification is posted later by updateNotification and the tick.
     */
    private fun initNotification() {
        if (PermissionUtil.checkLocationPermissions(applicationContext)) {
            startForeground(
                900,
                NotificationUtil.getExerciseForegroundNotification(applicationContext)
            )
            stopForeground(true)
        }
    }

    fun isSleepMode(mIsSleepMode: Boolean) {
        this.sleepMode = mIsSleepMode
    }

    /**
     * getService must run before a session starts, because setStartExercise and the receiver both
     * dereference exerciseInfoModel with !!. Repeated calls update the item and input type, and
     * re-request location for "O", but keep the first receiver and the item it was built with.
     */
    inner class LocalBinder : Binder() {
        fun getService(exerciseItem: ExerciseListItemModel?, inputType: String?): RealtimeExerciseService {
            exerciseInfoModel = exerciseItem
            this@RealtimeExerciseService.inputType = inputType
            if ("O" == inputType) {
                getStartLocation()
            }
            if (mExerciseControlReceiver == null) {
                // The receiver listens for the five control actions and is registered as not
                // exported, so only broadcasts from this app reach it.
                val filter = IntentFilter().apply {
                    addAction("play_type_start")
                    addAction("play_type_resume")
                    addAction("play_type_pause")
                    addAction("play_type_stop")
                    addAction("background")
                }
                mExerciseControlReceiver = ExerciseControlReceiver(
                    applicationContext,
                    this@RealtimeExerciseService,
                    exerciseInfoModel!!
                )
                ContextCompat.registerReceiver(
                    this@RealtimeExerciseService,
                    mExerciseControlReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
            return this@RealtimeExerciseService
        }
    }

    /**
     * Routes a command to the wearable manager or to the local fallback. For example,
     * "play_type_pause" with the wearable connected and isRealtimeExercise true calls
     * mWearableManager.pauseExercise(); in any other case it calls
     * exerciseInfoListener.pauseExercise(true). isRealtimeExercise is set by the result passed to
     * exerciseInfoListener.startExercise.
     */
    @SuppressLint("LongLogTag")
    fun requestExerciseCommand(command: String?) {
        val mWearableManager = SHPApplication.getInstance().mWearableManager
        if (isSendServer && "play_type_stop" == command) {
            exerciseInfoListener.stopExercise(null)
            return
        }
        if (mWearableManager.isConnected() && isRealtimeExercise) {
            when (command) {
                "play_type_ready" -> mWearableManager.readyExercise(mExerciseModeState)
                "play_type_start" -> mWearableManager.startExercise()
                "play_type_pause" -> mWearableManager.pauseExercise()
                "play_type_resume" -> mWearableManager.resumeExercise()
                "play_type_stop", "background" -> mWearableManager.stopExercise()
                "play_type_cancel" -> mWearableManager.cancelExercise()
                else -> {
                }
            }
        } else {
            when (command) {
                "play_type_ready" -> exerciseInfoListener.readyExercise(10)
                "play_type_start" -> exerciseInfoListener.startExercise(false)
                "play_type_pause" -> exerciseInfoListener.pauseExercise(true)
                "play_type_resume" -> exerciseInfoListener.resumeExercise(true)
                "play_type_stop", "background" -> {
                    // Without the wearable there is no band-built save model, so a default one
                    // from ExerciseDataBuilder is stored and handed to stopExercise.
                    exerciseSaveModel =
                        ExerciseDataBuilder.getDefaultExerciseSaveModel(applicationContext)
                    exerciseInfoListener.stopExercise(exerciseSaveModel)
                }
                "play_type_cancel" -> exerciseInfoListener.cancelExercise(true)
                else -> {
                }
            }
        }
    }

    fun setExerciseCallback(exerciseCallback: ExerciseCallback?) {
        mExerciseCallback = exerciseCallback
    }

    fun setLockModeCallback(
        lockModeActivity: ActivityExerciseLockModeActivity?,
        onLockModeCallback: ((RealtimeExerciseData) -> Unit)?
    ) {
        this.lockModeActivity = lockModeActivity
        this.onLockModeCallback = onLockModeCallback
    }

    /**
     * Clamps a negative elapsed time to 0 before returning it, and stores the clamped value back.
     */
    fun getTotalTime(): Int {
        if (mExerciseTime < 0) mExerciseTime = 0
        return mExerciseTime
    }

    fun setExerciseModeState(exerciseModeState: ExerciseModeState) {
        mExerciseModeState = exerciseModeState
    }

    /**
     * Does nothing until getService has registered the receiver. After that, it records the
     * foreground flag, lets the receiver rebuild its notification, and re-posts that notification
     * under id 900 once a session command has been given.
     */
    fun isAppForeground(mIsAppForeground: Boolean) {
        mExerciseControlReceiver?.let {
            this@RealtimeExerciseService.mIsAppForeground = mIsAppForeground
            it.setNotification(mIsAppForeground)
            if (this.playType != "play_type_init") {
                startForeground(
                    900,
                    it.notification
                )
            }
        } ?: return
    }

    override fun onBind(intent: Intent): IBinder? {
        println(RealtimeExerciseService::class.java.simpleName + " :: onBind()")
        return mBinder
    }

    /**
     * Closes the lock-mode screen and clears the wearable manager's callback, so later wearable
     * events no longer reach exerciseInfoListener.
     */
    internal fun removeExerciseCallbackListener() {
        lockModeActivity?.finish()
        lockModeActivity = null
        SHPApplication.getInstance().mWearableManager.setExerciseCallback(null)
    }

    private fun setExerciseCallbackListener() {
        SHPApplication.getInstance().mWearableManager.setExerciseCallback(exerciseInfoListener)
    }

    /**
     * "play_type_init" only attaches exerciseInfoListener to the wearable manager; it leaves
     * playType unchanged and sends no command, so it must come first for wearable events to
     * arrive. For every other command, playType is set before any step that reads it, such as
     * updateNotification and requestExerciseCommand. Pause and resume are only forwarded here;
     * their timing is kept by setPauseExercise and setResumeExercise.
     */
    fun setExerciseCommand(
        playType: String,
        location: Location? = null
    ) {
        if ("play_type_init" == playType) {
            setExerciseCallbackListener()
            return
        }
        this.playType = playType
        when (playType) {
            "play_type_ready" -> {}
            "play_type_start" -> setStartExercise(location = location)
            "play_type_stop" -> setStopAndCancelExercise()
            "play_type_cancel" -> setStopAndCancelExercise()
            else -> {
            }
        }
        requestExerciseCommand(playType)
    }

    fun setExerciseInfo(
        deviceType: Int,
        calories: Double,
        distance: Double,
        hrm: HashMap<String, Any>,
        speed: Double
    ) {
        // Stores the values in the shared data object, then pushes the whole object to the
        // callback with the caller's deviceType; setBandExerciseInfo passes 0 and the tick passes
        // 1000.
        mRealtimeExerciseData.setExerciseInfo(
            deviceType,
            calories,
            distance,
            hrm,
            speed
        )
        mExerciseCallback?.onExerciseDataUpdate(deviceType, mRealtimeExerciseData)
    }

    fun setBandExerciseInfo(
        calories: Double,
        hrm: HashMap<String, Any>
    ) {
        mRealtimeExerciseData.setBandExerciseInfo(calories, hrm)
        mExerciseCallback?.onExerciseDataUpdate(0, mRealtimeExerciseData)
    }

    fun setLocationInfo(location: Location) {
        mRealtimeExerciseData.setLocationInfo(location)
        mExerciseCallback?.onLocationUpdate(playType, mRealtimeExerciseData)
    }

    /**
     * When the input type is "O", the start point is written to the database, with 0.0 for any
     * coordinate when no location is given. All timing fields are then reset.
     */
    private fun setStartExercise(
        location: Location?
    ) {
        val currentTime = System.currentTimeMillis()
        if ("O" == inputType) {
            SHPApplication.getInstance().db.setLocationInfo(
                currentTime,
                location?.latitude ?: 0.0,
                location?.longitude ?: 0.0,
                "play_type_init"
            )
        }
        this@RealtimeExerciseService.mStartDateTime = currentTime
        mPauseDateTime = 0
        mPauseTotalDateTime = 0
        mExerciseTime = 0
        mRealtimeExerciseData.setStartExercise(exerciseInfoModel!!.exrcsId, currentTime)
        // The hasMessages check keeps a second start from creating a second one-second chain,
        // which would otherwise tick twice as often.
        if (!mTimeHandler.hasMessages(0)) {
            mTimeHandler.sendEmptyMessage(0)
        }
        updateNotification()
    }

    /**
     * Removing all handler messages ends the self-rescheduling tick, so mExerciseTime stays frozen
     * while paused.
     */
    fun setPauseExercise() {
        mPauseDateTime = System.currentTimeMillis()
        pauseMap[mPauseDateTime] = hashMapOf("P" to mPauseDateTime)
        mTimeHandler.removeCallbacksAndMessages(null)
        updateNotification()
    }

    /**
     * Adds the pause length to the total. For example, with a pause at 10,000 ms and a resume at
     * 25,000 ms, 15,000 ms is added; with a start at 0, a tick at 40,000 ms gives (40,000 − 0 −
     * 15,000) / 1000 = 25 seconds.
     */
    fun setResumeExercise() {
        val currentTime = System.currentTimeMillis()
        pauseMap[currentTime] = hashMapOf("R" to currentTime)
        mPauseTotalDateTime += currentTime - mPauseDateTime
        if (!mTimeHandler.hasMessages(0)) {
            mTimeHandler.sendEmptyMessage(0)
        }
        updateNotification()
    }

    /**
     * Stops location for input type "O", halts the tick and saves the end time in preferences.
     * Both setExerciseCommand and exerciseInfoListener.stopExercise call it, so a single stop
     * usually runs it twice.
     */
    internal fun setStopAndCancelExercise() {
        if ("O" == inputType) {
            stopLocation()
        }
        mTimeHandler.removeCallbacksAndMessages(null)
        PreferencesUtil.setExerciseEndTime(applicationContext, System.currentTimeMillis())
    }

    /**
     * When the location manager was never fetched, nothing is removed and only the log line runs;
     * exceptions are caught.
     */
    fun stopLocation() {
        try {
            if (mLocationManager != null) {
                mLocationManager!!.removeUpdates(locationListener)
            }
            println(RealtimeExerciseService::class.java.simpleName + " :: stopLocation")
        } catch (e: Exception) {
        }
    }

    /**
     * Handles a control action sent from the exercise notification (via ExerciseControlReceiver).
     * "background" reopens the app from the intro screen, a stop opens the exercise detail screen,
     * anything else is forwarded to the registered callback.
     */
    @SuppressLint("LongLogTag")
    fun stopNotificationControl(playType: String) {
        if ("background" == playType) {
            // The close-system-dialogs broadcast is sent only below Android 12 (S).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
            val intent = Intent(applicationContext, IntroActivity::class.java).apply {
                putExtra("IS_NOTIFICATION_STOP_EXERCISE", true)
                // The service has no activity task of its own, so NEW_TASK is needed; CLEAR_TASK
                // makes the intro screen the only activity in that task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        } else if ("play_type_stop" == playType) {
            val intent = Intent(applicationContext, ActivityExerciseDetailActivity::class.java)
                .apply {
                    putExtra("IS_NOTIFICATION_STOP_EXERCISE", true)
                    // With CLEAR_TOP and SINGLE_TOP, an existing detail screen is reused and any
                    // activities above it are cleared, instead of a new copy being stacked.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                }
            startActivity(intent)
        } else {
            mExerciseCallback?.onPlayTypeUpdate(playType)
        }
    }

    /**
     * The receiver first updates its buttons to the current playType; the notification is then
     * re-posted under the same id 900, replacing the shown one.
     */
    private fun updateNotification() {
        mExerciseControlReceiver?.changeButtonStatus(playType)
        println("startForeground => setExerciseCommand")
        startForeground(
            900,
            mExerciseControlReceiver?.notification
        )
    }

    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        return super.bindService(service, conn, flags)
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }

    override fun onCreate() {
        super.onCreate()
        // The request manager is fetched here because stopExercise uses it when no callback is
        // registered.
        mRequestManager = SHPApplication.getInstance().requestManager
        initNotification()
    }

    override fun onDestroy() {
        mTimeHandler.removeCallbacksAndMessages(null)
        stopLocation()
        stopForeground(true)
        // The receiver exists only after getService, so it is unregistered only when it was
        // registered.
        if (mExerciseControlReceiver != null) unregisterReceiver(mExerciseControlReceiver)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        SHPApplication.getInstance().mRealtimeExerciseService = this@RealtimeExerciseService
        // START_STICKY asks the system to recreate the service if it is killed; the stop paths set
        // the global reference back to null.
        return START_STICKY
    }

    // Relays exercise events from the wearable manager to the registered callback.
    val exerciseInfoListener: ExerciseCallback by lazy {
        // The same lazily created object is given to the wearable manager and called by the local
        // fallback, so both paths reach the registered callback the same way.
        object : ExerciseCallback() {
            override fun startExercise(result: Boolean) {
                println(javaClass.simpleName + " :: startExercise ==> result:$result")
                // This result decides whether later commands go to the wearable manager or the
                // local fallback.
                this@RealtimeExerciseService.isRealtimeExercise = result
                if (mExerciseCallback != null) mExerciseCallback!!.startExercise(result)
            }

            override fun startExerciseFromWear() {
                if (mExerciseCallback != null) mExerciseCallback!!.startExerciseFromWear()
            }

            override fun readyExercise(state: Int) {
                if (mExerciseCallback != null) mExerciseCallback!!.readyExercise(state)
            }

            override fun pauseExercise(result: Boolean) {
                if (mExerciseCallback != null) mExerciseCallback!!.pauseExercise(result)
            }

            override fun resumeExercise(result: Boolean) {
                if (mExerciseCallback != null) mExerciseCallback!!.resumeExercise(result)
            }

            /**
             * It halts timing first and keeps the model for a possible resend after a token
             * refresh. With a callback registered, the callback owns saving. Without one, a
             * non-null model is posted to the server, while a null model stops the service at
             * once. In every case it then detaches from the wearable manager.
             */
            override fun stopExercise(activityExerciseSaveModel: ActivityExerciseSaveModel?) {
                setStopAndCancelExercise()
                exerciseSaveModel = activityExerciseSaveModel

                if (mExerciseCallback != null) mExerciseCallback!!.stopExercise(
                    activityExerciseSaveModel
                )
                else {
                    //일단 서버로 데이터 전송 시도.
                    if (activityExerciseSaveModel != null) {
                        if (mRequestManager != null) {
                            mRequestManager!!.sendRequest(
                                applicationContext,
                                activityExerciseSaveModel,
                                saveExerciseListener
                            )
                        }
                    } else {
                        this@RealtimeExerciseService.stopSelf()
                        SHPApplication.getInstance().mRealtimeExerciseService = null
                    }
                }
                removeExerciseCallbackListener()
            }

            /**
             * It does not halt timing itself; setExerciseCommand calls setStopAndCancelExercise
             * for a cancel before sending the command.
             */
            override fun cancelExercise(result: Boolean) {
                if (mExerciseCallback != null) mExerciseCallback!!.cancelExercise(result)
                removeExerciseCallbackListener()
            }

            override fun onExerciseDataUpdate(
                deviceType: Int,
                realtimeExerciseData: RealtimeExerciseData
            ) {
                if (mExerciseCallback != null) mExerciseCallback!!.onExerciseDataUpdate(
                    deviceType,
                    realtimeExerciseData
                )
            }
        }
    }

    /**
     * Exposes the same map object through the read-only Map type; nothing is copied.
     */
    val pauseMapList: Map<Long, Map<String, Long>>
        get() = pauseMap

    /**
     * Result of saving the finished exercise on the server.
     * On success the service stops (or resends after a token refresh);
     * on failure isSendServer is set.
     */
    private val saveExerciseListener: IHTTPListener =
        object : IHTTPListener() {

            override fun <RQ, RS> onSuccess(
                request: IBaseRequest<RQ, RS>?,
                result: Any?,
                refreshToken: Boolean
            ) {
                // After a token refresh, the stored save model is sent again with this same
                // listener, so the final result still arrives here.
                if (refreshToken) {
                    val saveModel = exerciseSaveModel
                    if (saveModel != null) {
                        mRequestManager!!.sendRequest(
                            applicationContext,
                            saveModel,
                            this
                        )
                    }
                } else {
                    this@RealtimeExerciseService.stopSelf()
                    SHPApplication.getInstance().mRealtimeExerciseService = null
                }
            }

            override fun <RQ, RS> onFail(
                request: IBaseRequest<RQ, RS>?,
                code: String?,
                msg: String?,
                result: Any?
            ) {
                // The service stays alive after a failure; the next stop request goes straight to
                // stopExercise(null) and ends it.
                isSendServer = true
            }
        }

    /**
     * Each message schedules the next one 1000 ms later before doing any work, so the tick runs
     * until removeCallbacksAndMessages(null) clears it. The hasMessages(0) checks in start and
     * resume keep a single chain running.
     */
    @SuppressLint("HandlerLeak")
    inner class TimeHandler(act: RealtimeExerciseService) :
        Handler(Looper.getMainLooper()) {
        private val ref = WeakReference(act)

        override fun handleMessage(msg: Message) {
            val act = ref.get()
            if (act != null) {
                act.mTimeHandler.sendEmptyMessageDelayed(0, 1000)
                // The next tick is already scheduled, so before a start the tick keeps running but
                // does nothing.
                if (this@RealtimeExerciseService.mStartDateTime == 0L) return
                // Elapsed seconds = (now − start − total paused) / 1000, truncated; for example,
                // (100,500 − 0 − 30,000) / 1000 gives 70.
                this@RealtimeExerciseService.mExerciseTime =
                    ((System.currentTimeMillis() - this@RealtimeExerciseService.mStartDateTime - this@RealtimeExerciseService.mPauseTotalDateTime) / 1000).toInt()
                if (this@RealtimeExerciseService.mExerciseTime < 0) this@RealtimeExerciseService.mExerciseTime =
                    0
                this@RealtimeExerciseService.startTime = String.format(
                    AppUtil.getLocale(),
                    "%02d:%02d:%02d",
                    this@RealtimeExerciseService.mExerciseTime / 3600,
                    this@RealtimeExerciseService.mExerciseTime % 3600 / 60,
                    this@RealtimeExerciseService.mExerciseTime % 3600 % 60
                )

                // Calories are recalculated every 10 seconds while the band is not driving the exercise.
                val wearableManager =
                    SHPApplication.getInstance().mWearableManager
                if (!wearableManager.isWearableUser() || !isRealtimeExercise) {
                    // Runs on every tick whose elapsed seconds are a positive multiple of 10, but
                    // only while a callback is registered. Minutes are passed as a fraction: 90
                    // seconds gives 1.5.
                    if (this@RealtimeExerciseService.mExerciseTime > 0 && this@RealtimeExerciseService.mExerciseTime % 10 == 0
                        && this@RealtimeExerciseService.mExerciseCallback != null
                    ) {
                        val calories = ExerciseUtil.getExercisingCalorie(
                            applicationContext,
                            exerciseInfoModel!!,
                            false,
                            0,
                            this@RealtimeExerciseService.mExerciseTime / 60.0
                        )
                        //wearable 사용자이지만 연결이 안된 경우 → 백그라운드 timer 로 계산한 칼로리 데이터 포함하여 업데이트
                        if (!wearableManager.isConnected()) mRealtimeExerciseData.calories =
                            calories //wearable 사용자의 경우 BACKGROUND TIMER 계산 칼로리 제외

                        if (mExerciseCallback != null) {
                            // The data goes out with device type 1000, so the callback can tell
                            // these tick-driven updates apart from the 0 used by
                            // setBandExerciseInfo.
                            mExerciseCallback!!.onExerciseDataUpdate(
                                1000,
                                mRealtimeExerciseData
                            )
                        }
                    }
                }
                // Time, lock-screen and notification updates go out only while started or resumed;
                // a pause also stops the tick itself.
                if (this@RealtimeExerciseService.playType == "play_type_start" || this@RealtimeExerciseService.playType == "play_type_resume") {
                    if (mExerciseCallback != null) mExerciseCallback!!.onTimeUpdate(
                        startTime,
                        mExerciseTime
                    )

                    //Lock 상태인 경우.
                    if (onLockModeCallback != null) {
                        // The lock-mode callback registered by setLockModeCallback receives the
                        // shared data object every second while it stays set.
                        onLockModeCallback!!.let {
                            it.invoke(mRealtimeExerciseData)
                        }
                    }
                    //Notification 에 업데이트
                    mExerciseControlReceiver?.run {
                        // The notification shows whole seconds and calories truncated to an
                        // integer.
                        updateNotification(
                            applicationContext,
                            mExerciseTime,
                            this@RealtimeExerciseService.mRealtimeExerciseData.calories.toInt()
                        )
                    }
                    // Re-posting the foreground notification every second keeps the shown time and
                    // calories current; this line needs the receiver registered by getService.
                    startForeground(900, mExerciseControlReceiver!!.notification)
                }
            }
        }
    }
}
