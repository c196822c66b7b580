/*
 * Defines a Room row for the heart table: a heart rate with its package and date strings, keyed by
 * millis.
 */
package care.shp.common.database.room.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "heart")
data class HeartRateItem(
    @PrimaryKey val millis: Long = 0,
    val createDtm: String? = null,
    val updateDtm: String? = null,
    val packageNm: String? = null,
    val heartRate: Double = 0.0,
)
