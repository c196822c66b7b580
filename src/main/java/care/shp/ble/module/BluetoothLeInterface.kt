/*
 * Declares the four callbacks through which GATT events, device connection state, per-address
 * clearing and finished result lists reach a client.
 */
package care.shp.ble.module

import care.shp.ble.module.model.BluetoothLeDevice

interface BluetoothLeInterface {
    fun onBluetoothGattEvent(action: String, data: ByteArray?, extra: String)
    fun onBluetoothLeState(device: BluetoothLeDevice, action: String, state: Int)
    fun onClear(deviceAddress: String)
    fun onFinish(listItem: BluetoothLeDeviceListItem, data: List<Map<String, Any>>)
}
