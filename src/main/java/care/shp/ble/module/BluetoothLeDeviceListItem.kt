/*
 * Pairs a discovered BLE device with its matching catalogue entry and a mutable inputType.
 */
package care.shp.ble.module

import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.module.model.BluetoothLeDeviceItem

data class BluetoothLeDeviceListItem(var leDevice: BluetoothLeDevice,
                                          var model: BluetoothLeDeviceItem
) {
    var inputType: String? = null
}
