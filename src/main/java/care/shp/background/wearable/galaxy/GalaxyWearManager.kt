/*
 * Links the phone app to a paired wearable by sending command Payloads through
 * WearableNetworkManager and routing the replies back to stored callbacks. Every request goes
 * through sendMessageToWear, which adds header fields and, when a timeout callback is given,
 * starts a TimeOutChecker timer keyed by the command name. The matching on… handlers stop that
 * timer and complete the pending callback. Exercise replies all pass through onResponseExercise,
 * which reports to mExerciseServiceCallback on the main thread, and for stop or split-data replies
 * also saves the workout and acknowledges it to the watch. isConnected, isRealtimeExercise and
 * exerciseId are shared state: the exerciseId made at start or awake is sent with every later
 * pause, resume, stop and cancel.
 */
package care.shp.background.wearable.galaxy

import android.content.Context
import android.os.Handler
import android.os.Looper
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.service.RealtimeExerciseService
import care.shp.background.wearable.WearDeviceInfo
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.data.ExerciseDataBuilder
import care.shp.background.wearable.data.WearExerciseDataBuilder
import care.shp.background.wearable.galaxy.model.LocationData
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.ExerciseCallback
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.library.Constants
import care.shp.library.interfaces.WearableStateCallback
import care.shp.library.util.StringUtil
import care.shp.library.wearable.MessageCallback
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.dashboard.activity.teamshp.SocketManager
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.Node
import com.google.gson.Gson
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener
import java.util.Timer
import java.util.concurrent.CancellationException
import kotlin.concurrent.timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GalaxyWearManager(context: Context) : WearableManager(context), WearableStateCallback {
    companion object {
        /**
         * Put into every outgoing message header as "minVersion", next to the server-provided
         * minimum version and force flag.
         */
        const val MIN_APP_VERSION = "321220100"
        /**
         * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
         */
        const val PASSIVE_CHECKER_LOOP_PERIOD = 1000L * 60L * 60L
    }

    /**
     * Created at most once; the null check in startPassiveServiceChecker keeps a second init()
     * from starting a second hourly loop.
     */
    private var passiveCheckTimer: Timer? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * Main.immediate runs launched work at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var messageCallback: MessageCallback? = null

    /**
     * Profile and favourite-list callbacks are kept after use, while the version and exercise-log
     * callbacks are cleared once they fire.
     */
    private var profileUpdateCallback: OnCompleteListener? = null
    private var versionCallback: OnCompleteListener? = null
    private var isStarted = false
    private var isConnected = false
    /**
     * The last capability node set, recorded only by onUpdateCapabilityInfo while not connected.
     */
    private var nodes: Set<Node>? = null
    private var exerciseLogListCallback: OnCompleteListener? = null
    private var favoriteExerciseCallback: OnCompleteListener? = null
    private var mConnectionCheckCallback: ((Int) -> Unit)? = null
    /**
     * Millisecond timestamp set by startExercise or an auto-start awake; it stays 0 until then and
     * is sent as strJson with pause, resume, stop and cancel.
     */
    private var exerciseId = 0L
    /**
     * Follows the realtime service's play type in onExerciseRealtimeData: true on pause, false on
     * start or resume.
     */
    private var isPause = false

    private var iSyncExerciseListener: ExerciseCallback? = null

    /**
     * Runs init() during construction, so the network state callback and the hourly passive check
     * begin as soon as the manager exists.
     */
    init {
        init()
    }

    /**
     * The callback gets a map from capability name to its CapabilityInfo, and it is started from
     * the main-thread scope.
     */
    private fun getNodeList(callback: (Map<String, CapabilityInfo>) -> Unit) {
        scope.launch {
            WearableNetworkManager.getCapabilityList(context, callback)
        }
    }

    /**
     * The state callback is registered before the async init, so state changes during setup
     * already reach onStateChanged.
     */
    private fun initializeWearableNetworkManager(call: (() -> Unit)? = null) {
        WearableNetworkManager.setStateCallback(this)
        // A separate IO scope is used, so this init is not tied to the lifetime of the class's own
        // scope.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Any failure other than cancellation is logged and call still runs; on
                // cancellation call runs and the exception is rethrown so the coroutine ends as
                // cancelled.
                WearableNetworkManager.init(context, "wear_capability", "/wear_capability_path")
            } catch (e: CancellationException) {
                call?.invoke()
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Reached after a successful init or a logged non-cancellation failure, so the caller
            // is notified either way.
            call?.invoke()
        }
    }

    /**
     * Set to true each time a delayed response is handled below.
     */
    private var isExerciseResponse = false
    /**
     * Stops the command's timer, then after delay milliseconds (500 by default) on the main looper
     * reports the outcome per command. For example, a "pause_exercise" reply with result true
     * calls pauseExercise(true) on the service callback.
     */
    private fun onResponseExercise(payload: Payload, result: Boolean, delay: Long = 500) {
        // Stopping first keeps a late timeout from firing after a reply or failure has already
        // been handled.
        TimeOutChecker.getInstance().stopTimer(payload.command)
        DeLog.logWearable(Gson().toJson(payload))
        println("${GalaxyWearManager::class.java.simpleName} :: onResponseExercise ==> payload.command:${payload.command}, ${"result"}:${result}")

        Handler(Looper.getMainLooper()).postDelayed({
            isExerciseResponse = true
            // only stop and split-data responses go on to the exercise sync below
            when (payload.command) {
                "start_exercise" -> {
                    mExerciseServiceCallback?.startExercise(result)
                    return@postDelayed
                }
                "resume_exercise" -> {
                    mExerciseServiceCallback?.resumeExercise(result)
                    return@postDelayed
                }
                "pause_exercise" -> {
                    mExerciseServiceCallback?.pauseExercise(result)
                    return@postDelayed
                }
                "ready_exercise" -> {
                    // This code is passed to readyExercise unchanged. Otherwise payload.result
                    // picks the value: true gives 2 and false gives 3.
                    if (payload.code == 42001) {
                        mExerciseServiceCallback?.readyExercise(payload.code)
                        return@postDelayed
                    }
                    if (payload.result) {
                        mExerciseServiceCallback?.readyExercise(2)
                    } else {
                        mExerciseServiceCallback?.readyExercise(3)
                    }
                    return@postDelayed
                }
                "stop_exercise" -> {
                }
                "start_exercise_from_wear" -> {
                    mExerciseServiceCallback?.startExerciseFromWear()
                    return@postDelayed
                }

                "cancel_exercise" -> {
                    mExerciseServiceCallback?.cancelExercise(result)
                    isRealtimeExercise = false
                    return@postDelayed
                }

                "sync_exercise_split_data" -> {}
                else -> return@postDelayed
            }
            TimeOutChecker.getInstance().stopTimer(payload.command)

            // A realtime session with a live service callback gets its save model built and then
            // handed to stopExercise after the sync acknowledgement. Any other case goes through
            // the background sync path.
            if (isRealtimeExercise) {
                if (mExerciseServiceCallback != null) {
                    WearExerciseDataBuilder.getActivityExerciseSaveModel(context, payload)
                    { response, i, startDateTime ->
                        responseSyncExercise(startDateTime)
                        mExerciseServiceCallback?.stopExercise(response)
                    }
                    println("${GalaxyWearManager::class.java.simpleName} :: Stop Exercise ==> exercise callback:$mExerciseServiceCallback")
                } else {
                    onBackgroundSyncExercise(payload)
                }
            } else {
                onBackgroundSyncExercise(payload)
            }
            // Reset after every stop or split-data reply, so the next session must set realtime
            // mode again.
            isRealtimeExercise = false
            remoteExrMode = false
        }, delay)
    }

    /**
     * kotlin.concurrent.timer fires at once (initialDelay 0) and then hourly on its own thread,
     * sending passive_service_check without a connection check.
     */
    private fun startPassiveServiceChecker() {
        println("${GalaxyWearManager::class.java.simpleName} :: startPassiveServiceChecker")
        if (passiveCheckTimer == null) {
            passiveCheckTimer = timer(initialDelay = 0, period = PASSIVE_CHECKER_LOOP_PERIOD) {
                sendMessageToWear(Payload(
                        Constants.Wearable.REQUEST_ACTION,
                        "passive_service_check"), false)
            }
        }
    }

    /**
     * The profile is attached as JSON only when one is stored, so the request can go out with no
     * body. A send failure or a 10-second timeout reports 1 to the callback.
     */
    private fun updateProfile(callback: OnCompleteListener) {
        profileUpdateCallback = callback
        val payload = Payload(Constants.Wearable.REQUEST_PROFILE,
                "set_profile")
        CommonUtil.getProfile(context)?.profile?.let {
            payload.strJson = Gson().toJson(it)
        }

        sendMessageToWear(payload, false,
                { isSuccess, _, _ -> if (!isSuccess) onUpdateProfileCallback(1, payload.command) },
                { onUpdateProfileCallback(1, payload.command) },
                10000)
    }

    /**
     * An exercise named "SHP@home" or marked auto-start switches to realtime mode with a new
     * exerciseId before the device is woken.
     */
    override fun awake(exerciseInfoModel: ExerciseListItemModel?, callback: ((Int) -> Unit)?) {
        super.awake(exerciseInfoModel, callback)

        if (exerciseInfoModel?.exrcsNm == "SHP@home" || (exerciseInfoModel?.isAutoStart == true)) {
            isRealtimeExercise = true
            exerciseId = System.currentTimeMillis()
        }

        // The whole exercise model is serialized, so a null model is sent as Gson's null JSON.
        val payload = Payload(Constants.Wearable.REQUEST_ACTION, "awake_device")
        payload.strJson = Gson().toJson(exerciseInfoModel)

        // "awake_device" is not matched in onResponseExercise, so a send failure stops its
        // timer there and, like a timeout, reports 3 to the caller.
        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) {
                        onResponseExercise(payload, isSuccess)
                        callback?.invoke(3)
                    }
                },
                onTimeoutCallback = {
                    callback?.invoke(3)
                })

        println("${GalaxyWearManager::class.java.simpleName} :: awake ==> ${Gson().toJson(exerciseInfoModel)}")
    }

    /**
     * Reconnects to the device saved in preferences, using connect's default band callback.
     */
    override fun backgroundConnect() {
        connect(mDeviceInfoAtPreference)
        println("${GalaxyWearManager::class.java.simpleName} :: backgroundConnect ==> deviceName:${mDeviceInfoAtPreference.name}, node:${mDeviceInfoAtPreference.mac}")
    }

    /**
     * No timeout callback is passed, so no timer is started. Both success and failure of the send
     * go straight to onResponseExercise, which then reports the cancel result.
     */
    override fun cancelExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "cancel_exercise")
        payload.strJson = "$exerciseId"
        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    onResponseExercise(payload, isSuccess)
                })
    }

    /**
     * When already disconnected, this reports 0 right away without messaging. Otherwise a send
     * failure or a 3-second timeout reports 3, and any other state arrives through
     * onUpdateConnectionState.
     */
    override fun checkConnectState(callback: (Int) -> Unit) {
        mConnectionCheckCallback = callback
        val payload = Payload(Constants.Wearable.REQUEST_ACTION, "connection_state")

        if (isConnected) {
            sendMessageToWear(payload, false,
                    { isSuccess, _, _ -> if (!isSuccess) onUpdateConnectionState(3, payload.command) },
                    { onUpdateConnectionState(3, payload.command) },
                    3000)
        } else {
            onUpdateConnectionState(0, payload.command)
        }
    }

    override fun connect(deviceInfo: WearDeviceInfo, bandConnectionCallback: IBandStateUpdateListener?) {
        // State 1 is reported before any check. An empty device name ends the call with state 5.
        mBandConnectionStateCallback?.onStateUpdate(1)
        if (deviceInfo.name.isEmpty()) {
            mBandConnectionStateCallback?.onStateUpdate(5)
            return
        }

        nodes?.let { nodes ->
            for (n in nodes) {
                if (deviceInfo.mac == n.id) {
                    break
                }
            }
        }

        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [${mDeviceInfoAtPreference.name}]")
        DeLog.band("<<< [Request] <<< [connect]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

        // The profile and favourites are pushed only when the saved band id differs from this
        // device. The chain is profile result 0, then favourites result 0, then
        // requestSetWearable(true) and state 2. A non-zero result at either step reports 133.
        if (PreferencesUtil.getBandMacAddress(context) != deviceInfo.mac)
            updateProfile { i, any ->
                if(i == 0) {

                    isConnected = true
                    setDeviceInfo(deviceInfo)

                    setFavoriteExerciseList(PreferencesUtil.getFavoriteExercises(context, ExerciseUtil.getDefaultWatchFavoriteExercises()))
                    { i, any ->
                        if (i == 0) {
                            isConnected = true
                            setDeviceInfo(deviceInfo)

                            requestSetWearable(true)
                            mBandConnectionStateCallback?.onStateUpdate(2, true)
                        } else {
                            mBandConnectionStateCallback?.onStateUpdate(133)
                        }
                        println("${this::class.java.simpleName} :: getFavoriteExerciseList callback ==> i:${i}, any:$any")
                    }

                } else {
                    mBandConnectionStateCallback?.onStateUpdate(133)
                }
                println("${this::class.java.simpleName} :: updateProfile callback ==> i:${i}, any:$any")
            }
        // Runs right away in both branches, without waiting for the profile/favourites chain above
        // to finish.
        super.connect(deviceInfo, bandConnectionCallback)
    }

    /**
     * With clear, "disconnect" is sent before the saved device is removed, since sending with a
     * connection check needs the stored device name. The favourite list is wiped in every case.
     */
    override fun disconnect(clear: Boolean, isCallback: Boolean) {
        super.disconnect(clear, isCallback)
        isConnected = false
        if (clear) {
            sendMessageToWear(Payload(Constants.Wearable.REQUEST_ACTION, "disconnect"))
            setPreference(null)
            clear()
            requestSetWearable(false)
        }
        PreferencesUtil.setFavoriteExercises(context, null)
        if (isCallback) {
            mBandConnectionStateCallback?.onStateUpdate(0, true)
        }

        SHPApplication.getInstance().stepCounterService?.updateForegroundNotification(false)
    }

    /**
     * The callback is completed once by onExerciseListCallback and then cleared. No timeout is
     * started, so it waits until a reply arrives.
     */
    fun getExerciseLogList(callback: OnCompleteListener?) {
        exerciseLogListCallback = callback

        sendMessageToWear(Payload(Constants.Wearable.REQUEST_DATA, "get_exercise_log_list"), false)
    }

    /**
     * Reads the last heart rate stored for the "C03199" model code, the same code given to scanned
     * devices, and returns 0 when none is stored.
     */
    override fun getHeartRateValue(): Int {
        return SHPApplication.getInstance().db.wear.getLastHeartRate("C03199")?.value ?: 0
    }

    override fun getName(): String {
        return StringUtil.defString(PreferencesUtil.getDeviceName(context), context.getString(R.string.home_screen_btn_wearable_disconnected))
    }

    fun getVersion(callback: OnCompleteListener?) {
        versionCallback = callback
        sendMessageToWear(Payload(Constants.Wearable.REQUEST_DATA, "get_version"), false)
    }

    override fun init() {
        super.init()
        initializeWearableNetworkManager()
        startPassiveServiceChecker()
    }

    override fun isConnected(): Boolean {
        println("${GalaxyWearManager::class.java.simpleName} :: isConnected:$isConnected")
        return isConnected
    }

    /**
     * Any saved device name counts as a wearable user, whether or not it is connected now.
     */
    override fun isWearableUser(): Boolean {
        return PreferencesUtil.getDeviceName(context).isNotEmpty()
    }

    /**
     * A save type below 2 acknowledges the sync with its start time. In remote mode the first
     * saved record's start time is acknowledged too, so both acks can be sent. Otherwise the
     * request goes to the superclass sync with the service callback.
     */
    fun onBackgroundSyncExercise(payload: Payload) {
        println("onBackgroundSyncExercise : data ==> ${Gson().toJson(payload)}")
        WearExerciseDataBuilder.getActivityExerciseSaveModel(context, payload) { exerciseRequest, type, startDateTime ->
            if (type < 2) {
                responseSyncExercise(startDateTime)
            }

            if (remoteExrMode){
                val exerciseSaveList = exerciseRequest?.request?.exerciseSaveList
                if (exerciseSaveList != null && exerciseSaveList.isNotEmpty()) {
                    exerciseSaveList[0].startDateTime?.let { responseSyncExercise(it) }
                }
            } else {
                onBackgroundSyncExercise(exerciseRequest, mExerciseServiceCallback)
            }
        }
    }

    /**
     * One-shot: the callback is cleared after use, so a second reply with no new request is
     * dropped.
     */
    fun onExerciseListCallback(result: Int, data: String) {
        exerciseLogListCallback?.onResult(result, data)
        exerciseLogListCallback = null
    }

    /**
     * A payload with no data is ignored. Distance is divided by 1000 before it is logged and
     * forwarded.
     */
    fun onExerciseRealtimeData(payload: Payload) {
        val data = payload.data ?: return
        val time = data.exerciseTime
        val distance = data.distance / 1000
        val heartRate = data.heartRate
        val calories = data.calories
        val speed = data.speed

        val line = "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ"
        val titleLine = "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ"
        DeLog.band(line)
        DeLog.band("${titleLine}${WearableNetworkManager.nodeName}${titleLine}")
        DeLog.band("<<< [Request] <<< [exerciseRealTimeInfo]")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo exerciseTime] = $time")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo distance] = $distance")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo heartRate] = $heartRate")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo calories] = $calories")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo speed] = $speed")
        DeLog.band(line)

        // In team mode, heart rate and calories are sent over the socket as truncated integers,
        // even when no exercise service is listening.
        if (isTeamSHP) {
            SocketManager.getSocketManager()?.sendData("data", heartRate.toInt(), calories.toInt())
        }

        // Without a service callback, the realtime service and messageCallback are both skipped
        // for this sample.
        if (mExerciseServiceCallback == null) {
            return
        }

        mExerciseServiceCallback?.onDataUpdate(time, calories, distance, heartRate, speed)
        SHPApplication.getInstance().mRealtimeExerciseService?.let {
            when (it.playType) {
                "play_type_resume", "play_type_start" -> {
                    isPause = false
                    // Each start/resume sample carries the heart rate under "HRM" and the phone's
                    // current time under "DATE_MILLISEC", and is passed to setExerciseInfo.
                    val heartRateSample = HashMap<String, Any>()
                    heartRateSample["HRM"] = heartRate.toInt()
                    heartRateSample["DATE_MILLISEC"] = System.currentTimeMillis()
                    it.setExerciseInfo(
                            1,
                            calories,
                            distance, heartRateSample,
                            speed)
                }

                "play_type_pause" -> {
                    isPause = true
                }
            }
        }

        messageCallback?.onMessageReceived(payload)
    }

    /**
     * Stops the command's timer and always passes true as the payload. The stored callback stays
     * set for later calls.
     */
    fun onFavoriteExerciseListCallback(result: Int, command: String) {
        TimeOutChecker.getInstance().stopTimer(command)
        favoriteExerciseCallback?.onResult(result, true)
    }

    /**
     * strJson is parsed as LocationData. Location updates are stopped before the parsed point is
     * stored, and only when the realtime service exists.
     */
    fun onLocation(payload: Payload) {
        val location = Gson().fromJson(payload.strJson, LocationData::class.java)
        SHPApplication.getInstance().mRealtimeExerciseService?.let {
            it.stopLocation()
            it.setLocationInfo(ExerciseDataBuilder.getLocation(location))
            println("${RealtimeExerciseService::class.java.simpleName} :: onLocation ==> data:${payload.strJson}")
        }
    }

    /**
     * Every incoming message goes through onResponseExercise as a success. Commands it does not
     * match return inside the delayed block, and the raw payload is still forwarded.
     */
    fun onMessageReceived(payload: Payload) {
        onResponseExercise(payload, true)
        messageCallback?.onMessageReceived(payload)
    }

    /**
     * Only state 2 counts as connected, and every state is passed on to the band listener.
     */
    override fun onStateChanged(state: Int) {
        isConnected = 2 == state
        println("${GalaxyWearManager::class.java.simpleName} :: onStateChanged ==> state:$state}")

        mBandConnectionStateCallback?.onStateUpdate(state, true)
        SHPApplication.getInstance().stepCounterService?.updateForegroundNotification(false)
    }

    /**
     * Ignored while connected. Only the first node is compared with the saved id, so a match on a
     * later node does not mark the device connected.
     */
    override fun onUpdateCapabilityInfo(capabilityInfo: CapabilityInfo) {
        if (!isConnected) {
            nodes = capabilityInfo.nodes
            capabilityInfo.nodes.firstOrNull()?.let { node ->
                if (node.id == mDeviceInfoAtPreference.mac) {
                    onStateChanged(2)
                    SHPApplication.getInstance().stepCounterService?.updateForegroundNotification(false)
                }
            }
        }
    }

    /**
     * Stops the connection_state timer and passes the state to the stored callback, which is not
     * cleared.
     */
    fun onUpdateConnectionState(state: Int, command: String) {
        TimeOutChecker.getInstance().stopTimer(command)
        mConnectionCheckCallback?.invoke(state)
    }

    /**
     * Stops the set_profile timer. connect() treats result 0 as success and any other value as
     * failure (133).
     */
    fun onUpdateProfileCallback(result: Int, command: String) {
        TimeOutChecker.getInstance().stopTimer(command)
        profileUpdateCallback?.onResult(result, true)
    }

    fun onVersionCallback(result: Int, versionCode: Double) {
        versionCallback?.onResult(result, versionCode)
        versionCallback = null
    }

    /**
     * Outside realtime mode, failure is reported right away through onResponseExercise. A send
     * failure goes the same way, and a timeout reports false directly. Success is expected through
     * the watch's reply in onMessageReceived.
     */
    override fun pauseExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "pause_exercise")
        payload.strJson = "$exerciseId"

        if (!isRealtimeExercise) {
            onResponseExercise(payload, false)
            return
        }

        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) onResponseExercise(payload, false)
                },
                onTimeoutCallback = {
                    mExerciseServiceCallback?.pauseExercise(false)
                })

    }

    /**
     * On a send failure the reply is handled with no delay. The outcome there comes from the
     * outgoing payload's code and result fields, not from isSuccess. A timeout reports 0.
     */
    override fun readyExercise(mode: ExerciseModeState) {
        super.readyExercise(mode)

        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "ready_exercise")
        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) onResponseExercise(payload, isSuccess, 0L)
                },
                onTimeoutCallback = {
                    mExerciseServiceCallback?.readyExercise(0)
                })
    }

    /**
     * An empty node name means there is no watch to reach, so 404 is reported and no connection is
     * tried.
     */
    override fun reconnect(delay: Long, showPairing: Boolean, callback: ((Int) -> Unit)?) {
        super.reconnect(delay, showPairing, callback)
        if (WearableNetworkManager.nodeName.isEmpty()) {
            callback?.invoke(404)
        } else {
            connect(mDeviceInfoAtPreference)
        }
    }

    override fun requestExerciseSync() {
        sendMessageToWear(Payload(Constants.Wearable.REQUEST_DATA, "sync_exercise_data"))
    }

    /**
     * The start time is put in by string template, so a null startTime is sent as the text "null".
     */
    fun responseSyncExercise(startTime: String?) {
        val payload = Payload(Constants.Wearable.REQUEST_DATA, "sync_exercise_data_response")
        payload.strJson = "$startTime"

        sendMessageToWear(payload, false)
    }

    override fun resumeExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "resume_exercise")
        payload.strJson = "$exerciseId"

        if (!isRealtimeExercise) {
            onResponseExercise(payload, false)
            return
        }

        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) onResponseExercise(payload, isSuccess)
                },
                onTimeoutCallback = {
                    mExerciseServiceCallback?.resumeExercise(false)
                })
    }

    /**
     * The superclass send always runs first. Without a saved device name, a connection-checked
     * message goes no further. Age is added only when above 0, so a missing profile leaves it out.
     */
    override fun sendMessageToWear(payload: Payload, connectionCheck: Boolean, onResultCallback: ((isSuccess: Boolean, errorCode: Int, exception: java.lang.Exception?) -> Unit)?, onTimeoutCallback: (() -> Unit)?, timeout: Long) {
        super.sendMessageToWear(payload, connectionCheck, onResultCallback, onTimeoutCallback, timeout)
        if (PreferencesUtil.getDeviceName(context).isEmpty() && connectionCheck) {
            return
        }

        val age = CommonUtil.getProfile(context)?.profile?.age ?: 0
        val dataMap = payload.setDefaultHeader(context)
        if (age > 0) {
            dataMap["age"] = age
        }
        dataMap["minVersion"] = MIN_APP_VERSION
        dataMap["serverMinVersion"] = PreferencesUtil.getServerWearMinVersion(context)
        dataMap["serverIsForceYn"] = PreferencesUtil.getServerWearIsForceYn(context)

        WearableNetworkManager.sendMessage(payload.asDataMap(), onResultCallback)

        // A timer is started only when a timeout callback is given. It is keyed by
        // payload.command, so a later stopTimer with the same command name cancels it.
        onTimeoutCallback?.let {
            TimeOutChecker.getInstance().getTimer(payload.command, timeout) {
                it()
            }.start()
        }
    }

    /**
     * Sent as RESPONSE_DATA with the set as JSON. A send failure or a 10-second timeout reports 1
     * through onFavoriteExerciseListCallback.
     */
    override fun setFavoriteExerciseList(list: Set<String>, callback: OnCompleteListener?) {
        super.setFavoriteExerciseList(list, callback)
        favoriteExerciseCallback = callback

        val payload = Payload(Constants.Wearable.RESPONSE_DATA, "set_favorite_exercise_list")
        payload.strJson = Gson().toJson(list)
        sendMessageToWear(payload,
                false,
                { isSuccess, _, _ -> if (!isSuccess) onFavoriteExerciseListCallback(1, payload.command) },
                { onFavoriteExerciseListCallback(1, payload.command) },
                10000
        )
    }

    fun setMessageCallback(callback: MessageCallback?) {
        messageCallback = callback
    }

    /**
     * Realtime mode and a new exerciseId are set before sending. identifier comes from a separate
     * clock read, so it can differ from exerciseId by a millisecond. A failure or a 3-second
     * timeout reports start as false.
     */
    override fun startExercise() {
        isRealtimeExercise = true
        exerciseId = System.currentTimeMillis()

        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "start_exercise")
        payload.identifier = "${System.currentTimeMillis()}"
        payload.strJson = "$exerciseId"
        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) onResponseExercise(payload, isSuccess)
                },
                onTimeoutCallback = { onResponseExercise(payload, false) }, timeout = 3000)
    }

    /**
     * Sent without a connection check, so it goes out even when no device name is saved.
     */
    fun startPlayStore() {
        sendMessageToWear(Payload(Constants.Wearable.REQUEST_ACTION, "start_play_store"), false)
    }

    /**
     * index counts every node reached. With no callback, `?: continue` walks all nodes without
     * reporting any.
     */
    override fun startScan(model: String, scanCallback: ((isSuccess: Boolean, result: WearDeviceInfo?) -> Unit)?) {
        super.startScan(model, scanCallback)
        getNodeList { nodeList ->
            var index = 0
            nodeList?.let { nodes ->
                for ((name, capabilityInfo) in nodes) {
                    println("scan callback => name:$name")

                    // with a callback only the first node of each capability is reported
                    for (node in capabilityInfo.nodes) {
                        index++
                        scanCallback?.invoke(true, WearDeviceInfo(node.displayName, node.id, "C03199").apply {
                            this.capabilityInfo = capabilityInfo
                        }) ?: continue
                        break
                    }
                }
            }

            // index stays 0 only when no capability has any node, and then a single failure is
            // reported.
            if (index == 0) {
                scanCallback?.invoke(false, null)
            }
        }
    }

    /**
     * Outside realtime mode, the stop runs onResponseExercise right away. Because "stop_exercise"
     * falls through to the sync step, the outgoing payload is handed to onBackgroundSyncExercise.
     * In realtime mode a send failure or the 20-second timeout does the same.
     */
    override fun stopExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "stop_exercise")
        payload.strJson = "$exerciseId"
        payload.isTimeOut = true

        if (!isRealtimeExercise) {
            onResponseExercise(payload, false)
            return
        }

        sendMessageToWear(payload,
                onResultCallback = { isSuccess, _, _ ->
                    if (!isSuccess) onResponseExercise(payload, false)
                },
                onTimeoutCallback = { onResponseExercise(payload, false) }, timeout = 20000)
    }
}
