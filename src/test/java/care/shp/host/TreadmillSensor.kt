package care.shp.host

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A treadmill's exercise sensor near the phone (the program's ble/sensor), as a BleDevice: it advertises its name (the
 * text of the QR code on the treadmill) and serves a UART-like service: the program writes its commands to RX
 * (SensorRecord.RX) and the sensor answers and reports on TX. A command is F1, its code, a length, the payload and a
 * checksum; the sensor answers each with F2, the same code, a length and the result 0 (done). Its readings are the
 * test's or the step's: the belt's distance, speed and average speed, sent as the program's SensorRecord reads them (a
 * frame whose second byte is 04, a count, the sensor's time yyMMddHHmmss in decimal digits, each value in hundredths
 * in two bytes, high first, and a status byte).
 */
class TreadmillSensor(name: String) {
    val device = BleDevice("C0:FF:EE:00:07:01", name, listOf(BleDevice.service(SERVICE, RX, TX)), BleDevice.advertising(name))
    private var count = 0

    init {
        device.answer = { sensor, _, command ->
            if (command[0] == 0xF1.toByte()) sensor.notify(TX, byteArrayOf(0xF2.toByte(), command[1], 1, 0))
        }
    }

    /** The sensor reads the belt: DISTANCE (km), SPEED and AVERAGE speed (km/h), and reports them to the program. */
    fun reading(distance: Double, speed: Double, average: Double) {
        val time = SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Date()).chunked(2).map { it.toInt(16).toByte() }
        val values = listOf(distance, speed, average).flatMap { v -> Math.round(v * 100).toInt().let { listOf((it shr 8).toByte(), it.toByte()) } }
        device.notify(TX, byteArrayOf(0xF3.toByte(), 0x04, 14, (++count).toByte()) + time + values + 0)
    }

    private companion object {
        val SERVICE: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val RX: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        val TX: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    }
}
