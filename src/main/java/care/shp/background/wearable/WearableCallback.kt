/*
 * Declares what a wearable band controller offers: the connection lifecycle, scanning, call
 * notifications and settings. It also covers measurement and passive updates, and an exercise
 * session driven through ready, awake, start, pause, resume, stop or cancel.
 */
package care.shp.background.wearable

import care.shp.interfaces.IBandStateUpdateListener
import care.shp.model.data.ExerciseListItemModel

import com.alronor.wearable.band.sdk.core.ExerciseModeState

interface WearableCallback {

    fun init()
    fun isConnected(): Boolean
    fun connect(deviceInfo: WearDeviceInfo, bandConnectionCallback : IBandStateUpdateListener? = null)
    /**
     * By default it reconnects with no delay, no pairing prompt and no result callback.
     */
    fun reconnect(delay: Long = 0L, showPairing : Boolean = false, callback: ((Int) -> Unit)? = null)
    fun disconnect(clear : Boolean = false, isCallback: Boolean = false)
    fun reset()
    fun checkConnectState(callback: (Int) -> Unit)
    /**
     * The callback receives a Boolean together with the found device, which may be null.
     */
    fun startScan(model: String, scanCallback: ((Boolean, WearDeviceInfo?) -> Unit)?)
    fun stopScan()
    fun backgroundConnect()
    fun isWearableUser() : Boolean
    fun requestCallOffHook()
    fun requestIncomingCall(msg: String)
    fun setSetting()

    fun updateMeasure()
    fun updateExercise()
    fun updatePassive()
    fun readyExercise(mode : ExerciseModeState = ExerciseModeState.WALKING)
    fun awake(exerciseInfoModel: ExerciseListItemModel? = null, callback: ((Int) -> Unit)? = null)
    fun startExercise()
    fun pauseExercise()
    fun resumeExercise()
    fun stopExercise()
    fun cancelExercise()
}
