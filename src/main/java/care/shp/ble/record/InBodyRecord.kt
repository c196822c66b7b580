/*
 * Decodes body-composition and blood-pressure packets into result maps. getH20 joins the packets
 * into one buffer. ReadH20Data reads that buffer as big-endian two-byte values in tenths, starting
 * at offset 6, and writes them into a comma-separated string. getH20 then takes height, weight,
 * fat and the fourth field from that string and derives BMI through getBMI.
 */
package care.shp.ble.record

import care.shp.ble.module.BluetoothLeParser
import care.shp.library.util.AppUtil
import kotlin.math.pow

object InBodyRecord {
    private fun ReadH20Data(frame: ByteArray): String {
        val push = StringBuilder()
        var index = 6

        // 6-7: Height
        push.append((((0xFF and frame[index].toInt()).shl(8) or (0xFF and frame[index + 1].toInt())) / 10.0).toDouble())
        push.append(",")
        index += 2
        // 8-9: Weight
        push.append(((frame[index].toInt() and 0xFF shl 8 or (frame[index + 1].toInt() and 0xFF)) / 10.0).toDouble())
        push.append(",")
        index += 2
        // 10-11: Body Fat
        push.append((((0xFF and frame[index].toInt()).shl(8) or (0xFF and frame[index + 1].toInt())) / 10.0).toDouble())
        push.append(",")
        index += 2
        push.append((((0xFF and frame[index].toInt()).shl(8) or (0xFF and frame[index + 1].toInt())) / 10.0).toDouble())
        push.append(",")
        index += 2
        // Only the high byte is scaled, and by ten instead of 256: high 3, low 5 gives 30 + 5 =
        // 35.
        var protein = (0xFF and frame[index].toInt()).shl(8)
        if (protein > 0) protein = protein / 256 * 10
        push.append(protein + (0xFF and frame[index + 1].toInt()))
            .append(",")
        index += 2
        // 41 two-byte values, scaled by position
        for (pos in 0..40) {
            val value =
                (0xFF and frame[index + 2 * pos].toInt()).shl(8) or (0xFF and frame[index + 1 + 2 * pos].toInt())

            // Values 16 to 20 are thousandths and value 3 is hundredths; the loop reads offsets 16
            // through 97.
            if (pos == 16 || pos == 17 || pos == 18 || pos == 19 || pos == 20) {
                push.append(value / 1000.0).append(",")
            } else if (pos == 3) {
                push.append(value / 100.0).append(",")
            } else {
                push.append(value / 10.0).append(",")
            }
        }

        try {
            // With a 109-byte buffer, as getH20 passes, bytes 98 to 106 are appended as characters
            // after the last value's trailing comma.
            if (frame.size > 108) {
                for (i in 0..8) {
                    push.append(frame[98 + i].toInt().toChar())
                }
            } else {
                push.append("0")
            }
        } catch (e: Exception) {
        }

        return push.toString()
    }

    fun getBMI(height: String, weight: String): String {
        // Dividing the squared height by 10000 treats it as centimetres: 170 and 65 give 2.89 and
        // 65 / 2.89 = 22.49, rounded to 22.5.
        val heightSquared = height.toDouble().pow(2.0) / 10000
        return (Math.round(weight.toDouble() / heightSquared * 10.0) / 10.0).toString()
    }

    fun getBP170B(bytes: ByteArray?): MutableMap<String, Any>? {
        val strings = BluetoothLeParser.bytesToHex(bytes)!!
        // The two minus-ten terms cancel, so SYS is decoded entry 12 minus entry 11; DIA is entry
        // 13 minus 10, and either below 10 yields null.
        val sys =
            Integer.decode("0x" + strings[12]) - 10 - (Integer.decode("0x" + strings[11]) - 10)
        val dia =
            Integer.decode("0x" + strings[13]) - 10
        return if (sys < 10 || dia < 10) null
        else {
            val result = HashMap<String, Any>()
            result["SYS"] = sys.toDouble()
            result["DIA"] = dia.toDouble()
            result
        }
    }

    fun getH20(data: List<ByteArray>): MutableMap<String, Any> {
        // Packets are copied back to back; more than 109 bytes in total throws, and fewer leaves
        // trailing zeros.
        val newArray = ByteArray(109)
        var x = 0
        for (array in data) {
            for (i in array.indices) {
                newArray[x] = array[i]
                x++
            }
        }
        val height = ReadH20Data(newArray).split(",".toRegex()).toTypedArray()
        val result = HashMap<String, Any>()
        result["WEIGHT"] = height[1]
        result["FAT"] = height[2]
        result["BMI"] = getBMI(height[0], height[1])
        result["MUSCLE"] = String.format(AppUtil.getLocale(), "%.1f", height[3].toFloat())

        return result
    }
}
