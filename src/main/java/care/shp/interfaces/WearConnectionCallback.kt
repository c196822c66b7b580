/*
 * Wear connection callbacks for connecting, scan results, failure and disconnection, where only
 * onConnected has a default body. DeviceInfo pairs a device name with an untyped device object.
 */
package care.shp.interfaces

import care.shp.background.wearable.WearDeviceInfo

interface WearConnectionCallback {
    data class DeviceInfo(val deviceName: String, val device: Any)

    fun onConnecting()
    fun onConnected(){}

    fun onBandScanResult(result: Boolean, wearDeviceInfo: WearDeviceInfo?)

    fun onConnectionFail()
    fun onDisconnected()

    fun onWearScanResult()
}
