package care.shp.ble.module.model

/**
 * One part of a GATT command: a key filled from the profile ("gender", "age", "height", "seq", ...)
 * or, for any other key, the hex value sent as is. type names the device family ("inbody").
 */
class BluetoothLeGattCommandItem(val key: String?, val value: String?, val type: String?)
