/*
 * Contract for a band manager covering scanning, connecting and disconnecting, Bluetooth and
 * pairing checks, urban-mode and sleep sync requests, and call ringing and off-hook signals.
 * Implementations return the SDK client or null, report pairing state for a MAC address as an Int,
 * and accept an IStepCountListener for band info. Exercise start, stop, cancel and status requests
 * report back through an optional ExerciseCallback.
 */
package care.shp.interfaces

import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client

/**
 * Band 연결 Listener
 *
 */
interface IBaseBandListener {
    fun bandScan(bandVersion : String)
    fun requestConnect(bandVersion: String?, strMacAddress: String?, bandName: String?)
    fun requestDisconnect()
    fun requestDisconnectCallBack()
    fun stopScan()
    fun getClient() : PWB_Client?
    fun checkBluetooth() : Boolean
    fun isBandConnected() : Boolean
    fun removeHandlerMessage()
    fun requestGetUrbanSleepSync()
    fun checkDevicePairingState(macAddress: String) : Int
    fun urbanModeInfo()
    fun requestCallOffHook()
    fun requestCallRinging(msg: String?)
    fun setBandInfoListener(iBandInfoListener: IStepCountListener?)

    fun setUrbanGoalStep(goalStep: Int)

    fun startExercise(isRealTime: Boolean, mode: ExerciseModeState, exerciseCallback: ExerciseCallback? = null)
    fun stopExercise(exerciseCallback: ExerciseCallback? = null, isCancel : Boolean = false)

    fun cancelExercise(mode: ExerciseModeState?, exerciseCallback: ExerciseCallback?)

    fun requestExerciseStatus(exerciseCallback: ExerciseCallback?)

}
