/*
 * Bundles the GATT setup for one device: characteristic UUIDs, two command lists, notification
 * filters, a filter list, a completion filter and a pairing flag. The constructor stores every
 * argument as given except charList, whose strings are parsed into UUIDs.
 */
package care.shp.ble.module.model

import java.util.UUID

class BluetoothLeGattConnectInfo(charList: List<String>
                                 , beginCommands: List<BluetoothLeGattCommand>
                                 , commandList: List<BluetoothLeGattCommand>
                                 , notiFilters: List<BluetoothLeGattNotificationFilter>
                                 , filterList: List<BluetoothLeGattFilter>
                                 , completeFilter: BluetoothLeGattFilter
                                 , pairYn: Boolean) {

    /**
     * Not set by the constructor, so it stays false until assigned.
     */
    var isAutoConnect = false

    var charList: List<UUID>
    var beginCommands: List<BluetoothLeGattCommand>
    var commandList: List<BluetoothLeGattCommand>
    var notiFilters: List<BluetoothLeGattNotificationFilter>
    var filterList: List<BluetoothLeGattFilter>
    var completeFilter: BluetoothLeGattFilter
    var isPairYn = false

    init {
        val uuids = ArrayList<UUID>()
        // Parsing is in list order; one malformed string makes the constructor throw.
        for (uuid in charList) {
            val id = UUID.fromString(uuid)
            uuids.add(id)
        }

        this.charList = uuids
        this.beginCommands = beginCommands
        this.commandList = commandList
        this.notiFilters = notiFilters
        this.filterList = filterList
        this.completeFilter = completeFilter
        this.isPairYn = pairYn
    }
}
