/*
 * Receives GATT callbacks for one BLE device and republishes them as app-local broadcasts tagged
 * with the device's name and MAC. A connection callback stores the BluetoothGatt and resets
 * discovery state, and discoverServices leads to onServicesDiscovered, which keeps only the
 * characteristics listed in charUuidList. setCharacteristicNotification then enables those one at
 * a time, with each descriptor-write completion starting the next, until BLE_GATT_READY is sent.
 * sendCommand writes to a discovered characteristic with blocking retries, and reads and
 * notifications come back as intents.
 */
package care.shp.ble.module

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.util.Log
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.module.model.BluetoothLeGattNotificationFilter
import care.shp.library.util.ArrayUtil
import java.util.Arrays
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID

/**
 * With a null charUuidList, onServicesDiscovered stores nothing and sends no broadcast, so
 * notification setup never starts.
 */
class BluetoothLeGattListener(
    private val context: Context,
    private val bluetoothDevice: BluetoothLeDevice,
    private val charUuidList: List<UUID>?
) : BluetoothGattCallback() {
    private val deviceName = bluetoothDevice.name

    /**
     * Holds only the discovered characteristics whose UUIDs are in charUuidList, and is cleared on
     * each connect.
     */
    private val charMap = HashMap<UUID, BluetoothGattCharacteristic>()

    /**
     * Set on every connection state change and nulled by close. While it is null, notification
     * setup and sendCommand return false and discoverServices does nothing.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    private var notifyCount = 0
    /**
     * Counts failed writes for the command being sent. sendCommand resets it to 0 when it succeeds
     * or gives up.
     */
    private var commandRequestCount = 0

    /**
     * When a filter's UUID matches a characteristic, its byteValue replaces the default
     * notification value written to the descriptor.
     */
    private var notificationFilters: List<BluetoothLeGattNotificationFilter>? = null

    private fun broadcastUpdate(action: String?, key: String, value: Any?) {
        val map = HashMap<String, Any?>()
        map[key] = value
        broadcastUpdate(action, map)
    }

    private fun setBluetoothCharacteristicNotification(): Boolean {
        // The caller checks that notifyCount is below charUuidList.size. A UUID that was not
        // discovered yields null, and the call then returns false.
        val characteristic = getCharacteristic(charUuidList!![notifyCount])
        val result = setBluetoothCharacteristicNotification(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        // Incremented even on failure, so the caller's retry moves on to the next UUID instead of
        // looping on the same one.
        notifyCount++
        return result
    }

    fun broadcastUpdate(action: String?, params: Map<String, Any?>? = null) {
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        intent.putExtra("care.shp.ble.BLE_BROADCAST_DEVICE_NAME", deviceName)
        intent.putExtra("care.shp.ble.BLE_BROADCAST_DEVICE_ADDRESS", bluetoothDevice.mac)
        if (params != null) {
            for (item in params.keys) {
                val value = params[item]
                // Only ByteArray, Int and String values are copied, and null or other types are
                // dropped silently.
                if (value is ByteArray) {
                    intent.putExtra(item, value as ByteArray)
                } else if (value is Int) {
                    intent.putExtra(item, value as Int)
                } else if (value is String) {
                    intent.putExtra(item, value as String?)
                }
            }
        }
        context.sendBroadcast(intent)
    }

    private fun setBluetoothCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic?,
        descriptorValue: ByteArray?
    ): Boolean {
        if (mBluetoothGatt == null || characteristic == null) {
            return false
        }
        // Local delivery is switched on before the descriptor lookup, so it stays on even when the
        // lookup fails and false is returned.
        mBluetoothGatt?.setCharacteristicNotification(characteristic, true)

        val descriptor = characteristic.getDescriptor(BluetoothLeConst.BLE_DESCRIPTOR_DESCRIPTOR)
            ?: return false

        // GATT NOTIFICATION FILTER.
        var filterValue = descriptorValue
        val filter = getNotificationFilter(characteristic.uuid)
        if (filter != null) {
            filterValue = filter.byteValue
            val ret = Arrays.toString(filterValue)
            Log.d(
                BluetoothLeGattListener::class.java.simpleName,
                "$deviceName Success to catch bluetooth le gatt characteristic uuid ==> ${characteristic.uuid} : $ret"
            )
        }

        descriptor.value = filterValue

        // This only reports whether the write started. Its completion arrives in
        // onDescriptorWrite, which moves on to the next characteristic.
        return mBluetoothGatt?.writeDescriptor(descriptor)!!
    }

    private fun getCharacteristic(uuid: UUID?): BluetoothGattCharacteristic? {
        return if (!ArrayUtil.isEmpty(charMap) && charMap.containsKey(uuid)) {
            charMap[uuid]
        } else null
    }

    private fun getNotificationFilter(uuid: UUID?): BluetoothLeGattNotificationFilter? {
        Log.d(BluetoothLeGattListener::class.java.simpleName, "getNotificationFilter ==> $uuid")
        var value: BluetoothLeGattNotificationFilter? = null
        if (!ArrayUtil.isNotNullAndEmpty(notificationFilters) || notificationFilters == null) {
            return null
        }
        // The loop does not stop at the first match, so with duplicate UUIDs the last matching
        // filter wins.
        for (item in notificationFilters!!) {
            if (uuid!!.compareTo(item.uuid) == 0) {
                value = item
            }
        }
        return value
    }

    /**
     * Enables one characteristic per call. onDescriptorWrite calls this again for the next one,
     * and a failed start recurses at once with the next index. BLE_GATT_READY is broadcast once
     * notifyCount reaches charUuidList.size. With an empty charMap nothing is broadcast.
     */
    fun setCharacteristicNotification() {
        if (!ArrayUtil.isNotNullAndEmpty(charMap)) {
            return
        }

        // With three UUIDs, enabling index 0 sets notifyCount to 1, and each onDescriptorWrite
        // enables the next. After index 2, notifyCount is 3, so the following callback broadcasts
        // BLE_GATT_READY. If index 1 fails to start, index 2 is tried at once.
        if ((charUuidList?.size ?: 0) > notifyCount) {
            val result = setBluetoothCharacteristicNotification()
            if (!result) {
                setCharacteristicNotification()
            }
        } else {
            broadcastUpdate("care.shp.ble.BLE_GATT_READY")
        }
    }

    fun setNotificationFilters(notificationFilters: List<BluetoothLeGattNotificationFilter>?) {
        this.notificationFilters = notificationFilters
    }

    /**
     * Until the next onConnectionStateChange stores a new BluetoothGatt, commands and notification
     * setup return false.
     */
    fun close() {
        mBluetoothGatt?.close()
        mBluetoothGatt = null
    }

    /**
     * Builds 11 bytes from the current local time: a fixed 4-byte header, then the year low byte
     * first (a year of 0x07D0 goes out as D0 then 07), the month moved from Calendar's 0–11 to
     * 1–12, then day, 24-hour hour, minute and second.
     */
    fun timeSyncCommand(): ByteArray {
        val calendar: Calendar = GregorianCalendar()
        return byteArrayOf(
            0XC0.toByte(),
            0X03,
            0X01,
            0X00,
            (calendar[Calendar.YEAR] and 0XFF).toByte(), // YEAR.
            (calendar[Calendar.YEAR] shr 8 and 0XFF).toByte(), // YEAR.
            (calendar[Calendar.MONTH] + 1 and 0XFF).toByte(), // MONTH.
            (calendar[Calendar.DATE] and 0XFF).toByte(), // DATE.
            (calendar[Calendar.HOUR_OF_DAY] and 0XFF).toByte(), // HOUR.
            (calendar[Calendar.MINUTE] and 0XFF).toByte(), // MINUTE.
            (calendar[Calendar.SECOND] and 0XFF).toByte()
        )
    }

    fun discoverServices() {
        mBluetoothGatt?.discoverServices()
    }

    /**
     * Retries recursively on the calling thread, sleeping 1.2 s after each refused write. After
     * three refusals the fourth call resets the count and returns false, having blocked about 3.6
     * s and broadcast GATT_OPERATE_STARTED four times. A true result means only that the write was
     * accepted for sending.
     */
    fun sendCommand(uuid: UUID, command: ByteArray?): Boolean {
        val characteristic = getCharacteristic(uuid)
        if (mBluetoothGatt == null || characteristic == null) {
            return false
        }
        val logHex = BluetoothLeParser.bytesToHexString(command)
        val logString = Arrays.toString(command)
        Log.d(
            BluetoothLeGattListener::class.java.simpleName,
            "$deviceName beginCommand($uuid, $logHex : $logString )"
        )

        characteristic.value = command

        broadcastUpdate("care.shp.ble.GATT_OPERATE_STARTED")
        try {
            if (commandRequestCount == 3) {
                commandRequestCount = 0
                Log.d(
                    BluetoothLeGattListener::class.java.simpleName,
                    "$deviceName beginCommand() is stopped, it was try third time to send."
                )
                return false
            }

            val result = mBluetoothGatt!!.writeCharacteristic(characteristic)
            if (!result) {
                // DELAY AND TRY AGAIN.
                Thread.sleep(1200)
                commandRequestCount++
                Log.d(
                    BluetoothLeGattListener::class.java.simpleName,
                    "$deviceName beginCommand() is fail... it will be try again soon."
                )
                return sendCommand(uuid, command)
            }
        } catch (e: Exception) {
            if (e is InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here for the caller.
                Thread.currentThread().interrupt()
            }
            commandRequestCount = 0
            Log.d(
                BluetoothLeGattListener::class.java.simpleName,
                "$deviceName beginCommand() is stopped: $e"
            )
            return false
        }
        commandRequestCount = 0
        Log.d(
            BluetoothLeGattListener::class.java.simpleName,
            "$deviceName beginCommand() is success...."
        )
        return true
    }

    ///////////////////////////////////////////////////////////////////////////
    // BLUETOOTH LE GATT.
    ///////////////////////////////////////////////////////////////////////////
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)
        // A failed discovery stores nothing and sends no broadcast. charMap is not cleared here,
        // so when several services share a UUID, the last one seen is kept.
        if (status == BluetoothGatt.GATT_SUCCESS && charUuidList != null) {
            for (item in gatt.services) {
                for (characteristic in item.characteristics) {
                    Log.d(
                        BluetoothLeGattListener::class.java.simpleName,
                        "$deviceName onServicesDiscovered Characteristic ==> ${characteristic.uuid}"
                    )
                    if (charUuidList.contains(characteristic.uuid)) {
                        charMap[characteristic.uuid] = characteristic
                    }
                }
            }
            broadcastUpdate("care.shp.ble.BLE_BLE_FINISH_DISCOVERED")
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        // Stored on every state change, including disconnects, so later calls use the latest
        // instance.
        mBluetoothGatt = gatt
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                charMap.clear()
                notifyCount = 0
                broadcastUpdate("care.shp.ble.GATT_CONNECTED")
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // These four status values are reported as a connect error and any other
                // disconnect as a plain disconnect. Both carry the status under
                // BLE_BROADCAST_STATE, and other states send nothing.
                if (status == 133 || status == 8 || status == 22 || status == 19) {
                    broadcastUpdate("care.shp.ble.GATT_CONNECT_ERROR", "care.shp.ble.BLE_BROADCAST_STATE", status)
                } else {
                    broadcastUpdate("care.shp.ble.GATT_DISCONNECTED", "care.shp.ble.BLE_BROADCAST_STATE", status)
                }
            }
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)
        // Advances the notification chain whatever the status, so a failed descriptor write does
        // not stall it.
        setCharacteristicNotification()
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        // A failed read is only logged, and no broadcast tells receivers about it.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(
                BluetoothLeGattListener::class.java.simpleName,
                "$deviceName onCharacteristicRead failed ==> ${characteristic.uuid} : $status"
            )
            return
        }
        val data = HashMap<String, Any>()
        data["care.shp.ble.BLE_BROADCAST_DATA"] = characteristic.value
        data["care.shp.ble.BLE_BROADCAST_EXTRA"] = characteristic.uuid.toString()
        broadcastUpdate("care.shp.ble.GATT_READ_CHARACTERISTIC", data)
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        super.onCharacteristicChanged(gatt, characteristic)
        val data = HashMap<String, Any>()
        data["care.shp.ble.BLE_BROADCAST_DATA"] = characteristic.value
        data["care.shp.ble.BLE_BROADCAST_EXTRA"] = characteristic.uuid.toString()
        broadcastUpdate("care.shp.ble.GATT_RESPONSE_DATA", data)
    }
}
