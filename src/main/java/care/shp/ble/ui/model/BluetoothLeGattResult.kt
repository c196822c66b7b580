package care.shp.ble.ui.model

import care.shp.ble.module.BluetoothLeDeviceListItem

/**
 * One reading of a device: its values by result key, plus "DATE" once shown.
 */
class BluetoothLeGattResult(val deviceInfo: BluetoothLeDeviceListItem, data: Map<String, Any>) {
    val data: MutableMap<String, Any> = data.toMutableMap()
}
