/*
 * Base class for the app's wearable band handling, and the holder of one process-wide instance of
 * it. getInstance stores the given context in the companion, then returns ManagerHolder.MANAGER,
 * which is either a GalaxyWearManager or an SHPBandManager, chosen by the band version saved in
 * preferences. The device-specific operations are empty here and meant to be overridden. This
 * class itself sends the band register/unregister request and the exercise sync to the server,
 * stores device info in preferences, and forwards connection state and step/heart values to
 * listeners and lambdas that screens set on the shared instance.
 */
package care.shp.background.wearable

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.background.wearable.data.ExerciseDataBuilder
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.ExerciseCallback
import care.shp.interfaces.IBandConnectionListener
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.interfaces.IStepCountListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.network.BaseModel
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.wearable.Payload
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.model.server.PutBandModel
import care.shp.model.server.UnBandModel
import care.shp.server.RequestManager
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener
import com.alronor.wearable.band.sdk.core.item.AlarmItem
import java.util.concurrent.ConcurrentHashMap

open class WearableManager(context: Context) : WearableCallback {

    /**
     * A ConcurrentHashMap, so entries can be written from several threads without outside locking.
     */
    var bandLog: MutableMap<String, Any> = ConcurrentHashMap()
    /**
     * The in-memory device record. setDeviceInfo fills it through copy, and requestSetWearable
     * sends it when registering a band.
     */
    val deviceInfo: WearDeviceInfo = WearDeviceInfo()

    var isRealtimeExercise = false
    var isTeamSHP = false
    var isVod = false
    var remoteExrMode = false

    var context: Context = context
    var requestManager: RequestManager? = SHPApplication.instance.requestManager

    /**
     * Set once in init and null when no BluetoothManager service is returned; checkBluetooth
     * treats null as Bluetooth off.
     */
    var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Called with getHeartRateValue(), and onUpdateStepCount with getStepCountValue(), only from
     * updateUrbanInfoNotification on the UI thread.
     */
    var onUpdateHeartRate: ((heartRateValue: Int) -> Unit)? = null
    var onUpdateStepCount: ((stepCountValue: Long) -> Unit)? = null

    var mBandConnectionStateCallback: IBandStateUpdateListener? = null
    var iBandInfoListener: IStepCountListener? = null
    var mExerciseServiceCallback: ExerciseCallback? = null
    var mAtHomeBandListener: IBandConnectionListener? = null
    /**
     * Used by onBackgroundSyncExercise only when no explicit ExerciseCallback is passed, and only
     * on success.
     */
    var mExerciseSyncCallback: ((ActivityExerciseSaveModel?) -> Unit)? = null

    /**
     * Written by readyExercise; in this class it is only logged.
     */
    private var mExerciseMode: ExerciseModeState? = null

    /**
     * A Kotlin object is initialized once, on first access, so the subclass is chosen a single
     * time; changing the saved band version later does not replace MANAGER. Its init reads the
     * companion's lateinit context, so getInstance must have been called with a non-null context
     * before any first access.
     */
    object ManagerHolder {
        val MANAGER: WearableManager
        init {
            // Galaxy watches are stored under their own band version, every other band uses SHPBandManager
            MANAGER = when (PreferencesUtil.getBandVersion(WearableManager.context) == "C03199") {
                true -> GalaxyWearManager(WearableManager.context)
                else -> SHPBandManager(WearableManager.context, PreferencesUtil.getBandVersion(WearableManager.context))
            }
        }
    }

    init {
        // Cast to a nullable type so a null service result leaves the adapter null instead of
        // failing the cast.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        mBluetoothAdapter= bluetoothManager?.adapter

        println("${javaClass.simpleName} :: init ==> $this")
    }

    /**
     * Built anew from preferences by getDefaultDeviceInfo on every read, not cached.
     */
    val mDeviceInfoAtPreference: WearDeviceInfo
        get() = WearDeviceInfo.getDefaultDeviceInfo(context)

    /**
     * Reads the preference-backed record once, so all four blanking writes go to that same object,
     * then sets the stable HRM preference to 0.
     */
    fun clear() {
        val deviceInfoAtPreference = mDeviceInfoAtPreference
        deviceInfoAtPreference.name = ""
        deviceInfoAtPreference.mac = ""
        deviceInfoAtPreference.type = ""
        deviceInfoAtPreference.firmware = ""
        PreferencesUtil.setExStableHrm(context, 0)
    }

    override fun init() {}

    override fun connect(deviceInfo: WearDeviceInfo, bandConnectionCallback: IBandStateUpdateListener?) {}

    override fun backgroundConnect() {}

    override fun reconnect(delay: Long, showPairing: Boolean, callback: ((resultCode: Int) -> Unit)?) {}

    /**
     * Here the band always counts as disconnected; subclasses override this.
     */
    override fun isConnected(): Boolean {
        return false
    }

    override fun reset() {}

    override fun startScan(model: String, scanCallback: ((isConnect: Boolean, wearDeviceInfo: WearDeviceInfo?) -> Unit)?) {}

    override fun stopScan() {}

    override fun updatePassive() {}

    open fun requestExerciseSync() {}

    open fun requestGetUrbanSleepSync() {}

    /**
     * Builds PutBandModel from the current deviceInfo to register, or UnBandModel to unregister.
     * It is sent only when a current activity exists and is not destroyed; otherwise nothing is
     * sent.
     */
    open fun requestSetWearable(isRegister: Boolean) {
        val model: BaseModel<*,*>
        if (isRegister) {
            model = PutBandModel(deviceInfo)
        } else {
            model = UnBandModel()
        }

        val activity = SHPApplication.instance.currentActivity
        if (activity != null && !activity.isDestroyed) {
            activity.runOnUiThread {
                SHPApplication.instance.requestManager.sendRequest(activity, model, object : IHTTPListener() {
                    override fun <RQ, RS> onSuccess(
                        baseRequest: IBaseRequest<RQ, RS>?,
                        result: Any?,
                        refreshToken: Boolean
                    ) {
                        // On a token refresh the same model is resent with this same listener; a
                        // plain success needs no further action.
                        if (refreshToken) {
                            SHPApplication.instance.requestManager.sendRequest(activity, model, this)
                        }
                    }

                    override fun <RQ, RS> onFail(
                        baseRequest: IBaseRequest<RQ, RS>?,
                        code: String?,
                        msg: String?,
                        result: Any?
                    ) {
                        DialogUtil.showFailDialog(activity, code, null)
                    }
                })
            }
        }
    }

    fun setBandConnectionStateCallback(bandConnectionStateCallback: IBandStateUpdateListener) {
        mBandConnectionStateCallback = bandConnectionStateCallback
    }

    /** Clears the callback only while it is still the given one: a screen resumed since has set its own. */
    fun clearBandConnectionStateCallback(bandConnectionStateCallback: IBandStateUpdateListener?) {
        // Compared by identity, so another screen's listener stays in place; passing null changes
        // nothing.
        if (mBandConnectionStateCallback === bandConnectionStateCallback) mBandConnectionStateCallback = null
    }

    fun setAtHomeCallback(atHomeBandListener: IBandConnectionListener) {
        mAtHomeBandListener = atHomeBandListener
    }

    fun setExerciseSyncCallback(callback: (exerciseSaveModel: ActivityExerciseSaveModel?) -> Unit) {
        mExerciseSyncCallback = callback
    }

    override fun checkConnectState(callback: (resultCode: Int) -> Unit) {}

    fun checkBluetooth(): Boolean {
        // Elvis binds tighter than &&, so this requires BLE hardware and an enabled adapter; a
        // null adapter yields false.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && mBluetoothAdapter?.isEnabled?:false
    }

    override fun disconnect(clear: Boolean, isCallback: Boolean) {}

    open fun sendMessageToWear(
        payload: Payload,
        connectionCheck: Boolean = true,
        onResultCallback: ((isSuccess: Boolean, errorCode: Int, exception: Exception?) -> Unit)? = null,
        onTimeoutCallback: (() -> Unit)? = null,
        timeout: Long = 2000L
    ) {}

    /**
     * Forwards one state to up to three listeners in this order, skipping any that are null.
     */
    fun onBandConnectedCallback(connectionState: Int, mac: String?, versionType: String?) {
        mBandConnectionStateCallback?.onStateUpdate(connectionState)
        iBandInfoListener?.onConnectionState(connectionState, mac, versionType)
        mAtHomeBandListener?.onConnectionState(connectionState, mac, versionType)
    }

    fun onBackgroundSyncExercise(
        activityExerciseSaveModel: ActivityExerciseSaveModel?,
        exerciseCallback: ExerciseCallback? = null
    ) {
        val saveExerciseModelList = (activityExerciseSaveModel?.request?.exerciseSaveList)
        // With a non-empty save list the given model is used; otherwise the default model from
        // ExerciseDataBuilder is used, and that may be null.
        val saveExerciseModel: ActivityExerciseSaveModel? = if (ArrayUtil.isNotNullAndEmpty(saveExerciseModelList)) activityExerciseSaveModel else ExerciseDataBuilder.getDefaultExerciseSaveModel(context)

        if (saveExerciseModel != null) {
            // Taken only from the passed model's first entry, so with the default model it stays
            // empty and the Galaxy acknowledgement below is skipped.
            val exerciseStartTime = saveExerciseModelList?.firstOrNull()?.startDateTime?.toString() ?: ""

            val requestModel = saveExerciseModel.rq!! as ActivityExerciseSaveModel.RQ
            // The validated request replaces the original one before sending.
            val validateModel = ExerciseUtil.exerciseValidation(context, requestModel)
            saveExerciseModel.rq = validateModel

            RequestManager.getInstance().sendRequest(context, saveExerciseModel, object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(
                    baseRequest: IBaseRequest<RQ, RS>?,
                    result: Any?,
                    refreshToken: Boolean
                ) {
                    if (refreshToken) {
                        RequestManager.getInstance().sendRequest(context, saveExerciseModel, this)
                    } else {
                        // An explicit callback takes priority over mExerciseSyncCallback. Both
                        // receive the original argument, not the validated or default model, so
                        // they may get null.
                        if (exerciseCallback != null) {
                            exerciseCallback.stopExercise(activityExerciseSaveModel)
                        } else {
                            mExerciseSyncCallback?.invoke(activityExerciseSaveModel)
                        }

                        // Only a Galaxy manager confirms the synced exercise back to the watch,
                        // keyed by its start time.
                        if (this@WearableManager is GalaxyWearManager && exerciseStartTime.isNotEmpty()) {
                            (this@WearableManager as GalaxyWearManager).responseSyncExercise(exerciseStartTime)
                        }
                    }
                }

                override fun <RQ, RS> onFail(
                    baseRequest: IBaseRequest<RQ, RS>?,
                    code: String?,
                    msg: String?,
                    result: Any?
                ) {
                    // On failure only the explicit callback is told, with null;
                    // mExerciseSyncCallback is not called.
                    exerciseCallback?.stopExercise(null)
                }
            })
        } else {
            // No model to send, so the explicit callback is told right away with null.
            exerciseCallback?.stopExercise(null)
        }
    }

    open fun getHeartRateValue(): Int {
        return 0
    }

    fun getStepCountValue(): Long {
        // Today's count from the local wear database, widened to Long.
        return SHPApplication.instance.db.wear.getStepCountValue(DateUtil.getTodayDate()).toLong()
    }

    open fun setUrbanGoalValue(stepCount: Int, calories: Int, callback: OnCompleteListener?) {}

    /**
     * Refreshes the foreground step-counter notification first. The two value lambdas run only
     * when a current activity exists, because they are posted to its UI thread.
     */
    fun updateUrbanInfoNotification() {
        val stepCounterService = SHPApplication.instance.stepCounterService
        stepCounterService?.updateForegroundNotification(false)

        val currentActivity = SHPApplication.instance.currentActivity
        if (currentActivity != null) {
            currentActivity.runOnUiThread {
                onUpdateStepCount?.invoke(getStepCountValue())
                onUpdateHeartRate?.invoke(getHeartRateValue())
            }
        }
    }

    open fun setSNSNotification(sender: String, text: String) {}

    open fun setSMSNotification(title: String? = null, msg: String? = null) {}

    open fun setGoalNotification() {}

    open fun setKnoxNotification() {}

    override fun setSetting() {}

    override fun startExercise() {}

    override fun updateExercise() {}

    override fun pauseExercise() {}

    override fun resumeExercise() {}

    override fun stopExercise() {}

    override fun cancelExercise() {}

    override fun updateMeasure() {}

    override fun awake(exerciseInfoModel: ExerciseListItemModel?, callback: ((result: Int) -> Unit)?) {}

    override fun readyExercise(mode: ExerciseModeState) {
        // Only remembers the mode; starting the exercise is left to subclasses.
        mExerciseMode = mode

        println("${javaClass.simpleName} :: readyExercise() ==> mExerciseMode:$mExerciseMode")
    }

    override fun requestIncomingCall(msg: String) {}

    override fun requestCallOffHook() {}

    open fun setAlarmList(type: Int, list: ArrayList<AlarmItem>?, callback: OnCompleteListener? = null) {}

    open fun getAlarmList(date: Int, callback: OnCompleteListener?) {}

    open fun setFavoriteExerciseList(list: Set<String>, callback: OnCompleteListener?) {}

    open fun setLockerEnterTime(time: Int, callback: OnCompleteListener? = null) {}

    open fun readNFC(callback: OnCompleteListener?) {}

    open fun writeNFC(data: String, callback: OnCompleteListener?) {}

    /**
     * A null device or null fields are stored as empty strings. The connected flag is true only
     * for a non-null, non-empty name; null deviceInfo gives all empty strings and false.
     */
    open fun setPreference(deviceInfo: WearDeviceInfo? = null) {
        PreferencesUtil.setDeviceName(context, deviceInfo?.name?:"")
        PreferencesUtil.setBandMacAddress(context, deviceInfo?.mac?:"")
        PreferencesUtil.setBandVersion(context, deviceInfo?.type?:"")
        PreferencesUtil.setBandConnected(context, !(deviceInfo?.name?.isEmpty() ?: true))
    }

    /**
     * Minutes by integer division, then the remaining seconds without padding: 125 gives "2:5" and
     * 60 gives "1:0".
     */
    open fun convertTimeToText(time: Int): String {
        return (time / 60).toString() + ":" + (time % 60)
    }

    override fun isWearableUser(): Boolean {
        // Decided only by the saved device name, not by any live connection.
        return PreferencesUtil.getDeviceName(context).isNotEmpty()
    }

    open fun getType(): String? {
        // Read from preferences, not from the in-memory deviceInfo.
        return mDeviceInfoAtPreference.type
    }

    open fun getName(): String? {
        return ""
    }

    /** Make deviceInfo and set preference*/
    fun setDeviceInfo(deviceInfo: WearDeviceInfo? = null) {
        setPreference(deviceInfo)
        this.deviceInfo.copy(deviceInfo)
        PreferencesUtil.setBandSyncInfo(context, System.currentTimeMillis())
    }

    fun setExerciseCallback(exerciseServiceCallback: ExerciseCallback?) {
        mExerciseServiceCallback = exerciseServiceCallback
    }

    companion object {
        /**
         * Set only through getInstance and read by ManagerHolder when it initializes.
         */
        private lateinit var context: Context

        /**
         * Delegates to the singleton so a subclass override applies; calling it before getInstance
         * has stored a context fails.
         */
        fun convertTimeToText(time: Int): String? {
            return ManagerHolder.MANAGER.convertTimeToText(time)
        }

        /**
         * A null context keeps the stored one. Once MANAGER exists, a new context only updates
         * this companion field; the instance keeps the context it was built with.
         */
        fun getInstance(context: Context?): WearableManager {
            if (null != context) {
                this.context = context
            }
            return ManagerHolder.MANAGER
        }
    }
}
