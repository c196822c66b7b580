package care.shp.ble.module.model

import java.util.UUID

/**
 * The descriptor value written instead of ENABLE_NOTIFICATION_VALUE for the characteristic uuid.
 */
class BluetoothLeGattNotificationFilter(val uuid: UUID, val byteValue: ByteArray)
