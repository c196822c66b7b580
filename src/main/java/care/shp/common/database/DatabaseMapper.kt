/*
 * Converts band, sleep, log and wearable records into ContentValues rows keyed by database column
 * names, which must match the table schemas exactly, including their mixed letter case. Each
 * function builds a fresh set of values and writes nothing to the database itself.
 */
package care.shp.common.database

import android.content.ContentValues

import care.shp.library.util.DateUtil
import care.shp.library.wearable.Payload
import care.shp.model.data.BandRawDataModel

import com.alronor.wearable.band.sdk.core.item.SleepItem

import java.util.Date

object DatabaseMapper {
    fun getBandRawContentValue(bandRawDataModel: BandRawDataModel): ContentValues {
        return ContentValues().apply {
            put("BAND_DATE", bandRawDataModel.date)
            put("DATE_MILLISEC", bandRawDataModel.dateLong)
            // The device name is always stored empty for band raw rows, unlike wearable rows,
            // which take it from the caller.
            put("WEAR_DEVICE_NAME", "")
            put("M_STEP", bandRawDataModel.mstep)
            put("B_STEP", bandRawDataModel.bstep)
            put("DISTANCE", bandRawDataModel.distance)
            put("CALORIES", bandRawDataModel.calories)
            put("HRM", bandRawDataModel.hrm)
            put("STRESS", bandRawDataModel.stress)
            put("SPEED", bandRawDataModel.speed)
            put("ALTITUDE", bandRawDataModel.altitude)
            put("TIME", bandRawDataModel.time)
            put("TYPE", bandRawDataModel.type)
            // The sent flag is copied from the model here, while the sleep and wearable mappers
            // always start it at "f".
            put("data_send_yn", bandRawDataModel.dataSentYN)
        }
    }

    fun getBandSleepContentValue(sleepSyncItem: SleepItem): ContentValues {
        return ContentValues().apply {
            // The date and millisecond stamps come from the moment of mapping, not from the sleep
            // item, and sleep_time is always stored as 0.
            put("band_date", DateUtil.getTodayDate())
            put("date_millis", System.currentTimeMillis())
            put("sleep_time", 0)
            put("start_sleep_time", sleepSyncItem.startSleepTime)
            put("end_sleep_time", sleepSyncItem.endSleepTime)
            put("current_sleep_time", sleepSyncItem.currentSleepTime)
            put("sleep_hour", sleepSyncItem.sleepHour)
            put("total_time", sleepSyncItem.totalTime)
            put("total_deep", sleepSyncItem.totalDeep)
            put("total_light", sleepSyncItem.totalLight)
            put("hour_deep", sleepSyncItem.hourDeep)
            put("hour_light", sleepSyncItem.hourLight)
            put("data_send_yn", "f")
        }
    }

    fun getLogContentValue(millis: Long, log: String?, description: String): ContentValues {
        return ContentValues().apply {
            put("DATE_MILLISEC", millis)
            // The same instant is stored twice: as raw milliseconds and as a yyyyMMdd day string
            // formatted by DateUtil.
            put("dateTime", DateUtil.format(Date(millis), "yyyyMMdd"))
            // A null log is stored as a SQL NULL in the logger column.
            put("logger", log)
            put("description", description)
        }
    }

    fun getWearableRawContentValue(data: Payload.Data, deviceName: String): ContentValues {
        return ContentValues().apply {
            put("create_date", data.createDate)
            put("create_millis", data.createMillis)
            put("WEAR_DEVICE_NAME", deviceName)
            // Daily and per-record counts are stored side by side for steps, calories, distance
            // and floors, each copied unchanged from the payload.
            put("daily_step", data.dailyStepCount)
            put("step", data.step)
            put("walking_step", data.walkingStep)
            put("running_step", data.runningStep)
            put("daily_calories", data.dailyCalories)
            put("calories", data.calories)
            put("daily_distance", data.dailyDistance)
            put("distance", data.distance)
            put("daily_floor", data.dailyFloor)
            put("floor", data.floor)
            put("heart_rate", data.heartRate)
            put("speed", data.speed)
            put("elevation_gain", data.elevationGain)
            put("data_type", data.dataType)
            put("data_send_yn", "f")
        }
    }
}
