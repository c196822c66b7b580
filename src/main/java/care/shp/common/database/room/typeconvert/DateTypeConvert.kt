package care.shp.common.database.room.typeconvert

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room converter pair storing a Date as epoch milliseconds, e.g. 0 ↔ 1970-01-01 UTC.
 */
class DateTypeConvert {
    @TypeConverter
    fun fromTimeStamp(millis: Long): Date {
        return Date(millis)
    }
    @TypeConverter
    fun toTimeStamp(date: Date): Long {
        return date.time
    }
}
