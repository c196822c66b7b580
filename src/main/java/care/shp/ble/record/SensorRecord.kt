/*
 * Builds command frames for a sensor link and parses its measurement packets into
 * MeasureSensorDataModel. Each command is the hex text F1, a command byte, a one-byte payload
 * length and the payload, passed to BluetoothLeParser.hexToBytes. getValue and length supply the
 * zero-filled payloads and their byte counts.
 */
package care.shp.ble.record

import care.shp.background.model.MeasureSensorDataModel
import care.shp.ble.module.BluetoothLeParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID

object SensorRecord {
    val RX: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")

    private fun getMeter(high: Byte, low: Byte): Double {
        // The low byte is read as unsigned
        val lowValue = low.toString().toDouble()
        // The high byte counts as signed and the low byte as unsigned, in hundredths: high 1, low
        // -12 gives 256 + 244 = 500, so 5.0.
        var highValue = (high.toString().toDouble() * 256.0) + (if (lowValue >= 0.0) lowValue else lowValue + 256.0)
        highValue /= 100.0
        return highValue
    }

    private fun getValue(value: String, length: Int): String {
        return value.ifEmpty {
            // An empty value becomes length bytes of zeros; for example, 12 gives 24 hex zeros.
            String.format("%0" + (length * 2) + "x", 0)
        }
    }

    private fun length(length: Int): String {
        // Counts hex digits as bytes: 24 digits give 0c and 26 give 0d.
        return String.format("%02x", length / 2)
    }

    fun cmdConnect(): ByteArray {
        val value = getValue("", 12)
        return BluetoothLeParser.hexToBytes(("F101" + length(value.length)) + value)
    }

    fun cmdDisconnect(): ByteArray {
        val value = getValue("", 12)
        return BluetoothLeParser.hexToBytes(("F107" + length(value.length)) + value)
    }

    fun cmdPauseExercise(): ByteArray {
        val value = "0A" + getValue("", 12)
        return BluetoothLeParser.hexToBytes(("F105" + length(value.length)) + value)
    }

    fun cmdStartExercise(): ByteArray {
        val value = "0A" + getValue("", 12)
        return BluetoothLeParser.hexToBytes(("F103" + length(value.length)) + value)
    }

    fun cmdStopExercise(): ByteArray {
        val value = getValue("", 12)
        return BluetoothLeParser.hexToBytes(("F106" + length(value.length)) + value)
    }

    fun cmdTimeSync(): ByteArray {
        // The 12 date digits form the hex payload, so the length field is 06.
        val simpleDateFormat = SimpleDateFormat("yyMMddHHmmss")
        val value = simpleDateFormat.format(Date())
        return BluetoothLeParser.hexToBytes(("F108" + length(value.length)) + value)
    }

    fun parse(byteArray: ByteArray): MeasureSensorDataModel {
        var index = 3
        val order = byteArray[index]

        val bytes = BluetoothLeParser.bytesToHex(byteArray)!!
        // Date fields are entries 4 to 9 of the bytesToHex result, with the year counted from
        // 2000.
        index = 4
        val year = bytes[index].toInt() + 2000
        val month = bytes[++index].toInt()
        val day = bytes[++index].toInt()
        val hour = bytes[++index].toInt()
        val minute = bytes[++index].toInt()
        val second = bytes[++index].toInt()
        val date = Calendar.getInstance()
        date.set(year, month - 1, day, hour, minute, second)
        var dateLong = date.timeInMillis
        // Moves to byte 10: hr, rr and pnn are two-byte hundredths values at bytes 10 to 15, and
        // status is byte 16, so the packet needs at least 17 bytes.
        index++
        val hr = getMeter(byteArray[index++], byteArray[index++])
        val rr = getMeter(byteArray[index++], byteArray[index++])
        val pnn = getMeter(byteArray[index++], byteArray[index++])
        val status = byteArray[index++]

        return MeasureSensorDataModel(
            order.toInt(),
            dateLong,
            hr,
            rr,
            pnn,
            status.toInt(),
        )
    }
}
