/*
 * Keeps the app's local SQLite store of step, heart-rate, sleep, GPS, treadmill, water-intake,
 * alarm and log records, and turns its rows into the request and diary models the rest of the app
 * reads. The single manager comes from getInstance, and the nested WearableClass, reached through
 * wear, holds the BAND_RAW, wearable_raw and band_sleep queries while the outer class holds GPS,
 * treadmill, alarm, water and log access. Most methods follow one sequence: open takes a
 * reference-counted handle in the shared shpDB, the work runs inside a transaction, and the
 * finally block ends that transaction before closeDB releases the handle. Most failures are
 * written to a DBException file through FileUtil and swallowed, so callers get empty lists, zero,
 * null or -1 instead of exceptions. onCreateTable builds the full schema for new files, and
 * onUpgrade brings older files up to it by adding whatever tables and columns are absent.
 */
package care.shp.common.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import care.shp.SHPApplication
import care.shp.background.model.BaseAlarmModel
import care.shp.background.model.ExerciseAlarmModel
import care.shp.background.model.ExerciseRawData
import care.shp.background.model.GraphSpeedData
import care.shp.background.model.MealAlarmModel
import care.shp.background.model.MeasureSensorDataModel
import care.shp.background.model.MedicineAlarmModel
import care.shp.common.constants.SHPConstant.ConfigAlarm.EXERCISE_TYPE
import care.shp.common.constants.SHPConstant.ConfigAlarm.MEAL_TYPE
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.DatabaseUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.FileUtil
import care.shp.library.util.StringUtil
import care.shp.library.wearable.Payload
import care.shp.model.data.BandRawDataModel
import care.shp.model.data.GraphDataModel
import care.shp.model.data.GraphListItem
import care.shp.model.data.RealExerciseGPSModel
import care.shp.model.server.DailySaveModel
import care.shp.model.server.DiaryHrmHistoryModel
import care.shp.model.server.DiaryIntakeWaterHistoryModel
import care.shp.model.server.DiaryStepHistoryModel
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens shp.db at schema version 20 through SQLiteOpenHelper; raising that number makes the helper
 * call onUpgrade on existing files, while a new file goes through onCreate. The constructor is
 * private, so the only instance is the one SHPDataBaseManagerHolder builds, and its context
 * parameter is the one used when writing DBException files, separate from the companion's
 * mContext.
 */
class SHPDataBaseManager private constructor(private val context: Context?) : SQLiteOpenHelper(context, "shp.db", null, 20) {
    /**
     * One WearableClass per manager; as an inner class its methods share this manager's open
     * counter and the companion's shpDB handle.
     */
    val wear = WearableClass()
    inner class WearableClass {
        // With a single argument Kotlin picks this overload over the defaulted one below; it fills
        // type from the wearable manager's current device info and delegates, re-entering the same
        // monitor, which the JVM allows.
        @Synchronized
        fun getStepCountValue(day: String): Int {
            return getStepCountValue(day, SHPApplication.getInstance().mWearableManager.deviceInfo.type)
        }

        // Picks which stored step total to read. When type is non-empty and the wearable manager
        // reports a connection, type C03199 reads daily_step through the wearable query and any
        // other type reads B_STEP through the band query; otherwise M_STEP comes from the mobile
        // query. For example, a null type always lands on M_STEP, even with a device connected.
        @Synchronized
        fun getStepCountValue(day: String = DateUtil.todayDate, type: String? = null): Int {
            var value = 0
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val wearableManager = SHPApplication.getInstance().mWearableManager

                var stepCountColumn = ""
                var getStepCountQuery = ""
                if (type != null && type.isNotEmpty() && wearableManager.isConnected()) {
                    if (type == "C03199") {
                        stepCountColumn = "daily_step"
                        getStepCountQuery = QueryManager.getWearableStepCountQuery(day)
                    } else {
                        stepCountColumn = "B_STEP"
                        getStepCountQuery = QueryManager.getBandStepCountQuery(day)
                    }
                } else {
                    stepCountColumn = "M_STEP"
                    getStepCountQuery = QueryManager.getMobileStepCountQuery(day)
                }

                cursor = shpDB!!.rawQuery(getStepCountQuery, arrayOf())
                // Each row overwrites value, so with several rows the last row's column is
                // returned, and no rows leaves 0.
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        value = DatabaseUtil.getInt(cursor, stepCountColumn)
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                // endTransaction commits only when setTransactionSuccessful ran and rolls back
                // otherwise; closeDB must follow every open so the shared counter returns to where
                // it was before this call.
                shpDB!!.endTransaction()
                closeDB()
            }
            // A negative stored total comes back as 0, the same value a logged failure produces.
            return if (value >= 0) value else 0
        }

        // Builds one map per row with HRM as Int and DATE_MILLISEC as Long from QueryManager's
        // exercise heart-rate query for the band or non-band source in the given range; an empty
        // list means no rows or a logged failure.
        fun getExerciseHrmList(isBand: Boolean, startMillis: Long, endMillis: Long): ArrayList<Map<String, Any>> {
            val list = ArrayList<Map<String, Any>>()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val getExerciseHeartRateGraphDataQuery: String = QueryManager.getExerciseHeartRateGraphDataQuery(isBand, startMillis, endMillis)
                cursor = shpDB!!.rawQuery(getExerciseHeartRateGraphDataQuery, null)
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val item = HashMap<String, Any>()
                        val hrmIndex = cursor.getColumnIndex("HRM")
                        val millisIndex = cursor.getColumnIndex("DATE_MILLISEC")
                        val hrm = cursor.getInt(hrmIndex)
                        val millis = cursor.getLong(millisIndex)
                        item["HRM"] = hrm
                        item["DATE_MILLISEC"] = millis
                        list.add(item)
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return list
        }

        // Reads exercise samples (TYPE E) from BAND_RAW at or after startMillis, oldest first.
        // startMillis is bound as text, but because DATE_MILLISEC is declared REAL, SQLite applies
        // numeric affinity to the bound value and the comparison stays numeric.
        fun getExerciseHrmList(startMillis: Long): List<Map<String, Any>> {
            val list = ArrayList<Map<String, Any>>()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val columns = arrayOf("HRM", "DATE_MILLISEC")
                val selection = "DATE_MILLISEC>=? AND TYPE==?"
                val selectionArgs = arrayOf(startMillis.toString(), "E")
                val groupBy: String? = null
                val having: String? = null
                val orderBy = "DATE_MILLISEC"
                cursor = shpDB!!.query("BAND_RAW", columns, selection, selectionArgs, groupBy, having, orderBy)
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val item = HashMap<String, Any>()
                        val hrmIndex = cursor.getColumnIndex("HRM")
                        val millisIndex = cursor.getColumnIndex("DATE_MILLISEC")
                        val hrm = cursor.getInt(hrmIndex)
                        val millis = cursor.getLong(millisIndex)
                        item["HRM"] = hrm
                        item["DATE_MILLISEC"] = millis
                        list.add(item)
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return list
        }

        // Marks rows as sent using the table, values, where clause and arguments that QueryManager
        // builds from the sample time, band version code and type; the built query is logged
        // before it runs.
        fun updateBandRawDataSendStatus(dateMillis: Long, bndVrsnCd: String, type: String) {
            // this band version code gets no send status update
            if ("C03100" == bndVrsnCd) {
                println("${WearableClass::class.java.simpleName} :: updateBandRawDataSendStatus ==> dateMillis:$dateMillis, bndVrsnCd:$bndVrsnCd")
                return
            }
            try {
                val updateRawDataSendStatusQuery = QueryManager.getUpdateRawDataSendStatusQuery(dateMillis, bndVrsnCd, type)
                println("${WearableClass::class.java.simpleName} :: updateBandRawDataSendStatus ==> QueryInfo:$updateRawDataSendStatusQuery")
                open(false)
                shpDB!!.beginTransaction()
                shpDB!!.update(updateRawDataSendStatusQuery.table, updateRawDataSendStatusQuery.contentValues, updateRawDataSendStatusQuery.where, updateRawDataSendStatusQuery.whereArgs)
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Deletes BAND_RAW rows with BAND_DATE up to and including day and wearable_raw rows with
        // create_date up to day, in one transaction so both deletes commit or roll back together.
        // Both comparisons are on text, so day must use the same digit layout as the stored dates;
        // equal-width year-month-day strings sort in calendar order.
        fun deleteBandRawData(day: String) {
            try {
                open(false)
                shpDB?.apply {
                    beginTransaction()
                    delete("BAND_RAW", "BAND_DATE<=?", arrayOf(day))
                    delete("wearable_raw", "create_date<=?", arrayOf(day))
                    setTransactionSuccessful()
                }
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Removes exercise samples (TYPE E) whose DATE_MILLISEC lies within startTime..endTime,
        // both ends included, compared numerically because the column is REAL.
        fun deleteFromMillSec(startTime: Long, endTime: Long) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                shpDB!!.delete("BAND_RAW", "DATE_MILLISEC>=? AND DATE_MILLISEC<=? AND TYPE==?", arrayOf(startTime.toString(), endTime.toString(), "E"))
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Removes band_sleep rows whose band_date text sorts on or before day.
        fun deleteSleepData(day: String) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                shpDB!!.delete("band_sleep", "band_date<=?", arrayOf(day))
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Reads B_STEP from the before-sync band query for day; the last row wins, 0 means no rows
        // or a logged failure, and unlike getStepCountValue a negative value is returned
        // unchanged.
        fun getBandSyncBeforeStepCount(day: String): Int {
            var value = 0
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()

                val query = QueryManager.getBandBeforeSyncStepCountQuery(day)
                cursor = shpDB!!.rawQuery(query, arrayOf())
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        value = cursor.getInt(cursor.getColumnIndex("B_STEP"))
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return value
        }

        // Recomputed on every read: runs the max-step query and returns the STEP column of its
        // last row, or 0 when there are no rows or the query fails.
        val stepMaxCount: Long
            get() {
                var cursor: Cursor? = null
                var max = 0L
                try {
                    open(true)
                    shpDB!!.beginTransaction()
                    val getMaxStepCountQuery = QueryManager.getMaxStepCountQuery()
                    cursor = shpDB!!.rawQuery(getMaxStepCountQuery, arrayOf())
                    if (cursor != null && cursor.count != 0) {
                        while (cursor.moveToNext()) {
                            max = DatabaseUtil.getLong(cursor, "STEP")
                        }
                    }
                } catch (e: Exception) {
                    FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
                } finally {
                    cursor?.close()
                    shpDB!!.endTransaction()
                    closeDB()
                }
                return max
            }

        // Turns each row of the heart-rate query for day into a HeartList with min, max and
        // average read as doubles; rows whose BAND_DATE is empty are left out of the list.
        fun getUrbanHeartData(day: String): ArrayList<DailySaveModel.RQ.HeartList> {
            val list = ArrayList<DailySaveModel.RQ.HeartList>()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val selectHourHeartRateQuery = QueryManager.getHeartRateData(day)
                cursor = shpDB!!.rawQuery(selectHourHeartRateQuery, null)
                if (cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val heartListData = DailySaveModel.RQ.HeartList()
                        heartListData.chkupdt = DatabaseUtil.getString(cursor, "BAND_DATE")
                        heartListData.hmin = DatabaseUtil.getDouble(cursor, "MIN_HRM")
                        heartListData.hmax = DatabaseUtil.getDouble(cursor, "MAX_HRM")
                        heartListData.havg = DatabaseUtil.getDouble(cursor, "AVG_HRM")
                        println("${WearableClass::class.java.simpleName} :: getUrbanHeartData ==> heartListData:$heartListData")
                        if (StringUtil.isNotNullAndEmpty(heartListData.chkupdt)) {
                            list.add(heartListData)
                        }
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
                // The list is serialized to JSON and logged from finally, so whatever was
                // collected is logged even after an exception.
                val gson = Gson()
                val result = gson.toJson(list)
                println("${WearableClass::class.java.simpleName} :: getUrbanHeartData ==> result:$result")
            }

            return list
        }

        // Builds one WalkList per row of the walk query for date. The context parameter shadows
        // the manager's own, so the device details logged below, the calorie calculation and the
        // DBException file all use the caller's context.
        fun getWalkData(context: Context, date: String): ArrayList<DailySaveModel.RQ.WalkList> {
            val walkListData: ArrayList<DailySaveModel.RQ.WalkList> = ArrayList()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val selectWalkQuery = QueryManager.getWalkDataQuery(date)
                cursor = shpDB!!.rawQuery(selectWalkQuery, null)

                println("${WearableClass::class.java.simpleName} :: --------------------------------------------------")
                println("${WearableClass::class.java.simpleName} :: [Name       :${PreferencesUtil.getDeviceName(context)}]")
                println("${WearableClass::class.java.simpleName} :: [Mac Address:${PreferencesUtil.getBandMacAddress(context)}]")
                println("${WearableClass::class.java.simpleName} :: [Version    :${PreferencesUtil.getBandVersion(context)}]")
                println("${WearableClass::class.java.simpleName} :: [Firmware   :${PreferencesUtil.getDeviceFirmwareInfo(context)}]")
                println("${WearableClass::class.java.simpleName} :: --------------------------------------------------")

                if (cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val walkListModel = DailySaveModel.RQ.WalkList()
                        // TYPE decides the band fields: P gives bandYn Y with wtchOs C32301, U or
                        // USS give Y with C32302, and any other value gives N with an empty
                        // wtchOs.
                        val watchType = DatabaseUtil.getString(cursor, "TYPE")
                        when (watchType) {
                            "P" -> {
                                walkListModel.bandYn = "Y"
                                walkListModel.wtchOs = "C32301"
                            }
                            "U", "USS" -> {
                                walkListModel.bandYn = "Y"
                                walkListModel.wtchOs = "C32302"
                            }
                            else -> {
                                walkListModel.bandYn = "N"
                                walkListModel.wtchOs = ""
                            }
                        }
                        walkListModel.walkDate = DatabaseUtil.getString(cursor, "BAND_DATE")
                        var walkCount = DatabaseUtil.getInt(cursor, "STEP")                     // 걸음수
                        // A negative step count is stored as 0 before the calories line, so the
                        // calorie figure is computed from the clamped count.
                        if (walkCount < 0 || walkCount > Int.MAX_VALUE) walkCount = 0
                        walkListModel.walkCount = walkCount                                         // 걸음수
                        walkListModel.walkCalory = ExerciseUtil.getStepCalories(context, walkListModel.walkCount) // 소모 칼로리
                        walkListModel.wtchNm = DatabaseUtil.getString(cursor, "WEAR_DEVICE_NAME")
                        println("${WearableClass::class.java.simpleName} :: getWalkData ==> wtchNm:${walkListModel.wtchNm}")
                        walkListData.add(walkListModel)
                    }
                }
                println("${WearableClass::class.java.simpleName} :: getWalkData ==> columns:${cursor.columnNames.contentToString()}")
                println("${WearableClass::class.java.simpleName} :: getWalkData ==> data:${Gson().toJson(walkListData)}")
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                println("${WearableClass::class.java.simpleName} :: getWalkData ==> exception:$e")
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return walkListData
        }

        // Maps the payload to wearable_raw values and inserts them. The returned text is insert:
        // followed by the new row id, which SQLiteDatabase.insert sets to -1 when the row is
        // rejected; after an exception it is exception: followed by the stack trace.
        @Synchronized
        fun setWearablePassiveData(data: Payload.Data, deviceName: String): String {
            var result = ""
            try {
                val rawDataModel = DatabaseMapper.getWearableRawContentValue(data, deviceName)
                open(false)
                shpDB!!.beginTransaction()
                val resInsert = shpDB!!.insert("wearable_raw", null, rawDataModel)
                result = "insert:$resInsert"
                println("${WearableClass::class.java.simpleName} :: setWearablePassiveData ==> result:$result, step:${data.dailyStepCount}, hrm:${data.heartRate}")
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
                result += "exception:" + StringUtil.getStackTrace(e)
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
            return result.trimIndent()
        }

        // Writes a phone step record (TYPE S) to BAND_RAW. With isStepCountHHData true the values
        // overwrite every S row whose DATE_MILLISEC falls in the same local hour; with it false a
        // new row is inserted.
        @Synchronized
        fun setMobileStepCountData(bandRawDataModel: BandRawDataModel, isStepCountHHData: Boolean) {
            try {
                val contentValues = DatabaseMapper.getBandRawContentValue(bandRawDataModel)
                open(false)
                shpDB!!.beginTransaction()
                val testDate = DateUtil.format(Date(bandRawDataModel.dateLong), "MM.dd HH:mm:ss")
                val deviceType = "S"
                if (isStepCountHHData) {
                    val currentHour = DateUtil.format(bandRawDataModel.dateLong, "yyyyMMddHH")
                    val selectionArgs = arrayOf(currentHour, deviceType)
                    // The hour key is compared in local time: a sample at 14:37 gives yyyyMMdd14
                    // from DateUtil.format, and strftime turns each stored millisecond value into
                    // the same layout, so rows from 14:00 to 14:59 match. When none match the
                    // update changes nothing, and this branch never inserts.
                    val whereBody = "strftime('%Y%m%d%H', datetime(DATE_MILLISEC/1000, 'unixepoch', 'localtime'))==? AND TYPE==?"
                    val resUpdate = shpDB!!.update("BAND_RAW", contentValues, whereBody, selectionArgs)
                    var result = ""
                    result += "update:$resUpdate"
                } else {
                    val resInsert = shpDB!!.insert("BAND_RAW", null, contentValues)
                    var result = ""
                    result += "insert:$resInsert"
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
                val result = StringUtil.getStackTrace(e)
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Runs the single statement QueryManager builds for the whole list through execSQL with no
        // explicit transaction, so the statement is atomic only on its own; its text is logged
        // first.
        @Synchronized
        fun setExerciseDataList(data: List<ExerciseRawData>, deviceName: String) {
            try {
                val query = QueryManager.setExerciseHeartRateValuesQuery(data, deviceName)
                open(false)
                println("${WearableClass::class.java.simpleName} :: saveHeartRateValues ==> query:$query")
                shpDB!!.execSQL(query)
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                closeDB()
            }
        }

        // Inserts one BAND_RAW row mapped from the model, whatever TYPE the model carries.
        fun setRawData(bandRawDataModel: BandRawDataModel) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                val contentValues = DatabaseMapper.getBandRawContentValue(bandRawDataModel)
                shpDB!!.insert("BAND_RAW", null, contentValues)
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Flags unsent BAND_RAW rows (data_send_yn f) dated strictly before day as sent (t);
        // exercise rows with TYPE E keep their flag, and rows dated day itself stay pending.
        fun updateBandRawDataSendStatus(day: String) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                val contentValues = ContentValues()
                contentValues.put("data_send_yn", "t")
                shpDB!!.update("BAND_RAW", contentValues, "data_send_yn==? AND BAND_DATE<? AND TYPE!=?", arrayOf("f", day, "E"))
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Unlike the BAND_RAW version, this flags only the band_sleep rows of exactly that day.
        fun updateSleepDataSendStatus(day: String) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                val contentValues = ContentValues()
                contentValues.put("data_send_yn", "t")
                shpDB!!.update("band_sleep", contentValues, "data_send_yn==? AND band_date==?", arrayOf("f", day))
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Returns how many rows the sleep-period query finds between startDate and endDate. The
        // count is read inside try, and finally still ends the transaction and closes the cursor
        // before the value reaches the caller; 0 comes back on failure.
        fun getSleepPeriod(startDate: String, endDate: String): Int {
            var cursor: Cursor? = null
            try {
                open(false)
                shpDB!!.beginTransaction()
                val querySleepPeriodSearch = QueryManager.getSleepPeriodSearch(startDate, endDate)
                cursor = shpDB!!.rawQuery(querySleepPeriodSearch, null)
                shpDB!!.setTransactionSuccessful()
                val result = cursor.count
                return result
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                cursor?.close()
                closeDB()
            }
            return 0 // 실패 or 데이터 없음 일 경우
        }

        // Inserts caller-built values into band_sleep as given; a key that names no band_sleep
        // column makes insert reject the row.
        fun setSleepData(contentValues: ContentValues) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                shpDB!!.insert("band_sleep", null, contentValues)
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }

        // Wraps each row of the walk-history query in a GraphListItem built with 4097, as the
        // heart-rate and water diaries do with 4099 and 4098. walkList and the start and end
        // dates, both day as yyyyMMdd, are set only when rows exist; otherwise the model keeps its
        // defaults.
        fun getDiaryStepData(day: Date?): DiaryStepHistoryModel.RS {
            val walkDiaryHis = DiaryStepHistoryModel.RS()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val querySelectWalkHistoryData = QueryManager.getWalkHistoryDataQuery(day)
                cursor = shpDB!!.rawQuery(querySelectWalkHistoryData, null)
                val diaryGraphList = ArrayList<GraphListItem>()
                if (cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val graphListItem = GraphListItem(cursor, 4097)
                        diaryGraphList.add(graphListItem)
                    }
                    walkDiaryHis.walkList = diaryGraphList
                    walkDiaryHis.startDate = DateUtil.format(day, "yyyyMMdd")
                    walkDiaryHis.endDate = DateUtil.format(day, "yyyyMMdd")
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return walkDiaryHis
        }

        // Same shape as getDiaryStepData for the daily heart-rate query, passing 4099 to
        // GraphListItem and filling chartHeartrateList.
        fun getDiaryHeartRateData(date: Date): DiaryHrmHistoryModel.RS {
            val hrmDiaryHis = DiaryHrmHistoryModel.RS()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val queryDailyHeartRateData = QueryManager.getDailyHeartRateDataQuery(date)
                cursor = shpDB!!.rawQuery(queryDailyHeartRateData, null)
                val diaryGraphList = ArrayList<GraphListItem>()
                if (cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        val graphListItem = GraphListItem(cursor, 4099)
                        diaryGraphList.add(graphListItem)
                    }
                    hrmDiaryHis.chartHeartrateList = diaryGraphList
                    hrmDiaryHis.startDate = DateUtil.format(date, "yyyyMMdd")
                    hrmDiaryHis.endDate = DateUtil.format(date, "yyyyMMdd")
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return hrmDiaryHis
        }

        // Returns the heart rate that the last-value query finds for today. C03199 reads
        // heart_rate and create_millis, the wearable_raw column names; any other type reads HRM
        // and DATE_MILLISEC from the BAND_RAW layout. basis holds the millisecond time as text,
        // each row replaces the model so the last row is returned, and null means no rows or a
        // failure.
        fun getLastHeartRate(deviceType: String): GraphDataModel? {
            var cursor: Cursor? = null
            var hrmCountData: GraphDataModel? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                val isWearable = deviceType == "C03199"
                var query = QueryManager.getLastHeartRateValueQuery(DateUtil.todayDate, isWearable)
                cursor = shpDB!!.rawQuery(query, null)
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        hrmCountData = GraphDataModel()
                        val heartRateColumn = if (isWearable) "heart_rate" else "HRM"
                        val dateMillisColumn = if (isWearable) "create_millis" else "DATE_MILLISEC"
                        hrmCountData.value = DatabaseUtil.getInt(cursor, heartRateColumn)
                        hrmCountData.basis = DatabaseUtil.getLong(cursor, dateMillisColumn).toString()
                    }
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                cursor?.close()
                shpDB!!.endTransaction()
                closeDB()
            }
            return hrmCountData
        }
    }

    /**
     * Counts nested or concurrent users of shpDB. The call that raises it from 0 to 1 opens the
     * handle and the call that brings it back to 0 closes it, so every open must be paired with
     * exactly one closeDB.
     */
    private val mOpenCounter = AtomicInteger()
    /**
     * Only the first opener chooses readable or writable; later callers reuse that handle whatever
     * isRead they pass. The helper comes from getInstance(mContext), which returns this same
     * singleton.
     */
    @Synchronized
    @Throws(SQLException::class)
    private fun open(isRead: Boolean) {
        if (mOpenCounter.incrementAndGet() == 1) {
            shpDB = if (isRead) getInstance(mContext).readableDatabase else getInstance(mContext).writableDatabase
        }
    }

    /**
     * The counter moves down only while shpDB reports open; reaching 0 closes the shared handle,
     * and the next open fetches a new one from the helper.
     */
    @Synchronized
    @Throws(SQLException::class)
    private fun closeDB() {
        if (shpDB != null && shpDB!!.isOpen && mOpenCounter.decrementAndGet() == 0) {
            shpDB!!.close()
        }
    }

    /**
     * A new file gets the full current schema from onCreateTable, including the columns that
     * onUpgrade adds to older files.
     */
    override fun onCreate(db: SQLiteDatabase) {
        onCreateTable(db)
    }

    /**
     * Any version rise runs every check, whichever versions were skipped, because each one
     * inspects the live schema and adds only what is missing, so repeating them is harmless.
     * SQLiteOpenHelper already calls this inside its own transaction, and the nested begin and end
     * calls here and in the checks join it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            db.beginTransaction()
            if (oldVersion < newVersion) {
                checkCaloriesTable(db)
                checkMedicineAlarmTable(db)
                checkExerciseAlarmTable(db)
                checkExerciseSpeedTable(db)
                // checkWearableTable has to run before checkDeviceNameInWearableTable, which
                // selects from wearable_raw and would throw if the table were absent, skipping
                // checkLogTable as well.
                checkWearableTable(db)
                checkDeviceNameInBandRawTable(db)
                checkDeviceNameInWearableTable(db)
                checkLogTable(db)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A SELECT * cursor exposes the table's column names even with no rows, which is all this
     * check reads; a missing repeat column is added as TEXT(100).
     */
    private fun checkMedicineAlarmTable(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT * FROM alarm_medicine", null)
        val column = cursor.columnNames
        if (!column.contains("repeat")) {
            addColumnToMedicineTable(db, "repeat")
        }
        cursor.close()
    }

    /**
     * Creates the table only when hasTable can't find it; treadmill_sensor, wearable_raw and log
     * below are handled the same way.
     */
    private fun checkExerciseAlarmTable(db: SQLiteDatabase) {
        if (!hasTable(db, "alarm_exercise")) {
            db.execSQL(exerciseTableQuery)
        }
    }

    private fun checkExerciseSpeedTable(db: SQLiteDatabase) {
        if (!hasTable(db, "treadmill_sensor")) {
            db.execSQL(treadmillSensorTable)
        }
    }

    private fun checkWearableTable(db: SQLiteDatabase) {
        if (!hasTable(db, "wearable_raw")) {
            db.execSQL(wearableTable)
        }
    }

    /**
     * Adds WEAR_DEVICE_NAME to a BAND_RAW table that lacks it; a failing ALTER is logged inside
     * its own try, so the remaining checks still run.
     */
    private fun checkDeviceNameInBandRawTable(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT * FROM BAND_RAW", null)
        val column = cursor.columnNames
        if (!column.contains("WEAR_DEVICE_NAME")) {
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE BAND_RAW ADD COLUMN WEAR_DEVICE_NAME TEXT(100)")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                db.endTransaction()
            }
        }
        cursor.close()
    }

    /**
     * Same check for wearable_raw; tables created from WEARABLE_STRUCTURE already carry the
     * column, so for them nothing is added.
     */
    private fun checkDeviceNameInWearableTable(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT * FROM wearable_raw", null)
        val column = cursor.columnNames
        if (!column.contains("WEAR_DEVICE_NAME")) {
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE wearable_raw ADD COLUMN WEAR_DEVICE_NAME TEXT(100)")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                db.endTransaction()
            }
        }
        cursor.close()
    }

    private fun checkLogTable(db: SQLiteDatabase) {
        if (!hasTable(db, "log")) {
            db.execSQL(logTable)
        }
    }

    /**
     * Adds whichever of pause_flag and playType band_calories lacks: pause_flag without playType
     * adds playType, neither adds both, playType without pause_flag adds pause_flag, and both
     * present adds nothing.
     */
    private fun checkCaloriesTable(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT * FROM band_calories ", null)
        if (cursor.columnNames.contains("pause_flag")) {
            if (!cursor.columnNames.contains("playType")) {
                addColumnToCaloriesTable(db, arrayOf("playType"))
            }
        } else {
            val column = if (!cursor.columnNames.contains("playType")) {
                arrayOf("pause_flag", "playType")
            } else {
                arrayOf("pause_flag")
            }
            addColumnToCaloriesTable(db, column)
        }
        cursor.close()
    }

    /**
     * All ALTERs share one nested transaction, so if one fails none of them is committed. For
     * [pause_flag, playType] the first pass executes the pause_flag statement and resets the
     * builder, and the playType statement runs after the loop. An empty array leaves only the
     * prefix, whose execution fails and is logged.
     */
    private fun addColumnToCaloriesTable(db: SQLiteDatabase, type: Array<String>) {
        try {
            db.beginTransaction()
            // Runs one ALTER TABLE statement per name, each typed TEXT. For example, ["playType"]
            // gives "ALTER TABLE band_calories ADD COLUMN playType TEXT".
            val queryBuilder = StringBuilder()
            queryBuilder.append("ALTER TABLE band_calories ADD COLUMN ")
            for (i in type.indices) {
                if (i < type.lastIndex) {
                    queryBuilder.append(type[i]).append(" TEXT")
                    db.execSQL(queryBuilder.toString())
                    queryBuilder.setLength(0)
                    queryBuilder.append("ALTER TABLE band_calories ADD COLUMN ")
                } else {
                    queryBuilder.append(type[i]).append(" TEXT")
                }
            }
            db.execSQL(queryBuilder.toString())
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * type becomes the column name in the statement text, added to alarm_medicine as TEXT(100).
     */
    private fun addColumnToMedicineTable(db: SQLiteDatabase, type: String) {
        try {
            db.beginTransaction()
            db.execSQL("ALTER TABLE alarm_medicine ADD COLUMN $type TEXT(100)")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Lists every table in sqlite_master and compares names with Kotlin ==, so the match is exact
     * and case-sensitive: BAND_RAW matches only when spelled as created, not as band_raw.
     */
    private fun hasTable(db: SQLiteDatabase, table: String): Boolean {
        var isCheck = false
        val cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)
        if (cursor.moveToFirst()) {
            do {
                val tableName = cursor.getString(0)
                if (StringUtil.isNotEmpty(tableName) && table == tableName) {
                    isCheck = true
                    break
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return isCheck
    }

    /**
     * Deletes band_calories points whose date_millis lies in startMillis..endMillis inclusive; the
     * placeholders sit on the left but are still compared numerically because date_millis is REAL.
     */
    fun deleteLocationInfo(startMillis: Long, endMillis: Long) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("band_calories", "?<=date_millis AND date_millis<=?", arrayOf(startMillis.toString(), endMillis.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Deletes points on or before day by converting date_millis to a local yyyyMMdd string, so day
     * must be yyyyMMdd even though setLocationInfo stores BAND_DATE as yyMMdd.
     */
    fun deleteLocationInfo(day: String) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("band_calories", "strftime('%Y%m%d', datetime(date_millis/1000, 'unixepoch', 'localtime'))<=?", arrayOf(day))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Returns the GPS points recorded in the inclusive millisecond range. The ifnull column takes
     * playType and falls back to pause_flag when playType is null, so rows carrying only
     * pause_flag still yield a type. No ORDER BY is given, so rows arrive in whatever order SQLite
     * returns them.
     */
    fun getLocationInfo(startMillis: Long, endMillis: Long): ArrayList<RealExerciseGPSModel> {
        var locationList: ArrayList<RealExerciseGPSModel> = arrayListOf()
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val columns = arrayOf("date_millis", "latitude", "longitude", " ifnull(playType, pause_flag) AS playType")
            cursor = shpDB!!.query("band_calories", columns, "?<=date_millis AND date_millis<=?", arrayOf(startMillis.toString(), endMillis.toString()), null, null, null)

            if (cursor != null && cursor.count != 0) {
                while (cursor.moveToNext()) {
                    // Whichever row comes first is always tagged play_type_init, whatever it
                    // stores; every later row goes through setConvertPauseType.
                    if (cursor.isFirst) {
                        locationList.add(RealExerciseGPSModel(DatabaseUtil.getLong(cursor, "date_millis"), DatabaseUtil.getDouble(cursor, "latitude"), DatabaseUtil.getDouble(cursor, "longitude"), "play_type_init"))
                    } else {
                        locationList.add(RealExerciseGPSModel(DatabaseUtil.getLong(cursor, "date_millis"), DatabaseUtil.getDouble(cursor, "latitude"), DatabaseUtil.getDouble(cursor, "longitude"), setConvertPauseType(DatabaseUtil.getString(cursor, "playType"))))
                    }
                }
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return locationList
    }

    /**
     * Accepts both the numeric codes and the named values: 3 or play_type_start gives
     * play_type_start, 4 gives play_type_pause, 5 gives play_type_stop, and anything else, null
     * included, gives play_type_init.
     */
    private fun setConvertPauseType(oldType: String?): String {
        return when (oldType) {
            "3", "play_type_start" -> "play_type_start"
            "4", "play_type_pause" -> "play_type_pause"
            "5", "play_type_stop" -> "play_type_stop"
            else -> "play_type_init"
        }
    }

    /**
     * Reads create_millis and speed from wearable_raw in the inclusive range as GraphSpeedData.
     * Exceptions are dropped without being logged, so an error looks the same as an empty or
     * shortened range.
     */
    fun getSpeedArrayList(startTime: Long, endTime: Long): ArrayList<GraphSpeedData> {
        var speedList = arrayListOf<GraphSpeedData>()
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val columns = arrayOf("create_millis", "speed")
            cursor = shpDB!!.query("wearable_raw", columns, "?<=create_millis AND create_millis<=?", arrayOf(startTime.toString(), endTime.toString()), null, null, null)
            if (cursor.count != 0) {
                while (cursor.moveToNext()) {
                    speedList.add(GraphSpeedData(DatabaseUtil.getLong(cursor, columns[0]), DatabaseUtil.getDouble(cursor, columns[1])))
                    DatabaseUtil.getDouble(cursor, columns[1])
                }
            }
        } catch (ex: Exception) {
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return speedList

    }

    /**
     * Reads treadmill_sensor rows in the inclusive date_millis range and keeps only time and speed
     * in each GraphSpeedData; failures are dropped unlogged and return the rows read before them.
     */
    fun getTreadmillSensorExercise(startTime: Long, endTime: Long): ArrayList<GraphSpeedData> {
        val list = ArrayList<GraphSpeedData>()
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val columns = arrayOf("date_millis", "DISTANCE", "SPEED", "AVERAGE_SPEED", "band")
            cursor = shpDB!!.query("treadmill_sensor", columns, "?<=date_millis AND date_millis<=?", arrayOf(startTime.toString(), endTime.toString()), null, null, null)
            if (cursor.count != 0) {
                while (cursor.moveToNext()) {
                    list.add(GraphSpeedData(DatabaseUtil.getLong(cursor, "date_millis"), DatabaseUtil.getDouble(cursor, "speed")))
                }
            }
        } catch (ex: Exception) {
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return list
    }

    /**
     * A null list writes nothing. All rows go in one transaction, so a thrown exception discards
     * the whole batch, while insert reports a rejected row by returning -1 and the other rows
     * stay. Keys such as distance and speed fit the schema's casing because SQLite column names
     * are case-insensitive.
     */
    fun setTreadmillSensorExercise(data: ArrayList<MeasureSensorDataModel>?) {
        data?.let {
            try {
                open(false)
                shpDB!!.beginTransaction()
                for (tmp in data) {
                    val contentValue = ContentValues()
                    contentValue.put("date_millis", tmp.dateTime)
                    contentValue.put("distance", tmp.distance)
                    contentValue.put("speed", tmp.speed)
                    contentValue.put("AVERAGE_SPEED", tmp.avgSpeed)
                    contentValue.put("band", tmp.band)
                    shpDB!!.insert("treadmill_sensor", null, contentValue)
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }
    }

    /**
     * Stores one GPS point in band_calories; BAND_DATE lands in the band_date column because
     * SQLite matches column names regardless of case, and holds the yyMMdd form of date_millis. A
     * null playType, with pause_flag never set here, is read back by getLocationInfo as
     * play_type_init.
     */
    fun setLocationInfo(date_millis: Long, lat: Double, lon: Double, playType: String?) {
        // insert contents values
        try {
            open(false)
            shpDB!!.beginTransaction()
            val contentValues = ContentValues()
            contentValues.put("BAND_DATE", DateUtil.format(Date(date_millis), "yyMMdd"))
            contentValues.put("date_millis", date_millis)
            contentValues.put("latitude", lat)
            contentValues.put("longitude", lon)
            contentValues.put("playType", playType)
            shpDB!!.insert("band_calories", null, contentValues)
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Parses every alarm_meal row. MEAL_TYPE.valueOf throws on a type string that names no
     * constant; the exception is logged and the returned list holds only the rows parsed before
     * it.
     */
    fun getMealDataAll(): List<BaseAlarmModel> {
        val exerciseModels = ArrayList<BaseAlarmModel>()
        var getExerciseModel: BaseAlarmModel
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            cursor = shpDB!!.query("alarm_meal", null, null, null, null, null, null)
            while (cursor.moveToNext()) {
                getExerciseModel = mealParseResult(cursor)
                exerciseModels.add(getExerciseModel)
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            cursor?.close()
            closeDB()
        }
        return exerciseModels
    }

    /**
     * Unlike the other lookups, open and beginTransaction run before try, so a failure to open
     * reaches the caller. Returns null when no row has that id.
     */
    fun getMealData(id: Int): MealAlarmModel? {
        var cursor: Cursor? = null
        var model: MealAlarmModel? = null
        open(true)
        shpDB!!.beginTransaction()
        try {
            cursor = shpDB!!.query("alarm_meal", null, "id = ?", arrayOf(id.toString()), null, null, null)
            if (cursor != null && cursor.moveToPosition(0)) {
                model = mealParseResult(cursor)
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            cursor?.close()
            closeDB()
        }
        return model
    }

    /**
     * Reads the columns by name; type must hold a MEAL_TYPE constant name, which setMealData
     * writes through type.toString(), so the round trip holds while that toString returns the
     * constant name.
     */
    private fun mealParseResult(cursor: Cursor): MealAlarmModel {
        val strId = DatabaseUtil.getInt(cursor, "id")
        val strTime = DatabaseUtil.getString(cursor, "time")
        val strRepeat = DatabaseUtil.getString(cursor, "repeat")
        val strActive = DatabaseUtil.getInt(cursor, "activation")
        val alarmType = MEAL_TYPE.valueOf(DatabaseUtil.getString(cursor, "type"))
        return MealAlarmModel(strId, strTime, strRepeat, strActive, alarmType)
    }

    /**
     * An id that matches no row deletes nothing and nothing is reported.
     */
    fun deleteMealData(id: Int) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("alarm_meal", "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Inserts a new alarm and returns its row id. With id above 0 that id becomes the INTEGER
     * PRIMARY KEY; with 0 or less SQLite assigns the next one. An id already present makes insert
     * fail and return -1, leaving the stored row unchanged; -1 also comes back after an exception.
     */
    fun setMealData(id: Int, type: MEAL_TYPE, timeHHmm: String?, repeat: String?, isActive: Boolean): Int {
        var strId = -1
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            if (id > 0) {
                initialValues.put("id", id)
            }
            initialValues.put("type", type.toString())
            initialValues.put("time", timeHHmm)
            initialValues.put("repeat", repeat)
            initialValues.put("activation", if (isActive) 1 else 0)
            strId = shpDB!!.insert("alarm_meal", null, initialValues).toInt()
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
        return strId
    }

    // default repeat value used when none is stored
    private fun getRepeatType(): String {
        // Only medicineParseResult calls this, for rows whose repeat value is empty.
        return 254.toString()
    }

    /**
     * Changes only activation, 1 for active and 0 for inactive, leaving time and repeat as stored;
     * an unknown id matches nothing.
     */
    fun updateMealActive(id: Int, isActive: Boolean) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            initialValues.put("activation", if (isActive) 1 else 0)
            shpDB!!.update("alarm_meal", initialValues, "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Mirrors getMealDataAll for alarm_exercise; a type string that EXERCISE_TYPE.valueOf rejects
     * likewise cuts the list short at that row.
     */
    fun getExerciseDataAll(): List<BaseAlarmModel> {
        val exerciseModels = ArrayList<BaseAlarmModel>()
        var getExerciseModel: BaseAlarmModel
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            cursor = shpDB!!.query("alarm_exercise", null, null, null, null, null, null)
            while (cursor.moveToNext()) {
                getExerciseModel = exerciseParseResult(cursor)
                exerciseModels.add(getExerciseModel)
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            cursor?.close()
            closeDB()
        }
        return exerciseModels
    }

    /**
     * Here open sits inside try, so a failure to open is logged and null returned, unlike
     * getMealData.
     */
    fun getExerciseData(id: Int): ExerciseAlarmModel? {
        var cursor: Cursor? = null
        var model: ExerciseAlarmModel? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            cursor = shpDB!!.query("alarm_exercise", null, "id = ?", arrayOf(id.toString()), null, null, null)
            if (cursor != null && cursor.moveToPosition(0)) {
                model = exerciseParseResult(cursor)
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            cursor?.close()
            closeDB()
        }
        return model
    }

    /**
     * Same layout as mealParseResult; type must name an EXERCISE_TYPE constant, as written by
     * setExerciseData.
     */
    private fun exerciseParseResult(cursor: Cursor): ExerciseAlarmModel {
        val strId = DatabaseUtil.getInt(cursor, "id")
        val strTime = DatabaseUtil.getString(cursor, "time")
        val strRepeat = DatabaseUtil.getString(cursor, "repeat")
        val strActive = DatabaseUtil.getInt(cursor, "activation")
        val alarmType = EXERCISE_TYPE.valueOf(DatabaseUtil.getString(cursor, "type"))
        return ExerciseAlarmModel(strId, strTime, strRepeat, strActive, alarmType)
    }

    fun deleteExerciseData(id: Int) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("alarm_exercise", "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Same id rules and -1 result as setMealData, for alarm_exercise.
     */
    fun setExerciseData(id: Int, type: EXERCISE_TYPE, timeHHmm: String?, repeat: String?, isActive: Boolean): Int {
        var strId = -1
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            if (id > 0) {
                initialValues.put("id", id)
            }
            initialValues.put("type", type.toString())
            initialValues.put("time", timeHHmm)
            initialValues.put("repeat", repeat)
            initialValues.put("activation", if (isActive) 1 else 0)
            strId = shpDB!!.insert("alarm_exercise", null, initialValues).toInt()
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
        return strId
    }

    fun updateExerciseActive(id: Int, isActive: Boolean) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            initialValues.put("activation", if (isActive) 1 else 0)
            shpDB!!.update("alarm_exercise", initialValues, "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Each read of this property runs a full alarm_medicine query and builds a new list.
     */
    val medicineDataAll: List<BaseAlarmModel>
        get() {
            val medicineModelList = ArrayList<BaseAlarmModel>()
            var cursor: Cursor? = null
            try {
                open(true)
                shpDB!!.beginTransaction()
                cursor = shpDB!!.query("alarm_medicine", null, null, null, null, null, null)
                while (cursor.moveToNext()) {
                    medicineModelList.add(medicineParseResult(cursor))
                }
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                cursor?.close()
                closeDB()
            }
            return medicineModelList
        }

    /**
     * Returns the alarm_medicine row with that id, or null when none exists or the query fails.
     */
    fun getMedicineData(id: Int): MedicineAlarmModel? {
        val selectionArgs = arrayOf(id.toString())
        var cursor: Cursor? = null
        var model: MedicineAlarmModel? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            cursor = shpDB!!.query("alarm_medicine", null, "id = ?", selectionArgs, null, null, null)
            if (cursor != null && cursor.moveToPosition(0)) {
                model = medicineParseResult(cursor)
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            cursor?.close()
            closeDB()
        }
        return model
    }

    /**
     * Medicine rows carry a memo and no type, unlike the meal and exercise alarms. A repeat that
     * StringUtil.isEmpty flags is replaced by getRepeatType(), so callers get that default instead
     * of an empty value.
     */
    private fun medicineParseResult(cursor: Cursor): MedicineAlarmModel {
        val strId = DatabaseUtil.getInt(cursor, "id")
        val strTime = DatabaseUtil.getString(cursor, "time")
        var strRepeat = DatabaseUtil.getString(cursor, "repeat")
        val strActive = DatabaseUtil.getInt(cursor, "activation")
        val strMemo = DatabaseUtil.getString(cursor, "memo")
        if (StringUtil.isEmpty(strRepeat)) {
            strRepeat = getRepeatType()
        }
        return MedicineAlarmModel(strId, strTime, strRepeat, strActive, strMemo)
    }

    fun deleteMedicineData(id: Int) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("alarm_medicine", "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * id handling and the -1 result match setMealData; medicine rows store memo in place of type.
     */
    fun setMedicineData(id: Int, timeHHmm: String?, repeat: String?, memo: String?, isActive: Boolean): Int {
        var strId = -1
        try {
            val initialValues = ContentValues()
            if (id > 0) {
                initialValues.put("id", id)
            }
            initialValues.put("time", timeHHmm)
            initialValues.put("memo", memo)
            initialValues.put("activation", if (isActive) 1 else 0)
            initialValues.put("repeat", repeat)
            open(false)
            shpDB!!.beginTransaction()
            strId = shpDB!!.insert("alarm_medicine", null, initialValues).toInt()
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
        return strId
    }

    /**
     * Same activation toggle as updateMealActive, on alarm_medicine.
     */
    fun updateMedicineActive(id: Int, isActive: Boolean) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            initialValues.put("activation", if (isActive) 1 else 0)
            shpDB!!.update("alarm_medicine", initialValues, "id = ?", arrayOf(id.toString()))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Stores the water total for date, a yyyyMMdd string, at the current hour of that day. replace
     * is INSERT OR REPLACE on the date primary key, so a second call between 09:00 and 09:59 on
     * the same day overwrites the first. A date shorter than eight characters makes substring
     * throw, which is logged and stores nothing.
     */
    fun addWaterDrunk(date: String, amount: Int) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val cal = Calendar.getInstance()
            // This set call takes year, zero-based month (hence the minus 1), day, the current
            // hour and the current minute; formatting to yyyyMMddHH and parsing back drops the
            // minutes, so date holds the millis of the hour's start.
            cal[date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt(), cal[Calendar.HOUR_OF_DAY]] = cal[Calendar.MINUTE]
            val initialValues = ContentValues()
            initialValues.put("resv1", date)
            initialValues.put("amount", amount)
            initialValues.put("date", DateUtil.parse(DateUtil.format(cal.timeInMillis, "yyyyMMddHH"), "yyyyMMddHH").time)
            // f marks the row unsent; getWaterDrunkList and updateWaterDataSendStatus select on
            // this flag.
            initialValues.put("resv2", "f")
            shpDB!!.replace("waterdrink", "date", initialValues)
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Like addWaterDrunk but keyed to 23:00 of that day and written with resv2 t, so the row
     * counts as already sent and replaces any row of that day's 23 o'clock hour.
     */
    fun addWaterDrunkFlagY(date: String, amount: Int) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val cal = Calendar.getInstance()
            cal[date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt(), 23] = 0
            val initialValues = ContentValues()
            initialValues.put("resv1", date)
            initialValues.put("amount", amount)
            initialValues.put("date", DateUtil.parse(DateUtil.format(cal.timeInMillis, "yyyyMMddHH"), "yyyyMMddHH").time)
            initialValues.put("resv2", "t")
            shpDB!!.replace("waterdrink", "date", initialValues)
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Empties each named table in its own open, transaction and close cycle, so a failing table is
     * logged and the remaining names are still processed.
     */
    fun deleteTable(table: Array<String>) {
        for (name in table) {
            try {
                open(false)
                shpDB!!.beginTransaction()
                shpDB!!.delete(name, null, null)
                shpDB!!.setTransactionSuccessful()
            } catch (e: Exception) {
                FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            } finally {
                shpDB!!.endTransaction()
                closeDB()
            }
        }
    }

    /**
     * Drops water rows whose resv1 day string is on or before day, compared as yyyyMMdd text.
     */
    fun deleteWater(day: String) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB!!.delete("waterdrink", "resv1<=?", arrayOf(day))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Returns the amount of the row with the greatest date for that day, or 0 when none exists;
     * LIMIT is appended through the orderBy argument. Because date is declared TEXT, the
     * millisecond keys are stored and sorted as strings, which matches numeric order while all
     * keys have the same digit count.
     */
    fun getWaterDrunk(date: String): Int {
        var amount = 0
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val selectionColumns = arrayOf("amount")
            val selection = "resv1==?"
            val selectionArgs = arrayOf(date)
            val setLimit = " LIMIT 1 "
            cursor = shpDB!!.query("waterdrink", selectionColumns, selection, selectionArgs, null, null, "date DESC $setLimit")
            if (cursor != null && cursor.count != 0) {
                while (cursor.moveToNext()) {
                    amount = DatabaseUtil.getInt(cursor, "amount")
                }
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return amount
    }

    fun getWaterDrunk(startDate: String, endDate: String): Int {
        var amount = 0
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            // Each row holds its day's running total, so only the newest row of each day (the
            // amount beside MAX(date) in its resv1 group) is summed.
            val selectionColumns = arrayOf("amount", "MAX(date)")
            val selection = "resv1>=? AND resv1<=? "
            val selectionArgs = arrayOf(startDate, endDate)
            // For example, one day with rows of 200 then 500 and another day with a single row of
            // 300 gives 500 + 300 = 800.
            cursor = shpDB!!.query("waterdrink", selectionColumns, selection, selectionArgs, "resv1", null, null)
            if (cursor != null && cursor.count != 0) {
                while (cursor.moveToNext()) {
                    amount += DatabaseUtil.getInt(cursor, "amount")
                }
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return amount
    }

    /**
     * Lists unsent (resv2 f) water days strictly before date, one item per resv1 group, each
     * tagged with input type C02001.
     */
    fun getWaterDrunkList(date: String): List<DailySaveModel.RQ.WaterList> {
        val result = ArrayList<DailySaveModel.RQ.WaterList>()
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val selectionColumns = arrayOf("resv1", "amount")
            val selection = "resv1<? AND resv2==?"
            val selectionArgs = arrayOf(date, "f")
            cursor = shpDB!!.query("waterdrink", selectionColumns, selection, selectionArgs, "resv1", null, null)
            if (cursor != null && cursor.count != 0) {
                while (cursor.moveToNext()) {
                    val getItem = DailySaveModel.RQ.WaterList()
                    getItem.date = DatabaseUtil.getString(cursor, "resv1")
                    getItem.value = DatabaseUtil.getInt(cursor, "amount").toString()
                    getItem.inputType = "C02001"
                    result.add(getItem)
                }
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return result
    }

    /**
     * Pairs with getWaterDrunkList: the same cutoff, resv1 before day, flips those rows from f to
     * t, so marking with the date the list was built from covers the same rows.
     */
    fun updateWaterDataSendStatus(day: String) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            val initialValues = ContentValues()
            initialValues.put("resv2", "t")
            shpDB!!.update("waterdrink", initialValues, "resv2==? AND resv1<?", arrayOf("f", day))
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Builds a 24-row hour table for day and left-joins each hour's largest amount, so hours with
     * no water row still appear with a null WATER_VALUE. Since the derived table always has 24
     * rows, waterList and both dates are set unless the query fails.
     */
    fun getDiaryWaterData(day: Date?): DiaryIntakeWaterHistoryModel.RS {
        val model = DiaryIntakeWaterHistoryModel.RS()
        var cursor: Cursor? = null
        try {
            open(true)
            shpDB!!.beginTransaction()
            val queryDailyWaterData = StringBuilder()
                    .append("SELECT A.WATER_DATE, B.WATER_VALUE FROM (")
            for (i in 0..23) {
                // The hour is padded to two digits, so i = 7 yields the key yyyyMMdd07 with the
                // day's digits in front.
                val sql = String.format(AppUtil.getLocale(), " SELECT '%s%02d' AS WATER_DATE ", DateUtil.format(day, "yyyyMMdd"), i)
                queryDailyWaterData.append(sql)
                if (i < 23) {
                    queryDailyWaterData.append(" UNION ALL ")
                }
            }
            queryDailyWaterData.append(") A ")

            val sqlWhere = "resv1==? "
            val sqlParam = arrayOf(DateUtil.format(day, "yyyyMMdd"))

            // The joined side turns each stored millisecond key into a local yyyyMMddHH string,
            // SQLite converting the TEXT date to a number for the division; the only ? binds resv1
            // to the same day.
            queryDailyWaterData.append(" LEFT OUTER JOIN ( SELECT ")
                    .append(" MAX(amount) AS WATER_VALUE, ")
                    .append(" strftime('%Y%m%d%H', datetime(date/1000, 'unixepoch', 'localtime")
                    .append("')) AS WATER_DATE")
                    .append(" FROM ").append("waterdrink")
                    .append(" WHERE ").append(sqlWhere)
                    .append(" GROUP BY ").append("strftime('%Y%m%d%H', datetime(date/1000, 'unixepoch', 'localtime'))")
                    .append(" ) B ON A.WATER_DATE = B.WATER_DATE ")
            cursor = shpDB!!.rawQuery(queryDailyWaterData.toString(), sqlParam)
            val diaryGraphList = java.util.ArrayList<GraphListItem>()
            if (cursor.count != 0) {
                while (cursor.moveToNext()) {
                    val graphListItem = GraphListItem(cursor, 4098)
                    diaryGraphList.add(graphListItem)
                }
                model.waterList = diaryGraphList
                model.startDate = DateUtil.format(day, "yyyyMMdd")
                model.endDate = DateUtil.format(day, "yyyyMMdd")
            }
            shpDB!!.setTransactionSuccessful()
        } catch (e: Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            cursor?.close()
            shpDB!!.endTransaction()
            closeDB()
        }
        return model
    }

    @Synchronized
    fun insertLog(millis: Long, log: String?, description: String = ""): String {
        var result = ""
        return try {
            val contentValues = DatabaseMapper.getLogContentValue(millis, log, description)
            open(false)
            shpDB!!.beginTransaction()
            result = "insert:" + shpDB!!.insert("log", null, contentValues)
            shpDB!!.setTransactionSuccessful()
            result
        } catch (e: java.lang.Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
            result += "exception:" + StringUtil.getStackTrace(e)
            result
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }.trimIndent()
    }

    /**
     * Removes log rows whose dateTime text sorts before date; with the DateUtil.todayDate default,
     * stored dateTime values must share that layout for the comparison to mean earlier.
     */
    @Synchronized
    fun deleteLog(date: String = DateUtil.todayDate) {
        try {
            open(false)
            shpDB!!.beginTransaction()
            shpDB?.execSQL("delete from log where dateTime < ?", arrayOf<Any>(date))
            shpDB!!.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            FileUtil.writeToFile(context, StringUtil.getStackTrace(e), "DBException")
        } finally {
            shpDB!!.endTransaction()
            closeDB()
        }
    }

    /**
     * Passes DateUtil.getDate(-10) formatted as yyyyMMdd to deleteLog as the cutoff.
     */
    fun deleteLogBefore10Days() {
        deleteLog(DateUtil.format(DateUtil.getDate(-10), "yyyyMMdd"))
    }

    /**
     * Kotlin initializes this object on first access, which is the first getInstance call, so the
     * single manager is built with whatever mContext that call just stored; later contexts never
     * reach the constructor.
     */
    object SHPDataBaseManagerHolder {
        val MANAGER = SHPDataBaseManager(mContext)
    }

    companion object {
        /**
         * Column layout shared by alarm_exercise and alarm_meal; the INTEGER PRIMARY KEY id is the
         * SQLite row id that setMealData and setExerciseData return.
         */
        private const val EXERCISE_TABLE_STRUCTURE = "id INTEGER PRIMARY KEY, type TEXT(100), time TEXT(100), repeat TEXT(100), activation INTEGER, resv1 TEXT(1000), resv2 TEXT(1000)"
        private const val LOG_STRUCTURE = "DATE_MILLISEC REAL, dateTime TEXT(100), logger TEXT(1000), description TEXT(1000)"
        private const val TREADMILL_SENSOR_STRUCTURE = "date_millis REAL, distance REAL, speed REAL, AVERAGE_SPEED REAL, band REAL"
        /**
         * Includes WEAR_DEVICE_NAME, so checkDeviceNameInWearableTable finds nothing to add in a
         * table created from this layout.
         */
        private const val WEARABLE_STRUCTURE = "create_date TEXT(100), create_millis REAL, WEAR_DEVICE_NAME TEXT(100), daily_step INTEGER, step INTEGER, walking_step INTEGER, running_step INTEGER, daily_calories INTEGER, calories INTEGER, daily_distance REAL, distance REAL, daily_floor REAL,floor REAL, heart_rate REAL, speed REAL, elevation_gain REAL,data_type TEXT(10),data_send_yn TEXT(1)"

        /**
         * Last context handed to getInstance; open passes it back to getInstance, which stores it
         * again.
         */
        private var mContext: Context? = null

        /**
         * The one handle every method and the inner WearableClass use, set and closed by open and
         * closeDB under mOpenCounter; it stays null until the first open.
         */
        private var shpDB: SQLiteDatabase? = null

        /**
         * Built on each read from the table name and layout; IF NOT EXISTS lets both onCreateTable
         * and the upgrade checks run it without error when the table already exists.
         */
        private val exerciseTableQuery: String
            get() = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "alarm_exercise", EXERCISE_TABLE_STRUCTURE)

        private val logTable: String
            get() = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "log", LOG_STRUCTURE)

        private val treadmillSensorTable: String
            get() = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "treadmill_sensor", TREADMILL_SENSOR_STRUCTURE)

        private val wearableTable: String
            get() = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "wearable_raw", WEARABLE_STRUCTURE)

        /**
         * Creates every table already holding the columns the upgrade checks add (pause_flag,
         * playType, WEAR_DEVICE_NAME, repeat), so onUpgrade finds nothing to add on a file built
         * here.
         */
        private fun onCreateTable(db: SQLiteDatabase) {
            val bandCalories = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "band_calories", "band_date TEXT(100), date_millis REAL, latitude REAL, longitude REAL, distance REAL, pause_flag TEXT, playType TEXT")
            db.execSQL(bandCalories)

            val bandRaw = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "BAND_RAW", "BAND_DATE TEXT(100), DATE_MILLISEC REAL, WEAR_DEVICE_NAME TEXT(100), M_STEP INTEGER, B_STEP INTEGER, DISTANCE REAL, CALORIES INTEGER, HRM INTEGER, STRESS INTEGER, SPEED REAL, ALTITUDE INTEGER, TIME INTEGER,TYPE TYPE, data_send_yn TEXT(1)")
            db.execSQL(bandRaw)

            val bandSleep = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "band_sleep", "band_date TEXT(100), date_millis REAL, sleep_time REAL, start_sleep_time REAL, end_sleep_time REAL, current_sleep_time REAL, sleep_hour INTEGER, total_time INTEGER, total_deep INTEGER, total_light INTEGER, hour_deep INTEGER, hour_light INTEGER, data_send_yn TEXT(1)")
            db.execSQL(bandSleep)

            db.execSQL(exerciseTableQuery)

            db.execSQL(treadmillSensorTable)

            db.execSQL(wearableTable)

            db.execSQL(logTable)

            //식사
            val queryMeal = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "alarm_meal", EXERCISE_TABLE_STRUCTURE)
            db.execSQL(queryMeal)

            //약
            val queryMedicine = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "alarm_medicine", "id INTEGER PRIMARY KEY, time TEXT(100), repeat TEXT(100), memo TEXT(1000), activation INTEGER, resv1 TEXT(1000), resv2 TEXT(1000)")
            db.execSQL(queryMedicine)

            //음수
            val queryWaterdrink = String.format("CREATE TABLE IF NOT EXISTS %s(%s)", "waterdrink", "date TEXT(1000),amount INTEGER,resv1 TEXT(1000),resv2 TEXT(1000), PRIMARY KEY(date)")
            // date is the primary key that replace in addWaterDrunk and addWaterDrunkFlagY matches
            // on, so each hour of each day holds at most one row.
            db.execSQL(queryWaterdrink)
        }

        /**
         * Every call overwrites mContext, but the manager is created once, on the first call, and
         * every call returns that same instance.
         */
        fun getInstance(context: Context?): SHPDataBaseManager {
            mContext = context
            return SHPDataBaseManagerHolder.MANAGER
        }
    }
}
