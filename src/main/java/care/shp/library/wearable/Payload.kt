/*
 * Describes a command exchanged with a wearable node and the measurement record it may carry. A
 * Payload is built with a command type and name, filled through addParam, header and data, then
 * sent as a DataMap holding its Gson JSON. Its nested Data record routes every counter assignment
 * through ValidationUtil.getBiggerValue and derives millisecond stamps and yyyyMMdd day strings
 * from boot-relative durations.
 */
package care.shp.library.wearable

import android.content.Context
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.ValidationUtil
import com.google.android.gms.wearable.DataMap
import com.google.gson.Gson
import java.io.Serializable
import java.time.Duration
import java.util.Date

class Payload(commandType: Int, command: String) : Serializable {
    var code: Int = 0
    var data: Data? = null
    var isTimeOut: Boolean = false
    var commandType: Int = -1
    var command: String = ""
    var param: MutableMap<String, Any> = mutableMapOf()
    var strJson: String = ""
    var result: Boolean = true
    var identifier: String = "0"
    val header: MutableMap<String, Any> = mutableMapOf()

    init {
        // Runs after the property initializers above, so the constructor arguments replace the -1
        // and empty defaults.
        this.commandType = commandType
        this.command = command
    }

    class Data(dataType: String) {
        companion object {
            const val DATA_TYPE_MEASURE = "M"
            const val DATA_TYPE_PASSIVE = "P"
            const val DATA_TYPE_EXERCISE = "E"
        }

        var createDate: String? = ""
        var createMillis: Long = -1

        var startMillis: Long = 0
        var endMillis: Long = 0

        var startDuration = ""
        var endDuration = ""

        /**
         * The setter stores ValidationUtil.getBiggerValue of the current and new values rather
         * than the assigned value. The same pattern repeats for each counter below, so the -1 or
         * 0.0 start value takes part in the first call.
         */
        var dailyStepCount: Long = -1
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toLong()
            }
        var step: Long = -1
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toLong()
            }
        var walkingStep: Long = -1
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toLong()
            }
        var runningStep: Long = -1
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toLong()
            }
        var dailyDistance = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var distance = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var calories = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var dailyCalories = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var heartRate = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var speed = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var dailyFloor = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var floor = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }
        var elevationGain = 0.0
            set(value) {
                field = ValidationUtil.getBiggerValue(field, value).toDouble()
            }

        /**
         * Unlike the counters above, exerciseTime is stored exactly as assigned.
         */
        var exerciseTime: Long = 0

        var dataType: String? = ""

        /**
         * Stamps the record with today's yyyyMMdd date and the current wall-clock millis;
         * setEndDurationFromBoot later replaces both.
         */
        init {
            createDate = DateUtil.getTodayDate("yyyyMMdd")
            createMillis = System.currentTimeMillis()
            this.dataType = dataType
        }

        /**
         * Makes the end time the creation time, so createDate keeps the same yyyyMMdd form as the
         * init value.
         */
        private fun setCreateDuration() {
            createMillis = endMillis
            createDate = endDuration
        }

        /**
         * startDuration is the day of the derived startMillis; the creation stamps are left
         * untouched.
         */
        fun setStartDurationFromBoot(startDurationFromBoot: Duration) {
            startMillis = DateUtil.getMillisecondFromBoot(startDurationFromBoot.toMillis())
            startDuration = DateUtil.format(Date(startMillis), "yyyyMMdd")
        }

        fun setEndDurationFromBoot(endDurationFromBoot: Duration) {
            endMillis = DateUtil.getMillisecondFromBoot(endDurationFromBoot.toMillis())

            // 종료 시각이 정확히 00:00:00 이면 1초를 빼서 전날 날짜로 남긴다.
            if ("000000" == DateUtil.format(endMillis, "HHmmss")) {
                endMillis -= 1000
            }

            endDuration = DateUtil.format(Date(endMillis), "yyyyMMdd")
            // Runs after the midnight adjustment so the creation stamps match the adjusted end; an
            // end at exactly 00:00:00 on the 5th gives createDate for the 4th.
            setCreateDuration()
        }
    }

    fun addParam(key: String, value: Any) {
        param[key] = value
    }

    fun asDataMap(): DataMap {
        val map = DataMap()
        // Gson reads the fields directly, so the whole Payload, including header, param and data,
        // becomes one JSON string under the key data.
        map.putString("data", Gson().toJson(this))
        return map
    }

    /**
     * Returns the payload's own header map, not a copy, so entries added by the caller also end up
     * in asDataMap output.
     */
    fun setDefaultHeader(context: Context): MutableMap<String, Any> {
        header["versionCode"] = AppUtil.getLocalAppVersionCode(context)
        header["versionName"] = AppUtil.getLocalAppVersionName(context)
        return header
    }
}
