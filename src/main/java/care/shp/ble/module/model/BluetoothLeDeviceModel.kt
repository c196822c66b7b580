/*
 * Holds a list of device items and the service UUID strings given to the constructor, and turns
 * those strings into ParcelUuid values on request.
 */
package care.shp.ble.module.model

import android.os.ParcelUuid

class BluetoothLeDeviceModel(supportServiceUUIDList: List<String>) {

    var data: List<BluetoothLeDeviceItem>? = null
    private val supportServiceUUIDList: List<String>
    private var serviceUUIDList: ArrayList<ParcelUuid>? = null

    init {
        this.supportServiceUUIDList = supportServiceUUIDList
    }

    /**
     * Each call parses every string in order into a new list; a malformed UUID string makes
     * fromString throw.
     */
    fun getSupportServiceUUIDList(): List<ParcelUuid> {
        var uuidList = serviceUUIDList
        if (uuidList == null) {
            uuidList = ArrayList()
            for (uuid in supportServiceUUIDList) {
                uuidList.add(ParcelUuid.fromString(uuid))
            }
        }
        return uuidList
    }
}
