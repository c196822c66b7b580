package care.shp.common.database.room.typeconvert

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room converter pair storing a Date as epoch milliseconds, e.g. 0 ↔ 1970-01-01 UTC; a null Date
 * (a step row's updateDtm before its first update) is stored as NULL and read back as null.
 */
class DateTypeConvert {
    @TypeConverter
    fun fromTimeStamp(millis: Long?): Date? {
        return millis?.let { Date(it) }
    }
    @TypeConverter
    fun toTimeStamp(date: Date?): Long? {
        return date?.time
    }
}
