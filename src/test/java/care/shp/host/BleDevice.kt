package care.shp.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.WeakHashMap

/**
 * A Bluetooth LE device near the phone (a band, a meter, a treadmill sensor) as Android's Bluetooth shows it to the
 * program: it advertises its name and service data to the program's scans, takes the program's GATT connection with
 * its services, hears what the program writes to it and notifies the program of its characteristics' values. The
 * device is not rebuilt: what it answers ([answer]) and the values it reports are the test's or the step's.
 */
class BleDevice(val address: String, name: String, private val services: List<BluetoothGattService>, private val advertising: ByteArray) {
    /** How the device answers what the program wrote to one of its characteristics (after the write completes). */
    var answer: (BleDevice, BluetoothGattCharacteristic, ByteArray) -> Unit = { _, _, _ -> }
    /** What the program wrote to the device, in order. */
    val written = ArrayList<ByteArray>()
    private var gatt: BluetoothGatt? = null
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            DEVICES[g] = this
            services.forEach { shadowOf(g).addDiscoverableService(it) }
            Handler(Looper.getMainLooper()).post { shadowOf(g).notifyConnection(address) }
        }
    }

    /** Whether the program holds its GATT connection to the device. */
    val connected get() = gatt?.let { shadowOf(it).isConnected } == true

    /** The device advertises: the program's running scans see it, and the scans it starts later. */
    fun advertise() {
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, advertising) as ScanRecord
        val result = ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The device notifies the program of its characteristic's new value. */
    fun notify(uuid: UUID, value: ByteArray) {
        val g = gatt ?: error("the program is not connected to $address")
        val c = services.firstNotNullOf { it.getCharacteristic(uuid) }
        c.value = value
        // As the platform's binder does with the program's callback (a oneway call): what it throws is logged, not passed on.
        try {
            shadowOf(g).gattCallback.onCharacteristicChanged(g, c)
        } catch (e: RuntimeException) {
            println("(binder: the program's GATT callback threw $e)")
        }
    }

    /** The device drops the connection (switched off, out of range). */
    fun disconnect() {
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    companion object {
        private val DEVICES = WeakHashMap<BluetoothGatt, BleDevice>()

        /** ShadowBleGatt: the program wrote [value] to [c] over [gatt]; its device answers once the write is done. */
        @JvmStatic
        fun written(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            val device = DEVICES[gatt] ?: return
            device.written += value
            Handler(Looper.getMainLooper()).post { device.answer(device, c, value) }
        }

        /**
         * An SHP Band 3 (model C03103) with firmware [firmware] (up to 6 characters), as the band SDK finds it: it
         * advertises its model code (0x03, second to last byte of its service data) and its GATT UUIDs are the SDK
         * stand-in's placeholders (BleConstants.PWB_600_UUID). It answers a request frame (STX 0xAA, type, length,
         * payload, checksum, 0xA5 0x5A 0x7E) with a frame of the next type: the firmware version request (0x30 with
         * selector 0x05) with status 0, the version and bin type 0 (VersionInfoResponse's layout), others with no
         * payload; an unframed 0xEE request [0xEE, sub, len, msg] with [0xEF, sub, 0].
         */
        fun band(firmware: String): BleDevice {
            val rx = UUID.fromString("00000000-0000-0000-0000-000000000601")
            val service = service(UUID.fromString("00000000-0000-0000-0000-000000000600"), rx, UUID.fromString("00000000-0000-0000-0000-000000000602"))
            return BleDevice("C0:FF:EE:00:06:01", "SHP Band", listOf(service), advertising("SHP Band", 0xFEE0, byteArrayOf(0x01, 0x03, 0x00))).apply {
                answer = { device, _, request ->
                    if (request[0] == 0xEE.toByte()) device.notify(rx, byteArrayOf(0xEF.toByte(), request[1], 0))
                    else if (request[0] == 0xAA.toByte()) {
                        val type = (request[1] + 1) and 0xFF
                        val payload = if (request[1] == 0x30.toByte() && request[3] == 0x05.toByte())
                            byteArrayOf(0) + firmware.toByteArray().copyOf(6) + 0 else ByteArray(0)
                        val sum = type + payload.size + payload.sumOf { it.toInt() and 0xFF }
                        device.notify(rx, byteArrayOf(0xAA.toByte(), type.toByte(), payload.size.toByte()) + payload +
                            byteArrayOf(sum.toByte(), 0xA5.toByte(), 0x5A, 0x7E))
                    }
                }
            }
        }

        /** Advertising data: the complete local name and, when given, one 16-bit service UUID's data. */
        fun advertising(name: String, service16: Int? = null, serviceData: ByteArray = ByteArray(0)): ByteArray {
            val out = ByteArrayOutputStream()
            val nameBytes = name.toByteArray()
            out.write(nameBytes.size + 1); out.write(0x09); out.write(nameBytes)
            if (service16 != null) {
                out.write(serviceData.size + 3); out.write(0x16); out.write(service16 and 0xFF); out.write(service16 shr 8)
                out.write(serviceData)
            }
            return out.toByteArray()
        }

        /** A GATT service of [uuid] with characteristics the program may write and be notified of. */
        fun service(uuid: UUID, vararg characteristics: UUID): BluetoothGattService =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { c ->
                    addCharacteristic(BluetoothGattCharacteristic(c,
                        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ).apply {
                        addDescriptor(android.bluetooth.BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                            android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE))
                    })
                }
            }
    }
}
