/*
 * Builds the hex command string for a device from an ordered list of command items. Keys naming
 * profile fields (gender, age, height) are filled from the stored user profile, "h20_sum" adds a
 * checksum of the bytes built so far, "seq" reads a stored sequence for the device address, and
 * other items add their fixed value. Item order fixes the byte layout, and a checksum covers only
 * items placed before it.
 */
package care.shp.ble.module.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import care.shp.ble.module.BluetoothLeDataFactory
import care.shp.ble.module.BluetoothLeParser
import care.shp.common.utils.CommonUtil
import java.util.UUID

class BluetoothLeGattCommand {
    var type: String? = null
    var uuid: UUID
    var command: List<BluetoothLeGattCommandItem>

    constructor(uuid: String?, command: List<BluetoothLeGattCommandItem>) {
        // A string that is not a valid UUID makes the constructor throw.
        this.uuid = UUID.fromString(uuid)
        this.command = command
    }

    fun getCommand(context: Context, bluetoothDevice: BluetoothDevice): String {
        var cmdString = ""

        val userSynapseInfo = CommonUtil.getProfile(context)
        val profile = userSynapseInfo?.profile
        // Without a stored profile no item is processed and an empty string is returned.
        if (profile != null) {
            val height = profile.height.toInt()
            for (cmd in command) {
                when (cmd.key) {
                    "gender" -> {
                        // Yields a two-character value: for types other than "inbody", gender
                        // "C01601" gives "01" and any other gives "02"; for "inbody" they give
                        // "00" and "01".
                        val genderValue = ("0" + if (("inbody" != cmd.type)) {
                            if ("C01601" != profile.gender) 2 else 1
                        } else {
                            if ("C01601" != profile.gender) 1 else 0
                        })
                        cmdString += genderValue
                    }
                    "age" ->
                        cmdString += BluetoothLeParser.getHexString(
                            profile.age.toByte()
                        )
                    "height_high" -> {
                        // Height in tenths split into two bytes, e.g. 170 gives 1700 / 256 = 6
                        // here and 1700 % 256 = 164 in the low byte below.
                        cmdString += BluetoothLeParser.getHexString(
                            (height * 10.0 / 256).toInt().toByte()
                        )
                    }
                    "height_low" -> {
                        cmdString += BluetoothLeParser.getHexString(
                            (height * 10.0 % 256).toInt().toByte()
                        )
                    }
                    "height" -> {
                        cmdString += BluetoothLeParser.getHexString(
                            height.toByte()
                        )
                    }
                    "h20_sum" -> {
                        // Sums the bytes already built with byte wrap-around, keeps the low six
                        // bits and adds 8, e.g. bytes 0x02 and 0x1E sum to 32, giving 40.
                        var sum: Byte = 0
                        val data = BluetoothLeParser.hexToBytes(cmdString)
                        for (d in data) {
                            sum = (sum + d).toByte()
                        }

                        val sumString = BluetoothLeParser.getHexString(((sum.toInt().and(0x3F)) + 8).toByte())
                        cmdString += sumString
                    }
                    "seq" -> {
                        // The stored sequence is looked up by the device's address.
                        val seq = BluetoothLeDataFactory.getRepository(context).getSequence(bluetoothDevice.address)
                        // a stored sequence is continued with the next number
                        cmdString += BluetoothLeParser.intToUnsignedByte16(if (seq != 0) seq + 1 else seq)

                        Log.d(BluetoothLeGattCommand::class.java.simpleName, cmd.key + " start sequence ==> " + seq)
                    }
                    else -> {
                        // Any unrecognised key appends its fixed value verbatim.
                        cmdString += cmd.value
                    }
                }
            }
        }

        return cmdString
    }
}
