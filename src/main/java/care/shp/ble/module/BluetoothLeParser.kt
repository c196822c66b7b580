/*
 * Converts between hex text and bytes for BLE payloads. hexToBytes parses pairs of hex digits and
 * can append a one-byte checksum from sumBytes. The byte-to-hex helpers look up each nibble in
 * hexArray. The 16-bit helpers read little-endian pairs in which the second byte contributes only
 * its low 4 bits.
 */
package care.shp.ble.module

import android.util.Log
import care.shp.library.util.DateUtil
import java.util.ArrayList
import java.util.Date

object BluetoothLeParser {
    private val hexArray = "0123456789ABCDEF".toCharArray()

    fun hexToBytes(hex: String): ByteArray {
        return hexToBytes(hex, true)
    }

    fun hexToBytes(hex: String, withSum: Boolean): ByteArray {
        Log.d(BluetoothLeParser::class.java.simpleName, "hexToBytes() ==> $hex")
        val len = hex.length / 2
        val result = ArrayList<Byte>()
        for (i in 0 until len) {
            val byteHex = hex.substring(i * 2, i * 2 + 2)
            result.add(hexToByte(byteHex))
            // With even-length input this fires on the last pair: for "A1B2", lastIndex is 3 and
            // 3/2 = 1 is the final i, so the sum byte follows B2. Seven parsed bytes always get a
            // checksum, even when withSum is false.
            if (hex.lastIndex / 2 == i && (withSum || len == 7)) {
                // Append the checksum byte.
                sumBytes(result)
            }
        }
        return result.toByteArray()
    }

    private fun hexToByte(hex: String): Byte = hex.toInt(16).toByte()

    fun bytesToFloat(b1: Byte, b2: Byte): Float {
        // Builds a 12-bit value: 0x34 and 0xF2 give 0x34 + (0x2 shl 8) = 0x234 = 564.
        return (unsignedByteToInt(b1) +
                ((unsignedByteToInt(b2) and 0B1111) shl 8)).toFloat()
    }

    fun bytesToHex(b: ByteArray?): Array<String>? {
        if (b == null) {
            Log.d("", "bytesToHex() ==> null")
            return null
        }
        return Array(b.size) { getHexString(b[it]) }
    }

    fun bytesToHexString(bytes: ByteArray?): String {
        val hexStrings = bytesToHex(bytes)
        var text = ""
        // A null array makes this !! throw a NullPointerException.
        for (item in hexStrings!!) {
            text += item
        }

        // Trim leading and trailing characters up to and including a space.
        var empty = true
        var start = 0
        var end = text.length - 1

        while (start <= end) {
            val character = if (empty) text[start].toInt() else text[end].toInt()
            if (character <= 32) {
                if (empty) {
                    ++start
                } else {
                    --end
                }
            } else {
                if (empty) {
                    empty = false
                } else {
                    break
                }
            }
        }
        return text.subSequence(start, end + 1).toString()
    }

    fun getDate(time: Long): String {
        return DateUtil.format(Date(time), "yyyyMMddHHmmss")
    }

    fun getHexString(b: Byte): String {
        val unsignedByte = unsignedByteToInt(b)
        // A byte of -1 becomes 255, whose nibbles 15 and 15 give "FF".
        val hexChars = charArrayOf(hexArray[unsignedByte.ushr(4)], hexArray[unsignedByte and 0B1111])
        return String(hexChars)
    }

    fun intToUnsignedByte16(key: Int): String {
        // The low byte comes first, so 0x1234 gives "3412".
        return bytesToHexString(byteArrayOf((key and 0XFF).toByte(), (key shr 8 and 0XFF).toByte()))
    }

    fun sumBytes(bytes: MutableList<Byte>) {
        var result = 0
        for (item in bytes) {
            result += item
        }
        // Only the low 8 bits are kept, so summing signed bytes gives the same byte as summing
        // unsigned ones: 0x80 + 0x90 is -240, which is stored as 0x10.
        bytes.add(result.toByte())
    }

    fun toByteArray(list: List<ByteArray>): ByteArray {
        val payload = ArrayList<Byte>()
        for (item in list) {
            for (byte in item) {
                payload.add(byte)
            }
        }

        val plainChars = ByteArray(payload.size)
        for (index in plainChars.indices) {
            plainChars[index] = payload[index]
        }

        return plainChars
    }

    fun unsignedByte16ToInt(b1: Byte, b2: Byte): Int {
        return unsignedByteToInt(b1) + (unsignedByteToInt(b2) and 0B1111 shl 8)
    }

    fun unsignedByteToInt(b: Byte): Int = b.toInt() and 0XFF
}
