/*
 * Builds the IntentFilter a receiver registers to get the care.shp.ble broadcasts. These cover
 * readiness and discovery, the connection lifecycle including connecting and canceled-connect, and
 * response data, characteristic reads and response finish. Each addAction only widens the match,
 * so their order carries no meaning.
 */
package care.shp.ble.module

import android.content.IntentFilter

object BluetoothLeReceiver {
    fun makeGattUpdateReceiver(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("care.shp.ble.BLE_GATT_READY")
        intentFilter.addAction("care.shp.ble.BLE_BLE_FINISH_DISCOVERED")

        intentFilter.addAction("care.shp.ble.GATT_CONNECTED")
        intentFilter.addAction("care.shp.ble.GATT_CONNECTING")
        intentFilter.addAction("care.shp.ble.GATT_DISCONNECTED")
        intentFilter.addAction("care.shp.ble.GATT_CONNECT_ERROR")
        intentFilter.addAction("care.shp.ble.GATT_CANCELED_CONNECT")

        intentFilter.addAction("care.shp.ble.GATT_RESPONSE_DATA")
        intentFilter.addAction("care.shp.ble.GATT_READ_CHARACTERISTIC")
        intentFilter.addAction("care.shp.ble.GATT_RESPONSE_FINISH")
        return intentFilter
    }
}
