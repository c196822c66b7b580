/*
 * Declares the Room queries over the step table, where createDtm holds the yyyyMMdd day used by
 * most filters. RoomManager writes with has, update and insert, and reads per-day maxima, hourly
 * differences and per-group sums.
 */
package care.shp.common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import java.util.Date

@Dao
interface StepItemDao {
    @Query("SELECT * FROM step ORDER BY createDtm DESC")
    fun getAll(): List<StepItem>

    @Query("SELECT * FROM step WHERE createDtm = :date")
    fun getList(date: String): List<StepItem>

    /**
     * Both bounds are inclusive and compared as strings, which follows date order for yyyyMMdd
     * values.
     */
    @Query("SELECT * FROM step WHERE createDtm BETWEEN :start AND :end ORDER BY createDtm ASC")
    fun getBetween(start: String, end: String): List<StepItem>

    @Insert
    fun insertAll(vararg stepList: StepItem)

    @Insert
    fun insert(stepItem: StepItem)

    @Delete
    fun delete(item: StepItem)

    /**
     * Matches on package and start only, so every row of that package starting then is rewritten;
     * updateDtm defaults to the call time.
     */
    @Query("UPDATE step SET `to` = :end, step = :step, updateDtm = :updateDt WHERE packageNm = :packageNm AND `from` = :start")
    fun update(packageNm: String, start: Date, end: Date, step: Long, updateDt: Date = Date()): Int

    @Query("SELECT count(*) FROM step WHERE packageNm = :packageNm AND `from` = :start AND `to` = :end")
    fun has(packageNm: String, start: Date, end: Date): Int

    /**
     * Sums step per package, day, start and end group; seq, millis, updateDtm and device come from
     * one row of the group as SQLite picks it.
     */
    @Query("SELECT seq, millis, updateDtm, device, packageNm, createDtm, `from`, `to`, SUM(step) as step FROM step WHERE createDtm = :date GROUP BY packageNm, createDtm, `from`, `to` ORDER BY packageNm, createDtm, `from`, `to`")
    fun getSamsungHealthDailyList(date: String): List<StepItem>

    /**
     * Keeps only the group with the latest end; null when the day has no rows.
     */
    @Query("SELECT seq, millis, updateDtm, device, packageNm, createDtm, `from`, `to`, SUM(step) as step FROM step WHERE createDtm = :date GROUP BY packageNm, createDtm, `from`, `to` ORDER BY `to` DESC LIMIT 1")
    fun getSamsungHealthCurrentStepCount(date: String): StepItem?

    @Query("SELECT strftime('%H', `to` / 1000, 'unixepoch', CASE WHEN strftime('%H:%M', `to` / 1000, 'unixepoch', 'localtime') == '00:00' THEN 'startofday' ELSE 'localtime' END) AS 'time', MAX(step) - MIN(step) AS 'step' FROM step WHERE createDtm = :date GROUP BY createDtm, time ORDER BY time")
    fun getDailyStepList(date: String): List<StepGraphData>

    @Query("SELECT MAX(step) FROM step WHERE createDtm = :date")
    fun getMaxStep(date: String): Long

    @Query("DELETE FROM step")
    fun deleteAll()

    // createDtm이 주어진 날짜보다 이전인 항목을 삭제한다.
    @Query("DELETE FROM step WHERE createDtm < :date")
    fun deleteLegacyData(date: String): Int

    /**
     * time is the hour of `to` read as an integer; step is the largest minus the smallest value
     * stored in that hour, so a lone snapshot gives 0.
     */
    data class StepGraphData(
        val time: Int = 0,
        val step: Long = 0,
    )
}
