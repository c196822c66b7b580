package care.shp.ble.record

import android.content.Context
import android.util.Log
import care.shp.ble.module.BluetoothLeDataFactory
import care.shp.ble.module.BluetoothLeParser
import care.shp.library.util.DateUtil
import java.util.Calendar
import java.util.Date

object GlucoseRecord {
    private fun getDateTime(timeOffsetPresent: Boolean, data: ByteArray): Long {
        val year = BluetoothLeParser.unsignedByte16ToInt(data[0], data[1])
        val month = BluetoothLeParser.unsignedByteToInt(data[2])
        val day = BluetoothLeParser.unsignedByteToInt(data[3])
        val hour = BluetoothLeParser.unsignedByteToInt(data[4])
        val minute = BluetoothLeParser.unsignedByteToInt(data[5])
        val second = BluetoothLeParser.unsignedByteToInt(data[6])

        val date = Calendar.getInstance()
        // Calendar months are zero-based, so month 1 becomes 0.
        date.set(year, month - 1, day, hour, minute, second)

        var dateLong = date.timeInMillis
        if (timeOffsetPresent && data.size > 8) {
            // The time offset is a signed 16-bit count of minutes, low byte first.
            val offset = (data[8].toInt() shl 8) or (data[7].toInt() and 0xFF)
            dateLong += offset * 60 * 1000L
        }

        return dateLong
    }

    fun getGlucoseRecord(context: Context?, addr: String?, data: ByteArray): MutableMap<String, Any> {
        // data[0]: flags, data[1..2]: sequence number, data[3..9]: date and time, data[10..11]: time offset (if present), then concentration
        val type = data[0]
        // If bit 0x02 is clear, there is no concentration field and VALUE is 0.0.
        val concentrationUnitPresent = type.toInt() and 0x02 > 0
        val timeOffsetPresent = type.toInt() and 0x01 > 0

        // These bytes are the year (two bytes), then month, day, hour, minute and second, then the time offset if present.
        val dateLong = getDateTime(timeOffsetPresent, data.copyOfRange(3, if (timeOffsetPresent) 12 else 10))
        val seq = BluetoothLeParser.unsignedByte16ToInt(data[1], data[2])
        val valueIndex = if (timeOffsetPresent) 12 else 10
        val value = if (concentrationUnitPresent) BluetoothLeParser.bytesToFloat(data[valueIndex], data[valueIndex + 1]).toDouble() else 0.0

        val format = "yyyy-MM-dd HH:mm:ss"
        val date = DateUtil.format(Date(dateLong), format)

        val result = HashMap<String, Any>()
        // Only readings from the last five minutes are reported
        if (System.currentTimeMillis() - dateLong < 5 * 60 * 1000) {
            result["DATE"] = date
            result["VALUE"] = value
            result["seq"] = seq
        }

        // Remember the last sequence number for this device
        BluetoothLeDataFactory.getRepository(context!!).setSequence(addr, seq)
        Log.d("getGlucoseRecord", "save sequence ==> $seq")

        return result
    }
}
