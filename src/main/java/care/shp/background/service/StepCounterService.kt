/*
 * Runs a foreground service that listens to the device's step counter sensor, records each valid
 * reading and also runs a periodic background check. The lifecycle callbacks onCreate,
 * onStartCommand and onTaskRemoved all call initService. initService stops the service when no
 * access token is stored; otherwise it registers the service with the application, creates a
 * handler thread, the power and Wi-Fi locks and the sensor listener, and starts the timer. Sensor
 * callbacks copy the event values and post them to the handler thread, where onStepCountChanged
 * builds a StepCounterModel, writes valid readings to the wear database and refreshes the
 * notification. Every five minutes the timer handles a date change, retries the wearable
 * connection, restarts the notification listener and syncs Health Connect steps. onDestroy stops
 * the sensor, timer and handler thread in that order before disconnecting the wearable.
 */
package care.shp.background.service

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager

import care.shp.SHPApplication
import care.shp.background.HealthConnectUtil
import care.shp.background.receiver.BootReceiver
import care.shp.background.receiver.SHPNotificationListener
import care.shp.background.wearable.WearableManager
import care.shp.background.worker.BackgroundManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.StepCounterModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.menu.fragment.band.BandSettingNotifyFragment

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

class StepCounterService : LifecycleService(), SensorEventListener {
    /**
     * Returned from onBind, so a client in the same process can cast it to LocalBinder and reach
     * this instance directly.
     */
    private val mBinder: IBinder = LocalBinder()

    /**
     * LocalBinder is a class that extends Binder and provides a method to get the service instance
     */
    inner class LocalBinder : Binder() {
        fun getService(): StepCounterService = this@StepCounterService
    }

    /**
     * Called on every timer tick, so a wearable user whose device is not connected gets a fresh
     * backgroundConnect attempt each period.
     */
    private fun checkWearableConnection() {
        with(SHPApplication.instance.mWearableManager) {
            if (isWearableUser() && !isConnected()) {
                // Background Check wearable Connect
                backgroundConnect()
            }
        }
    }

    private fun initService() {
        try {
            // initService can run several times per service instance, from onCreate,
            // onStartCommand and onTaskRemoved. The handler and timer are guarded by null checks,
            // but the other steps repeat. Returning right after stopSelf leaves no sensor, timer
            // or lock set up.
            if (StringUtil.isEmpty(PreferencesUtil.getAccessToken(applicationContext))) {
                // no logged-in user: nothing to measure
                stopSelf()
                return
            }
            val mApp = SHPApplication.instance
            // Publishes the running instance on the application object so other code can reach it.
            mApp.stepCounterService = this
            setForegroundNotification(false)
            // Cancels every WorkManager job of the app, not only jobs started by this service.
            WorkManager.getInstance(applicationContext).cancelAllWork()

            // dedicated thread for handling step sensor events
            if (mHandler == null) {
                val thread = HandlerThread("StepCounterServiceThread")
                thread.start()
                mHandler = Handler(thread.looper)
            }
            run {
                wifiManager =
                    applicationContext.getSystemService(WIFI_SERVICE) as WifiManager?
                if (wifiManager != null) {
                    wifiLock =
                        wifiManager!!.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SHP:WifiManagerWakeLock")
                    // With reference counting, each acquire must be matched by a release;
                    // powerAcquire checks isHeld first, so the count never goes above one from
                    // this class.
                    wifiLock!!.setReferenceCounted(true)
                }
                mPowerManager = applicationContext.getSystemService(POWER_SERVICE) as PowerManager?
                if (mPowerManager != null) mWakeLock =
                    mPowerManager!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SHP:PowerManagerWakeLock")
            }
            // Must be set before registerStepCounterSensor, which does nothing while the manager
            // is null.
            mSensorManager = applicationContext.getSystemService(SENSOR_SERVICE) as SensorManager?
            requestManager = mApp.requestManager
            registerStepCounterSensor()
            // The timer fires its first task immediately (delay 0), then every LOOP_TIMER_PERIOD.
            sendToServerForDailySaveAPI()
            BackgroundManager.resistServiceCheckAlarm(applicationContext)
        }catch (e: Exception) {
            val date = DateUtil.format(Date(), "yyMMdd HHmmss")
            val debugTag = StepCounterService::class.java.simpleName + " :: onCreate ==> time$date\n" + e.message
            DeLog.logCrash(debugTag)
        }
    }

    /**
     * Called on the handler thread with the sensor's cumulative [stepCount], the event time [timeMillis] and its [accuracy].
     */
    private fun onStepCountChanged(stepCount: Int, timeMillis: Long, accuracy: Int) {
        try {
            val mApp = SHPApplication.instance
            val stepCountModel = StepCounterModel(applicationContext, stepCount, timeMillis, accuracy)
            // Readings that fail validation are dropped entirely: no database write, no wearable
            // callback and no change to mLastUpdateTimeHour.
            if (stepCountModel.validation()) {
                // Formatting to year, month, day and hour digits makes the key equal for any two
                // events in the same clock hour and larger for each later hour.
                val currentUpdateTimeHour = DateUtil.format(Date(timeMillis), "yyyyMMddHH").toLong()
                Log.d(this@StepCounterService::class.java.name, "UpdateHourChecker ==> mLastUpdateTimeHour:$mLastUpdateTimeHour, currentUpdateHour:$currentUpdateTimeHour")
                // The flag is true when the previous recorded event fell in the same clock hour;
                // since mLastUpdateTimeHour starts at 0, the first valid event after start always
                // passes false.
                stepCountModel.mBandRawDataModel?.let { remaining ->
                    mApp.db.wear.setMobileStepCountData(remaining, (mLastUpdateTimeHour == currentUpdateTimeHour))
                }
                mLastUpdateTimeHour = currentUpdateTimeHour

                // if wearable is connected, do not provide
                if (!mApp.mWearableManager.isConnected()) {
                    mApp.mWearableManager.onUpdateStepCount?.invoke(stepCountModel.mStepCount.toLong())
                }
            }
        }catch (e: Exception) {
            DeLog.logCrash(e.stackTraceToString())
        }
        // Runs after the try block, so the notification is refreshed even when the reading was
        // invalid or an exception was caught.
        if (!SHPApplication.instance.mWearableManager.isConnected()) {
            setForegroundNotification(false)
        }
    }

    /**
     * Acquires power lock and wifi lock
     */
    private fun powerAcquire() {
        try {
            if (mPowerManager == null)
                return
            // Locks are taken only while the screen is off. The 600000 ms (10 minute) wake lock
            // timeout spans two 5-minute timer periods, so the lock releases itself if
            // powerRelease is never reached.
            if (!mPowerManager!!.isInteractive) { // off(sleep) state
                if (mWakeLock != null && !mWakeLock!!.isHeld) mWakeLock!!.acquire(600000L)
                if (wifiManager != null && !wifiLock!!.isHeld) wifiLock!!.acquire()
            }
        } catch (e: OutOfMemoryError) {
            powerRelease()
        } catch (e: Exception) {
            powerRelease()
        }
    }

    /**
     * Releases power and wifi locks
     */
    private fun powerRelease() {
        // Every error here is swallowed, so a failed release never reaches the timer thread.
        try {
            if (wifiManager != null && wifiLock != null) {
                if (wifiLock!!.isHeld) {
                    wifiLock!!.release()
                }
            }
            if (mPowerManager != null && mWakeLock != null) {
                if (mWakeLock!!.isHeld) {
                    mWakeLock!!.release()
                }
            }
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
        }
    }

    /**
     * Starts a timer that runs every [LOOP_TIMER_PERIOD] milliseconds: checks for a date change,
     * the wearable connection and the notification listener, and syncs Health Connect step data.
     */
    private fun sendToServerForDailySaveAPI() {
        // The null guard keeps a single timer across repeated initService calls. The task runs on
        // the Timer's own non-daemon thread, not on the main or handler thread.
        if (sendToServerTimer == null) {
            sendToServerTimer = Timer(false)
            sendToServerTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    DeLog.d(javaClass.name,"sendToServerTimer convert to kotlin test")
                    Looper.getMainLooper()
                    powerAcquire()
                    SHPApplication.instance.let {
                        var savedDate = PreferencesUtil.getSavedDate(applicationContext)
                        val todayDate = DateUtil.getTodayDate()
                        // Dates are compared as integers. A stored date earlier than today is
                        // handed to BootReceiver as a date change; otherwise the stored value is
                        // written back unchanged.
                        if (savedDate.toInt() < todayDate.toInt()) {
                            // Date Change Event
                            BootReceiver.setDateChanged(applicationContext)
                        } else {
                            PreferencesUtil.setSaveToday(this@StepCounterService, savedDate)
                        }
                        checkWearableConnection()

                        var logMessage : String = javaClass.simpleName +
                                " :: lifecycle check ==> timerTask:" + this
                        println(logMessage)
                        // Restarts the notification listener only when notification reading is
                        // allowed and the listener is not already running.
                        if (BandSettingNotifyFragment.hasNotificationRead(this@StepCounterService) && !AppUtil.isServiceRunning(this@StepCounterService, SHPNotificationListener::class.java)) {
                            startService(Intent(this@StepCounterService, SHPNotificationListener::class.java))
                        }

                        // Locks are released before the Health Connect sync, so the sync runs
                        // without them.
                        powerRelease()

                        if (PreferencesUtil.isSamsungHealthDataEnabled(this@StepCounterService)) {
                            val healthConnectUtil = HealthConnectUtil.instance
                            if (healthConnectUtil.initialize(applicationContext)) {
                                // Launched in lifecycleScope, so a sync still running is cancelled
                                // when the service is destroyed.
                                healthConnectUtil.syncWeeklyStepCount(lifecycleScope)
                            }
                        }
                    }
                }
            }, 0, LOOP_TIMER_PERIOD)
        }
    }

    /*
    * Stop the Timer object if it is not null
     */
    private fun stopSendToServerTimer() {
        // cancel stops future runs and purge drops the cancelled task; clearing the field lets
        // sendToServerForDailySaveAPI create a new timer later.
        sendToServerTimer?.let {
            it.cancel()
            it.purge()
            sendToServerTimer = null
        }
    }

    /**
     * Registers a listener for the step counter sensor.
     */
    fun registerStepCounterSensor() {
        if (!AppUtil.isSensorSupported(applicationContext)) return
        if (!isRegisteredSensor) {
            mSensorManager?.let {
                val stepCounterSensor = it.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
                // Unregistering first keeps repeated calls from leaving this listener registered
                // twice.
                it.unregisterListener(this)
                it.registerListener(this, stepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST)
            }
            DeLog.d(StepCounterService::class.java.name,":: registerStepCounterSensor")
        }
    }

    /**
     * Serialises step processing on one background thread; it is null before initService and after
     * onDestroy, and posts are skipped while it is null.
     */
    private var mHandler: Handler? = null

    /**
     * Shows the step counter notification and sets the service as the foreground, if the service is running.
     */
    private fun setForegroundNotification(isMidnight: Boolean) {
        // startForeground always uses id 999, so each call replaces the same notification instead
        // of adding one.
        lifecycleScope.launch {
            try {
                if (AppUtil.isServiceRunning(this@StepCounterService, StepCounterService::class.java)) {
                    val notification = NotificationUtil.getStepCounterNotification(this@StepCounterService, isMidnight)
                    if (notification != null) startForeground(999, notification.build())
                }
            }catch(_: Exception) {
                // Any failure here resets isRegisteredSensor to false.
                isRegisteredSensor = false
            }
        }
    }

    private fun stopStepCounterService() {
        mSensorManager?.unregisterListener(this)
        // Removes the foreground notification along with the sensor listener.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    fun updateForegroundNotification(isMidnight: Boolean) {
        // Hops onto the handler thread, which then launches the coroutine in lifecycleScope; it
        // does nothing once the handler is cleared.
        mHandler?.post { setForegroundNotification(isMidnight) }
    }
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        return super.bindService(service, conn, flags)
    }
    /**
     * Accuracy changes are ignored here; each step event carries its own accuracy instead.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return mBinder
    }
    override fun onCreate() {
        super.onCreate()
        initService()
    }

    override fun onDestroy() {
        // The sensor is stopped first so no new work is posted, and quitSafely still lets messages
        // already queued before it finish.
        stopStepCounterService()
        stopSendToServerTimer()
        mHandler?.looper?.quitSafely()
        mHandler = null
        stopForeground(true)
        SHPApplication.instance.mWearableManager.disconnect()
        var logMessage : String = StepCounterService::class.java.simpleName + " :: onDestroy()"
        println(logMessage)
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // values[0] holds the cumulative step count since boot as a float, and timestamp is in
        // nanoseconds; both are copied out before posting because the framework may reuse event
        // objects.
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            val eventTimestamp = event.timestamp
            val eventSteps = event.values[0]
            val eventAccuracy = event.accuracy
            mHandler?.post {
                // For example, a timestamp of 5,000,000,000 ns becomes 5000 ms before
                // DateUtil.getMillisecondFromBoot converts it into the time passed on.
                val timeMillis = TimeUnit.NANOSECONDS.toMillis(eventTimestamp)
                val currentTime = DateUtil.getMillisecondFromBoot(timeMillis)
                onStepCountChanged(eventSteps.toInt(), currentTime, eventAccuracy)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // the device must have a step counter sensor
        super.onStartCommand(intent, flags, startId)
        try {
            if(!AppUtil.isSensorSupported(this)) {
                // Without a step sensor the system is told not to recreate the service; otherwise
                // START_STICKY is returned even when initService threw.
                return START_NOT_STICKY
            }
            initService()
        } catch (e: Exception) {
            val date = DateUtil.format(Date(), "yyMMdd HHmmss")
            val debugTag = StepCounterService::class.java.simpleName + " :: onStartCommand ==> time$date\n" + e.message
            DeLog.logCrash(debugTag)
        }
        return START_STICKY
    }
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Re-runs setup when the app's task is removed.
        initService()
        DeLog.logCrash(StepCounterService::class.java.simpleName + " :: onTaskRemoved()")
    }
    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }
    /**
     * Created lazily on first access; this instance is separate from
     * SHPApplication.instance.mWearableManager, which the rest of this class uses.
     */
    private var _wearableManager: WearableManager? = null
    fun getMWearableManager(): WearableManager {
        if (_wearableManager == null)
            _wearableManager = WearableManager(applicationContext)
        return _wearableManager!!
    }
    fun setMWearableManager(value: WearableManager) {
        _wearableManager = value
    }
    private var mSensorManager: SensorManager? = null
    private var mWakeLock: PowerManager.WakeLock? = null

    /**
     * Power Manager for managing the power state of the device.
     */
    private var mPowerManager: PowerManager? = null

    /**
     * Wi-Fi Manager for managing Wi-Fi connections.
     */
    private var wifiManager: WifiManager? = null

    /**
     * Wi-Fi Lock that keeps Wi-Fi active while held.
     */
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Timer object used for the periodic background checks.
     */
    private var sendToServerTimer: Timer? = null

    /**
     * Boolean variable indicating whether the sensor is registered or not.
     */
    private var isRegisteredSensor = false

    /**
     * API Request Manager for sending requests to the server.
     */
    private lateinit var requestManager: RequestManager

    /**
     * Stores the last update time in hours.
     */
    private var mLastUpdateTimeHour: Long = 0

    companion object {
        /**
         * Tag used for logging.
         */
        const val TAG : String = "StepCounterService"

        /**
         * 300000 ms, that is 5 minutes between timer runs.
         */
        const val LOOP_TIMER_PERIOD = 300000L
    }

}
