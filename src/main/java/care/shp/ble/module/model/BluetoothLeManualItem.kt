package care.shp.ble.module.model

/**
 * One step of a device's connect or checkup manual: a title and its lines.
 */
class BluetoothLeManualItem(val title: String?, val dept: List<String>)
