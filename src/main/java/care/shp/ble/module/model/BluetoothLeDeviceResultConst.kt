/*
 * Describes one result value a device reports: category, key, item code, title and unit.
 */
package care.shp.ble.module.model

data class BluetoothLeDeviceResultConst (
    var cateCd: String,
    var key: String?,
    var itemCd: String,
    var title: String?,
    var unit: String?
)
