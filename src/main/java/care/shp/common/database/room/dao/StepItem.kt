/*
 * Defines one stored step row: a package's step count between from and to, filed under the
 * yyyyMMdd day kept in createDtm.
 */
package care.shp.common.database.room.dao

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "step")
data class StepItem(
    val millis: Long = 0,
    val createDtm: String? = null,
    val updateDtm: Date? = null,
    val packageNm: String? = null,
    var device: String? = null,
    var from: Date,
    var to: Date,
    var step: Long = 0
) {
    /**
     * Declared outside the constructor, so seq is left out of equals and copy; Room assigns it on
     * insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var seq: Long = 0
}
