/*
 * Turns Health Connect step records into per-package, per-day StepItem rows and reads them back
 * for daily totals and hourly graphs. setStepList passes records through getReportStepCount, which
 * merges records sharing a package and start day; each merged row then updates an identical stored
 * row or is inserted. getWalkHistoryModel reads hourly differences and the latest summed group for
 * a day on an IO coroutine and hands both to a callback.
 */
package care.shp.common.database.room

import androidx.health.connect.client.records.StepsRecord
import androidx.room.Room
import care.shp.SHPApplication
import care.shp.common.database.room.dao.StepItem
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.DiaryStepHistoryModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

class RoomManager {
    companion object {
        private val MANAGER = RoomManager()
        fun getInstance(): RoomManager {
            return MANAGER
        }

        const val SAMSUNG_HEALTH: String = "com.sec.android.app.shealth"
        const val GOOGLE_FITNESS: String = "com.google.android.apps.fitness"
    }

    /**
     * A schema version change without a migration drops and recreates SHP_DB, losing stored rows;
     * main-thread queries are not enabled, so DAO calls must run off the main thread.
     */
    val db: AppDatabase = Room.databaseBuilder(
        SHPApplication.getInstance()
            .applicationContext, AppDatabase::class.java, "SHP_DB"
    )
        .fallbackToDestructiveMigration()
        .build()

    /**
     * millis gets the creation time, createDtm the start day as yyyyMMdd, and updateDtm stays
     * null; a past-day record counting 1200 steps becomes a row spanning its own start and end
     * with step 1200.
     */
    private fun getModel(item: StepsRecord): StepItem {
        val createDtm = Date()
        val packageNm = item.metadata.dataOrigin.packageName
        val begin = java.util.Date.from(item.startTime)
        // today's record ends now, older records end at their recorded end time
        val endDt = if (DateUtil.format(begin, "yyyyMMdd") == DateUtil.todayDate) {
            createDtm
        } else {
            java.util.Date.from(item.endTime)
        }
        return StepItem(
            createDtm.time,
            DateUtil.format(begin, "yyyyMMdd"),
            null,
            packageNm,
            item.metadata.device?.model,
            java.util.Date.from(item.startTime),
            endDt,
            item.count
        )
    }

    // sums records per "package|day" key
    private fun getReportStepCount(data: List<StepsRecord>): Map<String, StepItem> {
        val map: MutableMap<String, StepItem> = hashMapOf()
        for (i in data) {
            // The day comes from the start time, so a record crossing midnight counts toward the
            // day it started.
            val key = String.format(
                Locale.getDefault(),
                "%s|%s",
                i.metadata.dataOrigin.packageName,
                DateUtil.format(Date.from(i.startTime), "yyyyMMdd")
            )
            // Later records with the same key fold into the first: steps add up, device takes this
            // record's model even when null, and from keeps the first start. Example: counts 100
            // then 250 on one past day give one row with step 350 ending at the second record's
            // end.
            if (map.containsKey(key)) {
                val record = map[key] ?: continue
                val endDt =
                    if (DateUtil.format(record.from, "yyyyMMdd") == DateUtil.todayDate) Date()
                    else java.util.Date.from(i.endTime)

                record.apply {
                    step += i.count
                    device = if (i.metadata.device?.model != null) i.metadata.device?.model else null
                    to = endDt
                }
            } else map[key] = getModel(i)
        }
        return map
    }

    /**
     * Today's rows end at the current time, so a repeat sync for today usually finds no exact
     * match and adds another snapshot row, which getDailyStepList differences by hour; past-day
     * rows with unchanged records match and are updated in place.
     */
    fun setStepList(data: List<StepsRecord>) {
        val map = getReportStepCount(data)
        for (i in map) {
            val row = i.value
            DeLog.d(
                this::class.java.name,
                ":: setStepList ==> ${row.createDtm} ${row.packageNm} step:${row.step}"
            )
            val dao = db.stepItemDao()

            // has needs package, start and end to all match; rows with no package are always
            // inserted.
            if (row.packageNm != null && dao.has(row.packageNm!!, row.from, row.to) > 0) {
                dao.update(row.packageNm!!, row.from, row.to, row.step)
            } else {
                dao.insert(row)
            }
        }

        // The last element is taken as the latest record; the daily sum for its package and day
        // is saved.
        if (ArrayUtil.isNotNullAndEmpty(data)) {
            data.last().let {
                PreferencesUtil.setSamsungHealthStepCountDate(
                    SHPApplication.getContext(),
                    DateUtil.getDateString(it.startTime, "yyyyMMdd")
                )
                val lastKey = String.format(
                    Locale.getDefault(),
                    "%s|%s",
                    it.metadata.dataOrigin.packageName,
                    DateUtil.format(Date.from(it.startTime), "yyyyMMdd")
                )
                PreferencesUtil.setSamsungHealthStepCount(
                    SHPApplication.getContext(),
                    map[lastKey]?.step ?: it.count
                )
            }
        }
    }

    /**
     * Returns the largest single stored value for the yyyyMMdd day across all packages and
     * snapshots, not a sum.
     */
    fun getTodayStepCount(date: String): Long {
        return db.stepItemDao().getMaxStep(date)
    }

    /**
     * The callback runs on an IO worker thread, not the main thread, and gets the same result
     * object after its hourly entries are filled.
     */
    fun getWalkHistoryModel(
        date: Date,
        result: DiaryStepHistoryModel.RS,
        callback: (Long, DiaryStepHistoryModel.RS) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val data = db.stepItemDao()
                .getDailyStepList(DateUtil.format(date, "yyyyMMdd"))

            if (data?.isNotEmpty() == true) {
                for (row in data) {
                    // row.time is the hour, used as an index into walkList; hours beyond the list
                    // are skipped.
                    result.walkList.getOrNull(row.time)?.apply {
                        graphData.shCnt = row.step.toInt()
                    }
                    DeLog.d(
                        this::class.java.name,
                        "getDailyStep ==> ${row.time}:${row.step}걸음"
                    )
                }
            } else {
                DeLog.d(this::class.java.name, "getDailyStep ==> no data")
            }

            // Uses the requested date's key, taking the group with the latest end
            // across packages; 0 if none.
            val samsungHealthOtherPackageDailyStepCount = db.stepItemDao()
                .getSamsungHealthCurrentStepCount(DateUtil.format(date, "yyyyMMdd"))?.step ?: 0L

            callback(samsungHealthOtherPackageDailyStepCount, result)
        }
    }
}
