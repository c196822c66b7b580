package care.shp.ble.module.model

/**
 * One supported device of the asset list (ble__1.0.1.json, read with Gson): the name it
 * advertises, its model and maker, how to talk to it over GATT and how to show it.
 */
class BluetoothLeDeviceItem(
    val deviceName: String,
    val deviceModel: String,
    val manufacturer: String?,
    val callCenter: String?,
    val connectInfo: BluetoothLeGattConnectInfo,
    val uiInfo: BluetoothLeDeviceInfo
)
