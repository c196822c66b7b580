/*
 * Extends the band connection listener with empty default callbacks for step counts, band name
 * updates, scan results, discovered Bluetooth devices, activity sync toasts and a pairing-failure
 * guide.
 */
package care.shp.interfaces

import android.bluetooth.BluetoothDevice
import care.shp.model.server.ActivityExerciseSaveModel

abstract class IStepCountListener : IBandConnectionListener(){
    open fun stepData(count:Int){}
    fun disturbModeCallBack(){}
    open fun updateBandName(bandName: String){}
    fun bandScanResult(isSearchList : Boolean){}
    fun getBleList(bluetoothDevice: BluetoothDevice?){}
    open fun bandStepData(count:Int){}
    open fun showActivitySyncToast(activityExerciseSaveModel: ActivityExerciseSaveModel?){}
    open fun showPairingFailGuideDialog(){}
}
