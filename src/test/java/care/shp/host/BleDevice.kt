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
import com.alronor.wearable.band.sdk.core.ExerciseModeState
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
    /** What the device does once the program listens to one of its characteristics (enables its notifications). */
    var subscribed: (BleDevice, UUID) -> Unit = { _, _ -> }
    /** What the program wrote to the device, in order. */
    val written = ArrayList<ByteArray>()
    /** The firmware image the program last transferred to the device (a band's update). */
    var image: ByteArray? = null
    /** What the device's NFC holds (a band's: the locker data written to it; blank at first). */
    var nfc = ByteArray(32)
    /** The PIN the device shows when the program asks to bond with it (null: it takes no bond). */
    var pin: String? = null
    /** Whether the system's pairing prompt for the device is up (bonding begun, not yet answered: the pair: step). */
    var prompt = false
    private var gatt: BluetoothGatt? = null
    /** The connection the program asked for (connectGatt) while it is being made. */
    private var connecting: BluetoothGatt? = null
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    init {
        NEAR[device] = this
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            DEVICES[g] = this
            services.forEach { shadowOf(g).addDiscoverableService(it) }
            connecting = g
            Handler(Looper.getMainLooper()).post { connecting = null; shadowOf(g).notifyConnection(address) }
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

    /**
     * pair:PIN: the user types PIN into the system's pairing prompt and confirms. The PIN the device shows bonds it, as the
     * platform does (it joins the adapter's bonded devices; the program hears ACTION_BOND_STATE_CHANGED); another fails.
     */
    fun pair(typed: String) {
        check(prompt) { "no pairing prompt for $address" }
        prompt = false
        shadowOf(device).setBondState(if (typed == pin) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        if (typed == pin) shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        bondChanged(BluetoothDevice.BOND_BONDING)
    }

    private fun bondChanged(previous: Int) = org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
        android.content.Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, device.bondState).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous))

    /** The device drops the connection (switched off, out of range). */
    fun disconnect() {
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    companion object {
        private val DEVICES = WeakHashMap<BluetoothGatt, BleDevice>()
        private val NEAR = WeakHashMap<BluetoothDevice, BleDevice>()
        /** Where the host prints what the system shows (the pairing prompt). */
        var output: (String) -> Unit = ::println

        /**
         * ShadowBleBonding: the program asks to bond with [device]. A device near that shows a PIN starts bonding, as the
         * platform does: the program hears BOND_BONDING and the system's pairing prompt asks the user for the PIN (pair:);
         * others refuse.
         */
        @JvmStatic
        fun bond(device: BluetoothDevice): Boolean {
            val near = NEAR[device]?.takeIf { it.pin != null && device.bondState == BluetoothDevice.BOND_NONE } ?: return false
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING)
            near.bondChanged(BluetoothDevice.BOND_NONE)
            near.prompt = true
            output("(system: Bluetooth pairing request: ${device.name} shows the PIN ${near.pin})")
            return true
        }

        /** ShadowBleGatt: the program wrote [value] to [c] over [gatt]; its device answers once the write is done. */
        @JvmStatic
        fun written(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            val device = DEVICES[gatt] ?: return
            device.written += value
            Handler(Looper.getMainLooper()).post { device.answer(device, c, value) }
        }

        /** ShadowBleGatt: whether the connection [gatt] asked for (connectGatt) is still being made. */
        @JvmStatic
        fun connecting(gatt: BluetoothGatt) = DEVICES[gatt]?.connecting === gatt

        /** ShadowBleManager: whether the program holds its GATT connection to [device], a device near. */
        @JvmStatic
        fun connected(device: BluetoothDevice) = NEAR[device]?.connected == true

        /** ShadowBleGatt: the program wrote [descriptor] over [gatt] (done); enabling notifications, it listens to the characteristic. */
        @JvmStatic
        fun descriptorWritten(gatt: BluetoothGatt, descriptor: android.bluetooth.BluetoothGattDescriptor) {
            val device = DEVICES[gatt] ?: return
            if (descriptor.value?.contentEquals(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true)
                device.subscribed(device, descriptor.characteristic.uuid)
        }

        /**
         * An SHP Band 3 (model C03103) with firmware [firmware] (up to 6 characters), as the band SDK finds it: it
         * advertises its model code (0x03, second to last byte of its service data) and its GATT UUIDs are the SDK
         * stand-in's placeholders (BleConstants.PWB_600_UUID). It answers a request frame (STX 0xAA, type, length,
         * payload, checksum, 0xA5 0x5A 0x7E) with a frame of the next type: the firmware version request (0x30 with
         * selector 0x05) with status 0, the version and bin type 0 (VersionInfoResponse's layout); the urban mode
         * requests (0x10) from what it measured ([measured]: `steps` today's STEPS,METRES,KCAL, `hr` the last heart
         * rate in BPM, `sleep` one sleep's start yyyyMMddHHmm,DEEP,LIGHT minutes; what it did not measure it leaves out
         * of its answers, its counts are then 0): sub 10 the counts and heart rate (ActivityPacket's layout), 16 the
         * counts at this hour, 18 the heart rate at this minute [hour, minute, bpm, stress 0], 20 the sleep
         * (SleepSummaryPacket's layout); the exercise status request (0x20 with 0x08) with status 0, mode 0 and not
         * exercising (ExerciseStatusResponse's layout); others with no payload. An exercise started (0x20 with 0x03) runs
         * until it is stopped (0x04) or cancelled (0x18): each second the band reports it ([report]) with the heart rate
         * `hr`, paused (0x17) it neither reports nor counts until resumed (0x16), and once stopped is the band's record
         * (the time it ran). An unframed 0xEE request [0xEE, sub, len, msg] it
         * answers [0xEF, sub, len, msg]: sub 0x10 (exercise history) with the exercise it recorded (`exercise`
         * START,MINUTES,KCAL,MODE,BPM: start yyyyMMddHHmm, an ExerciseModeState, the heart rate each minute; the
         * record's layout is the band SDK stand-in's, BandResponseManager.exerciseHistory) and the one it ran, handed over once, sub 0x06 (an exercise
         * schedule: the alarm's 11 bytes, mode, duration index) it keeps for its day, sub 0x31 DAY with that day's
         * schedule, its duration in minutes (an empty day: walking at 00:00 for 10 minutes, off); an NFC write, sub 0x20
         * [0x20, chunk count] then sub 0x21 [number, bytes] a chunk, it keeps as its NFC data, which sub 0x22 answers (32
         * bytes); others with no msg. Asked to bond, it shows the PIN 123456.
         * Its firmware is updated over SUOTA (the SDK stand-in's SuOtaManager, placeholder UUIDs): the memory device
         * 0x13000000 starts an image (status 0x10), each block's length and data follow (status 0x02 a block), and
         * 0xFE000000 ends it (status 0x02): the image is then [image].
         */
        fun band(firmware: String, measured: Map<String, String> = emptyMap()): BleDevice {
            fun uuid(n: Int) = UUID.fromString("00000000-0000-0000-0000-%012x".format(n))
            val rx = uuid(0x601)
            val (memDev, patchLen, patchData, status) = (0x6a1..0x6a4).map(::uuid)
            val schedules = HashMap<Byte, ByteArray>()
            val nfcWrite = ByteArrayOutputStream()
            var chunks = 0
            val image = ByteArrayOutputStream()
            var block = 0
            var received = 0
            var since = 0L
            var ran = ByteArray(0)
            exercise = null
            val services = listOf(service(uuid(0x600), rx, uuid(0x602)), service(uuid(0x6a0), memDev, patchLen, patchData, status))
            return BleDevice("C0:FF:EE:00:06:01", "SHP Band", services, advertising("SHP Band", 0xFEE0, byteArrayOf(0x01, 0x03, 0x00))).apply {
                pin = "123456"
                answer = { device, c, request ->
                    when {
                        c.uuid == memDev && request[3] == 0x13.toByte() -> { image.reset(); device.notify(status, byteArrayOf(0x10)) }
                        c.uuid == memDev && request[3] == 0xFE.toByte() -> { device.image = image.toByteArray(); device.notify(status, byteArrayOf(0x02)) }
                        c.uuid == patchLen -> { block = (request[0].toInt() and 0xFF) + (request[1].toInt() and 0xFF shl 8); received = 0 }
                        c.uuid == patchData -> { image.write(request); received += request.size; if (received == block) device.notify(status, byteArrayOf(0x02)) }
                        request[0] == 0xEE.toByte() -> {
                            val msg = when (request[1].toInt()) {
                                0x10 -> (exercises(measured) + ran).also { ran = ByteArray(0) }
                                0x06 -> ByteArray(0).also { schedules[request[3]] = request.copyOfRange(3, 16) }
                                0x31 -> (schedules[request[3]] ?: byteArrayOf(request[3], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)).copyOf().also {
                                    it[12] = listOf(10, 20, 30, 60, 90, 120, 240)[it[12].toInt()].toByte() }
                                0x20 -> ByteArray(0).also { nfcWrite.reset(); chunks = request[4].toInt() }
                                0x21 -> ByteArray(0).also {
                                    nfcWrite.write(request, 4, request[2] - 1)
                                    if (request[3].toInt() == chunks) device.nfc = nfcWrite.toByteArray()
                                }
                                0x22 -> device.nfc
                                else -> ByteArray(0)
                            }
                            device.notify(rx, byteArrayOf(0xEF.toByte(), request[1], msg.size.toByte()) + msg)
                        }
                        request[0] == 0xAA.toByte() -> {
                            // A stopped exercise is the band's record (its minutes, kcal, heart rate) until the history (0xEE 0x10) hands it over.
                            if (request[1] == 0x20.toByte() && request[3] == 0x04.toByte() && exercise != null) {
                                val s = seconds
                                val start = java.text.SimpleDateFormat("yyyyMMddHHmm", java.util.Locale.US).format(since)
                                ran = exercises(mapOf("exercise" to "$start,${s / 60},${s / 6},ETC,${measured["hr"] ?: "0"}", "hr" to (measured["hr"] ?: "0")))
                            }
                            val payload = if (request[1] == 0x30.toByte() && request[3] == 0x05.toByte())
                                byteArrayOf(0) + firmware.toByteArray().copyOf(6) + 0
                            else if (request[1] == 0x10.toByte()) urban(request[3].toInt(), measured)
                            else if (request[1] == 0x20.toByte() && request[3] == 0x08.toByte()) byteArrayOf(0, 0, 0) else ByteArray(0)
                            device.notify(rx, frame((request[1] + 1) and 0xFF, payload))
                            // An exercise started (0x20 0x03) reports each second until it stops (0x04) or is cancelled (0x18).
                            if (request[1] == 0x20.toByte() && request[3] in listOf<Byte>(0x03, 0x04, 0x18)) exercise = null
                            if (request[1] == 0x20.toByte() && request[3] == 0x03.toByte()) exercise = report(device, rx, (measured["hr"] ?: "0").toInt()).also { since = System.currentTimeMillis() }
                            // Paused (0x17) it stops its reports and its count; resumed (0x16) it goes on from there.
                            if (request[1] == 0x20.toByte() && request[3] in listOf<Byte>(0x16, 0x17)) paused = request[3] == 0x17.toByte()
                        }
                    }
                }
            }
        }

        /** A request frame's answer or the band's report: STX 0xAA, [type], length, [payload], checksum, 0xA5 0x5A 0x7E. */
        private fun frame(type: Int, payload: ByteArray): ByteArray {
            val sum = type + payload.size + payload.sumOf { it.toInt() and 0xFF }
            return byteArrayOf(0xAA.toByte(), type.toByte(), payload.size.toByte()) + payload + byteArrayOf(sum.toByte(), 0xA5.toByte(), 0x5A, 0x7E)
        }

        /** The band's exercise that runs now (its report each second), null when none runs; its running seconds; whether it is paused. */
        private var exercise: Runnable? = null
        private var seconds = 0
        private var paused = false

        /**
         * The band's exercise, started now: each second, while it runs and the program holds the connection, the band
         * reports it unrequested on [rx], a frame of type 0x22 laid out as the SDK's FullDataReply: its running seconds (not
         * counted while paused), steps (2 a second), heart rate [bpm], altitude 0, kcal (one each 6 seconds, 10 a minute).
         */
        private fun report(device: BleDevice, rx: UUID, bpm: Int): Runnable {
            seconds = 0
            paused = false
            val handler = Handler(Looper.getMainLooper())
            return object : Runnable {
                override fun run() {
                    if (exercise !== this || !device.connected) return
                    val s = if (paused) seconds else ++seconds
                    if (!paused) device.notify(rx, frame(0x22, byteArrayOf((s shr 8).toByte(), s.toByte(), (s * 2 shr 8).toByte(), (s * 2).toByte(), bpm.toByte(),
                        0, 0, (s / 6 shr 8).toByte(), (s / 6).toByte())))
                    handler.postDelayed(this, 1000)
                }
            }.also { handler.postDelayed(it, 1000) }
        }

        /** The band's exercise records (answer to 0xEE 0x10) from what it [measured] (see [band]). */
        private fun exercises(measured: Map<String, String>): ByteArray = measured["exercise"]?.split(",")?.let { (start, minutes, kcal, mode, bpm) ->
            val t = start.chunked(2).map { it.toInt() }
            val m = minutes.toInt()
            byteArrayOf(ExerciseModeState.valueOf(mode).idx.toByte(), t[1].toByte(), t[2].toByte(), t[3].toByte(), t[4].toByte(), t[5].toByte(),
                (m / 60).toByte(), (m % 60).toByte(), (kcal.toInt() shr 8).toByte(), kcal.toInt().toByte(), (measured["hr"] ?: "0").toInt().toByte(),
                m.toByte()) + ByteArray(m) { bpm.toInt().toByte() }
        } ?: ByteArray(0)

        /**
         * A CareSens Premier N glucose meter (advertising as `CareSens`) holding one reading of [mgdl] mg/dL taken when
         * it comes near, with the Bluetooth Glucose Profile's characteristics the code names (BluetoothLeConst.Glucose:
         * measurement 0x2A18, record access control point 0x2A52). Asked on its control point to report its stored
         * records ([0x01, operator, ...]; operator 0x03 with filter type 0x01: those from the sequence number that
         * follows), it notifies each as a Glucose Measurement (flags 0x03: time offset and concentration in kg/L, an
         * SFLOAT of exponent -5), then the control point's response [0x06, 0x00, 0x01, 0x01] (success).
         */
        fun glucose(mgdl: Int): BleDevice {
            fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
            val measurement = uuid("2a18")
            val racp = uuid("2a52")
            val now = java.util.Calendar.getInstance()
            val year = now.get(java.util.Calendar.YEAR)
            val record = byteArrayOf(0x03, 1, 0, year.toByte(), (year shr 8).toByte(), (now.get(java.util.Calendar.MONTH) + 1).toByte(),
                now.get(java.util.Calendar.DAY_OF_MONTH).toByte(), now.get(java.util.Calendar.HOUR_OF_DAY).toByte(),
                now.get(java.util.Calendar.MINUTE).toByte(), now.get(java.util.Calendar.SECOND).toByte(), 0, 0,
                mgdl.toByte(), (0xB0 or (mgdl shr 8 and 0x0F)).toByte(), 0x11)
            return BleDevice("C0:FF:EE:00:08:01", "CareSens 0801", listOf(service(uuid("1808"), measurement, racp)),
                advertising("CareSens 0801", 0x1808)).apply {
                answer = { device, c, request ->
                    if (c.uuid == racp && request[0] == 0x01.toByte()) {
                        val from = if (request[1] == 0x03.toByte()) (request[3].toInt() and 0xFF) + (request[4].toInt() and 0xFF shl 8) else 0
                        if (from <= 1) device.notify(measurement, record)
                        device.notify(racp, byteArrayOf(0x06, 0x00, 0x01, 0x01))
                    }
                }
            }
        }

        /**
         * An InBody H20 body-composition scale (advertising as `InBodyH20New`) with BluetoothLeConst.INBODY's service: the
         * program writes to 6e400002 and the scale notifies on 6e400003. Told the user's height (in tenths of a cm, high
         * byte then low), gender, age and checksum, it weighs the user standing on it: it answers `OK\r` and its 109-byte
         * result frame (InBodyRecord.getH20's layout: bytes 6-7 the height it was told, 8-9 [weight] kg, 10-11 [fat] %,
         * 12-13 [muscle] kg, in tenths, high byte first) in notifications of up to 20 bytes. It weighs once.
         */
        fun scale(weight: Double, fat: Double, muscle: Double): BleDevice {
            val write = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
            val notify = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
            return BleDevice("C0:FF:EE:00:0B:01", "InBodyH20New", listOf(service(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                write, notify)), advertising("InBodyH20New")).apply {
                answer = { device, c, request ->
                    if (c.uuid == write && request.size > 4) {
                        val frame = ByteArray(109)
                        frame[6] = request[0]; frame[7] = request[1]
                        listOf(weight, fat, muscle).forEachIndexed { i, v ->
                            Math.round(v * 10).toInt().let { frame[8 + 2 * i] = (it shr 8).toByte(); frame[9 + 2 * i] = it.toByte() } }
                        ("OK\r".toByteArray() + frame).toList().chunked(20).forEach { device.notify(notify, it.toByteArray()) }
                        device.answer = { _, _, _ -> }
                    }
                }
            }
        }

        /**
         * An iriver SB-E103B scale (advertising as `icomon`; placeholder UUIDs: service 0xe1030, the program writes to
         * 0xe1031, the scale notifies on 0xe1032). Told the user's gender, age and height, it weighs the user standing on
         * it: it notifies each of its [values] (BlankRecord's titles in order, WEIGHT to protein) as [0, 0, 0, index, value
         * high, value low] (tenths; visceral fat, calories and age whole), the last (index 10) ending the reading. It weighs
         * once.
         */
        fun icomon(values: List<Double>): BleDevice {
            fun uuid(n: Int) = UUID.fromString("00000000-0000-0000-0000-%012x".format(n))
            return BleDevice("C0:FF:EE:00:0B:03", "icomon", listOf(service(uuid(0xe1030), uuid(0xe1031), uuid(0xe1032))), advertising("icomon")).apply {
                answer = { device, c, _ ->
                    if (c.uuid == uuid(0xe1031)) {
                        values.forEachIndexed { i, v ->
                            val n = Math.round(if (i == 4 || i == 6 || i == 9) v else v * 10).toInt()
                            device.notify(uuid(0xe1032), byteArrayOf(0, 0, 0, i.toByte(), (n shr 8).toByte(), n.toByte()))
                        }
                        device.answer = { _, _, _ -> }
                    }
                }
            }
        }

        /**
         * An InBody BP170B blood-pressure meter (advertising as `BP170B`; placeholder UUIDs: service 0x170b0, its reading
         * on 0x170b1). Once the program listens to it, the user presses its button and it measures [sys]/[dia] mmHg: it
         * notifies a 14-byte reading as InBodyRecord.getBP170B reads it (each value plus 10: byte 11 the base 10, byte 12
         * the systolic, byte 13 the diastolic). It measures once.
         */
        fun bloodPressure(sys: Int, dia: Int): BleDevice {
            val reading = UUID.fromString("00000000-0000-0000-0000-0000000170b1")
            return BleDevice("C0:FF:EE:00:0B:02", "BP170B", listOf(service(UUID.fromString("00000000-0000-0000-0000-0000000170b0"), reading)),
                advertising("BP170B")).apply {
                subscribed = { device, uuid ->
                    if (uuid == reading) {
                        device.notify(reading, ByteArray(14).also { it[11] = 10; it[12] = (sys + 10).toByte(); it[13] = (dia + 10).toByte() })
                        device.subscribed = { _, _ -> }
                    }
                }
            }
        }

        /** The band's answer to urban mode request [sub] from what it [measured] (see [band]). */
        private fun urban(sub: Int, measured: Map<String, String>): ByteArray {
            val now = java.util.Calendar.getInstance()
            val counts = measured["steps"]?.split(",")?.map { it.toInt() }
            val bpm = measured["hr"]?.toInt()
            fun two(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
            fun activity(status: Int, c: List<Int>) = c.let { (steps, metres, kcal) ->
                byteArrayOf(status.toByte()) + two(steps) + two(metres) + two(kcal) + (bpm ?: 0).toByte() }
            return when (sub) {
                10 -> activity(0, counts ?: listOf(0, 0, 0))
                16 -> counts?.let { activity(now.get(java.util.Calendar.HOUR_OF_DAY), it) } ?: ByteArray(0)
                18 -> bpm?.let { byteArrayOf(now.get(java.util.Calendar.HOUR_OF_DAY).toByte(), now.get(java.util.Calendar.MINUTE).toByte(), it.toByte(), 0) } ?: ByteArray(0)
                20 -> measured["sleep"]?.split(",")?.let { (start, deep, light) ->
                    val t = start.chunked(2).map { it.toInt() }
                    byteArrayOf(t[1].toByte(), t[2].toByte(), t[3].toByte(), t[4].toByte(), t[5].toByte()) +
                        two(deep.toInt() + light.toInt()) + two(deep.toInt()) + two(light.toInt()) + 0 + 0 } ?: ByteArray(0)
                else -> ByteArray(0)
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
