/*
 * Holds one wearable band's identity (name, MAC address, model type and firmware) plus an optional
 * Play Services capability result. The constructor normalizes the name, and the companion builds
 * an instance from stored preferences. Equality and hashing rest on the MAC address alone.
 */
package care.shp.background.wearable

import android.content.Context

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.StringUtil

import com.google.android.gms.wearable.CapabilityInfo
import com.google.gson.Gson

import java.util.Objects

class WearDeviceInfo(
    name: String = "",
    mac: String = "",
    type: String = "C03100",
    firmware: String = ""
) {

    companion object {
        /**
         * Builds an instance with defaults and then assigns each stored preference through the
         * setters, so the name rules in init do not apply to these values.
         */
        fun getDefaultDeviceInfo(context: Context) : WearDeviceInfo {
            val info = WearDeviceInfo()
            info.name = PreferencesUtil.getDeviceName(context)
            info.mac = PreferencesUtil.getBandMacAddress(context)
            info.type = PreferencesUtil.getBandVersion(context)
            info.firmware = PreferencesUtil.getDeviceFirmwareInfo(context)
            return info
        }
    }

    var capabilityInfo: CapabilityInfo? = null
    var name: String
    var type: String
    var firmware: String
    var mac: String

    init {
        this.name = ""
        this.type = "C03100"
        this.firmware = ""
        this.mac = mac

        // An empty name falls back to the MAC address. For type C03103 the name is cut to its
        // first 12 characters, so a 16-character name keeps 12. A shorter name makes substring
        // throw, and the catch keeps the name whole.
        if (StringUtil.isEmpty(name)) {
            this.name = mac
        } else {
            if ("C03103" == type) {
                try {
                    this.name = name.substring(0, 12)
                } catch (e: Exception) {
                    this.name = name
                }
            } else {
                this.name = name
            }
        }

        this.type = type
        this.firmware = firmware
    }

    /**
     * Only mac is compared, so instances with different names or types are equal when their MAC
     * addresses match. hashCode hashes that same single field to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || WearDeviceInfo::class.java != other::class.java) {
            return false
        } else {
            val that = other as WearDeviceInfo
            return this.mac == that.mac
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(*arrayOf<Any?>(this.mac))
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * A null source clears every field to an empty string, type included, rather than restoring
     * the C03100 default.
     */
    fun copy(wearDeviceInfo: WearDeviceInfo?) {
        this.name = wearDeviceInfo?.name ?: ""
        this.mac = wearDeviceInfo?.mac ?: ""
        this.type = wearDeviceInfo?.type ?: ""
        this.firmware = wearDeviceInfo?.firmware ?: ""
    }
}
