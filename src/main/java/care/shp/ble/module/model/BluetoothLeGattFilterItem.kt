/*
 * Holds four integers: term, command index, comparison type and comparison value.
 */
package care.shp.ble.module.model

data class BluetoothLeGattFilterItem(
    var term: Int,
    var cmdIndex: Int,
    var compareType: Int,
    var compareValue: Int
)
