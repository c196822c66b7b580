/*
 * Pairs an action string and a command with the filter items it uses.
 */
package care.shp.ble.module.model

data class BluetoothLeGattFilter (
    var action: String,
    var command_info: BluetoothLeGattCommand,
    var filterItems: List<BluetoothLeGattFilterItem>
)
