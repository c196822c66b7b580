/*
 * Declares the Room database holding the step table at schema version 5, with DateTypeConvert
 * handling Date columns and stepItemDao giving query access.
 */
package care.shp.common.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import care.shp.common.database.room.dao.StepItem
import care.shp.common.database.room.dao.StepItemDao
import care.shp.common.database.room.typeconvert.DateTypeConvert

@Database(entities = [StepItem::class], version = 5)
@TypeConverters(DateTypeConvert::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun stepItemDao(): StepItemDao
}
