/*
 * Builds SQLite query text and update descriptors for step, heart-rate, sleep and exercise data in
 * the BAND_RAW, wearable_raw and band_sleep tables. Most functions put their arguments straight
 * into SQL strings and return them for a caller to run. getUpdateRawDataSendStatusQuery instead
 * returns a QueryInfo whose parts match the table, values, where clause and arguments of an SQLite
 * update. The two hourly builders create a 24-row derived table of yyyyMMddHH keys and left-join
 * per-hour maxima onto it, so every hour of the day appears even without data. No state is kept
 * between calls.
 */
package care.shp.common.database

import android.content.ContentValues
import care.shp.background.model.ExerciseRawData
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import java.util.Date

object QueryManager {

    /**
     * Carries one update: the target table, the column values to set, a where clause with ?
     * placeholders, and the arguments that fill those placeholders in order.
     */
    data class QueryInfo(
        val table: String,
        val contentValues: ContentValues,
        val where: String,
        val whereArgs: Array<String>,
    )

    /**
     * Returns M_STEP from the latest TYPE 'S' row of the day; the descending order plus LIMIT 1
     * gives at most one row, and none when the day has no such rows.
     */
    fun getMobileStepCountQuery(date: String): String {
        return "SELECT M_STEP FROM BAND_RAW WHERE BAND_DATE='$date' AND TYPE ='S' ORDER BY DATE_MILLISEC DESC  LIMIT 1"
    }

    /**
     * Returns every B_STEP of the day's TYPE 'U' and 'USS' rows, unordered and unaggregated, so
     * any reduction is left to the caller.
     */
    fun getBandStepCountQuery(date: String): String {
        return "SELECT B_STEP FROM BAND_RAW WHERE BAND_DATE='$date' AND TYPE IN ('U', 'USS')"
    }

    /**
     * Like the band query above, but it reads only 'USS' rows and keeps just the most recent one
     * by DATE_MILLISEC.
     */
    fun getBandBeforeSyncStepCountQuery(date: String): String {
        return "SELECT B_STEP FROM BAND_RAW WHERE BAND_DATE='$date' AND TYPE IN ('USS') ORDER BY DATE_MILLISEC DESC LIMIT 1"
    }

    /**
     * Sorts by daily_step rather than by time, so the row returned holds the day's largest
     * daily_step, not the latest one.
     */
    fun getWearableStepCountQuery(date: String): String {
        return "SELECT daily_step FROM wearable_raw WHERE create_date='$date' ORDER BY daily_step DESC  LIMIT 1"
    }

    /**
     * Yields one row per band_date in the inclusive range, holding that day's largest M_STEP and
     * largest B_STEP; the bounds are inserted without quotes.
     */
    fun getPeriodStepCountQuery(startDate: String, endDate: String): String {
        return "SELECT band_date, MAX(M_STEP) as M_STEP, MAX(B_STEP) as B_STEP FROM BAND_RAW WHERE band_date >= $startDate AND band_date <= $endDate GROUP BY band_date"
    }

    /**
     * Counts band_sleep rows whose BAND_DATE falls inside the inclusive range; a zero count means
     * no sleep data for the period.
     */
    fun getSleepPeriodSearch(startDate: String, endDate: String): String {
        return "SELECT count(*) FROM band_sleep WHERE BAND_DATE >= $startDate AND BAND_DATE <= $endDate"
    }

    /**
     * Produces a single summary row over unsent ('f') TYPE 'U'/'USS' rows dated before date,
     * ignoring hrm values of zero or below.
     */
    fun getHeartRateData(date: String): String {
        return "SELECT MIN(hrm) AS MIN_HRM, MAX(hrm) AS MAX_HRM, AVG(hrm) AS AVG_HRM, band_date FROM BAND_RAW WHERE band_date < $date AND data_send_yn = 'f' AND hrm > 0 AND type in ('U', 'USS')"
    }

    fun getDailyHeartRateDataQuery(date: Date): String {
        // The yyyyMMdd form serves both as the prefix of each hour key and as the
        // band_date/create_date filter below.
        val convertDate = DateUtil.format(date, "yyyyMMdd")
        val query = StringBuilder()
        query.append(
            "SELECT A.HRM_DATE, B.BAND_HRM_VALUE, C.WEAR_HRM_VALUE FROM ( "
        )

        // Emits 24 SELECT rows joined by UNION ALL; idx 7 gives the date followed by 07. The
        // separator is skipped after idx 23 so the list closes cleanly before the parenthesis.
        repeat(24) { idx ->
            val query_repeat =
                String.format(AppUtil.locale, " SELECT '%s%02d' AS HRM_DATE ", convertDate, idx)
            query.append(query_repeat)

            if (idx < 23) {
                query.append(" UNION ALL ")
            }
        }

        // B and C group raw rows by the local-time hour of their millisecond stamp, formatted like
        // the A keys so the joins match; hours with no readings come back with NULL values.
        query.append(") A ")
            .append("LEFT OUTER JOIN (")
            .append(
                "SELECT  Strftime('%Y%m%d%H', Datetime(date_millisec / 1000, 'unixepoch', 'localtime')) AS HRM_DATE," +
                    "                             MAX(HRM) AS BAND_HRM_VALUE" +
                    "                     FROM (SELECT * FROM " +
                    "  band_raw WHERE  band_date == $convertDate AND type IN ( 'U', 'USS', 'E', 'UPS' ) ORDER BY date_millisec)" +
                    "                     GROUP  BY HRM_DATE) B" +
                    "                 ON A.HRM_DATE = B.HRM_DATE    "
            ).append(
                "LEFT OUTER JOIN (" +
                    "SELECT Strftime('%Y%m%d%H', Datetime(create_millis / 1000, 'unixepoch', 'localtime')) AS HRM_DATE," +
                    "                            MAX(heart_rate) AS WEAR_HRM_VALUE" +
                    "                     FROM (SELECT * FROM " +
                    "  wearable_raw WHERE create_date == $convertDate ORDER  BY create_millis)" +
                    "                     GROUP  BY HRM_DATE) C" +
                    "                 ON A.HRM_DATE = C.HRM_DATE    "
            )
            .append("ORDER  BY A.HRM_DATE")

        // Prints the full SQL to standard output on every call.
        println(QueryManager::class.java.simpleName + " :: getHeartRateDataQuery ==> $query")
        return query.toString()
    }

    /**
     * Three branches, all for unsent rows before date: daily max B_STEP from band U/USS rows,
     * daily max daily_step from wearable 'P' rows, and daily max M_STEP from 'S' rows. UNION ALL
     * aligns columns by position, so every value surfaces under STEP.
     */
    fun getWalkDataQuery(date: String): String {
        val query = StringBuilder()
        query.append(
            "SELECT * FROM ( " +
                "       SELECT BAND_DATE, TYPE, B_STEP as STEP, WEAR_DEVICE_NAME " +
                "          FROM ( " +
                "               SELECT BAND_DATE, TYPE, MAX(B_STEP) AS B_STEP, wear_device_name " +
                "                 FROM BAND_RAW " +
                "                WHERE BAND_DATE < '$date' AND data_send_yn == 'f' AND TYPE IN ('U', 'USS') " +
                "                GROUP BY BAND_DATE " +
                "                UNION ALL " +
                "               SELECT create_date as BAND_DATE, data_type as TYPE, MAX(daily_step) as W_STEP, wear_device_name " +
                "                 FROM wearable_raw " +
                "                     WHERE BAND_DATE < '$date' AND data_send_yn == 'f' AND type IN ('P') " +
                "                GROUP BY BAND_DATE " +
                "              ) " +
                "      ) " +
                "UNION ALL " +
                " SELECT BAND_DATE, TYPE, MAX(M_STEP) AS STEP, wear_device_name " +
                "  FROM BAND_RAW " +
                " WHERE BAND_DATE < '$date' AND data_send_yn == 'f' AND TYPE IN ('S') " +
                " GROUP BY BAND_DATE"
        )
        return query.toString()
    }

    /**
     * Uses the same 24-hour skeleton as the heart-rate query, with three sources. B takes band
     * U/USS B_STEP, C takes band 'S' M_STEP, and D takes wearable daily_step. Each column holds
     * that hour's maximum.
     */
    fun getWalkHistoryDataQuery(date: Date?): String { // WALK 조회하는 쿼리
        val convertDate = DateUtil.format(date, "yyyyMMdd")
        val query = StringBuilder()
        query.append(
            "SELECT A.WALK_DATE, B.B_WALK_VALUE, C.M_WALK_VALUE, D.W_WALK_VALUE FROM ( "
        )
        repeat(24) { idx ->
            val query_repeat =
                String.format(AppUtil.locale, " SELECT '%s%02d' AS WALK_DATE ", convertDate, idx)
            query.append(query_repeat)

            if (idx < 23) {
                query.append(" UNION ALL ")
            }
        }

        query.append(") A ")
        // The band subqueries read all of BAND_RAW in time order and apply the day and type filter
        // outside, so B and C differ only in TYPE and step column.
        query.append(" LEFT OUTER JOIN ( ")
        query.append(
            "      SELECT strftime('%Y%m%d%H', datetime(DATE_MILLISEC/1000, 'unixepoch', 'localtime')) AS WALK_DATE, MAX(B_STEP) AS B_WALK_VALUE " +
                "        FROM ( SELECT * FROM BAND_RAW ORDER BY DATE_MILLISEC) " +
                "       WHERE BAND_DATE==${convertDate} AND TYPE IN ('U', 'USS') " +
                "       GROUP BY WALK_DATE ) B ON A.WALK_DATE = B.WALK_DATE"
        )
        query.append(" LEFT OUTER JOIN ( ")
        query.append(
            "      SELECT strftime('%Y%m%d%H', datetime(DATE_MILLISEC/1000, 'unixepoch', 'localtime')) AS WALK_DATE, MAX(M_STEP) AS M_WALK_VALUE " +
                "        FROM ( SELECT * FROM BAND_RAW ORDER BY DATE_MILLISEC) " +
                "       WHERE BAND_DATE==${convertDate} AND TYPE IN ('S') " +
                "       GROUP BY WALK_DATE ) C ON A.WALK_DATE = C.WALK_DATE"
        )
        query.append(" LEFT OUTER JOIN ( ")
        query.append(
            "      SELECT strftime('%Y%m%d%H', datetime(create_millis/1000, 'unixepoch', 'localtime')) AS WALK_DATE, MAX(daily_step) AS W_WALK_VALUE " +
                "        FROM ( SELECT * FROM wearable_raw WHERE create_date==$convertDate ORDER BY create_millis) " +
                "       GROUP BY WALK_DATE ) D ON A.WALK_DATE = D.WALK_DATE "
        )
        query.append("ORDER BY A.WALK_DATE")
        println(QueryManager::class.java.simpleName + " :: getWalkHistoryQuery ==> $query")
        return query.toString()
    }

    /**
     * Both branches return the latest reading of the day; the wearable branch keeps heart_rate >
     * 0, while the band branch keeps HRM != 0.
     */
    fun getLastHeartRateValueQuery(date: String, isWear: Boolean): String { // 가장 최근의 심박수 쿼리
        return if (isWear) { // 웨어러블
            "SELECT create_date, create_millis, heart_rate FROM wearable_raw WHERE create_date = '$date' and heart_rate > 0 ORDER by create_millis DESC LIMIT 1"
        } else { // 밴드
            "SELECT band_date, DATE_MILLISEC, HRM FROM BAND_RAW WHERE band_date = '$date' and HRM != 0 ORDER by DATE_MILLISEC DESC LIMIT 1"
        }
    }

    fun getExerciseHeartRateGraphDataQuery(
        isBand: Boolean,
        start: Long,
        end: Long
    ): String { // 심박수 쿼리
        // Both branches alias their columns to HRM and DATE_MILLISEC so a caller reads either
        // result the same way; start and end are inclusive epoch-millisecond bounds.
        return if (isBand) { // 밴드
            "SELECT HRM, DATE_MILLISEC FROM BAND_RAW WHERE DATE_MILLISEC >= $start AND DATE_MILLISEC <= $end ORDER BY DATE_MILLISEC"
        } else { // 웨어러블
            "SELECT heart_rate as HRM, create_millis as DATE_MILLISEC FROM WEARABLE_RAW WHERE create_millis >= $start AND create_millis <= $end AND data_type = 'E' ORDER BY create_millis"
        }
    }

    /**
     * Builds one INSERT ... SELECT with one SELECT per item joined by UNION, which drops identical
     * rows. An empty list returns only the INSERT header. Single quotes in deviceName are doubled
     * so it stays one SQL literal.
     */
    fun setExerciseHeartRateValuesQuery(
        datas: List<ExerciseRawData>,
        deviceName: String,
    ): String {
        var values =
            "INSERT INTO wearable_raw (create_date, create_millis, WEAR_DEVICE_NAME, daily_step, step, walking_step, running_step, daily_calories, calories, daily_distance, distance, daily_floor, floor, heart_rate, speed, elevation_gain, data_type, data_send_yn ) "
        if (datas.isNotEmpty()) {
            // Values follow the column list by position. After date, millis and device come five
            // zeros (daily_step through daily_calories), so data.calories lands in calories.
            // data.distance lands in distance, followed by heart_rate, speed, zero elevation_gain,
            // type 'E' and unsent 'f'.
            datas.forEachIndexed { idx, data ->
                values += "SELECT '${data.date}',"
                values += "${data.dateMillis},"
                values += "'${deviceName.replace("'", "''")}',"
                values += "0, 0, 0, 0, 0, "
                values += "${data.calories}, 0, "
                values += "${data.distance}, 0, 0, "
                values += "${data.heartRate}, ${data.speed}, "
                values += "0, 'E', 'f'"
                if (idx != datas.lastIndex) {
                    values += " UNION "
                }
            }
        }
        return values
    }

    /**
     * Sets data_send_yn to 't' on rows still 'f' at or after millisecond with the given type. When
     * bndVrsnCd equals "C03199", wearable_raw is keyed by create_millis/data_type; otherwise
     * BAND_RAW is keyed by DATE_MILLISEC/TYPE.
     */
    fun getUpdateRawDataSendStatusQuery(
        millisecond: Long,
        bndVrsnCd: String,
        type: String
    ): QueryInfo {
        val contentValues = ContentValues().apply {
            put("data_send_yn", "t")
        }

        // Wearable version check
        val (table, where) = if ("C03199" == bndVrsnCd) {
            "wearable_raw" to "data_send_yn==? AND create_millis>=? AND data_type==?"
        } else {
            "BAND_RAW" to "data_send_yn==? AND DATE_MILLISEC>=? AND TYPE==?"
        }

        // The argument order f, millisecond, type matches the ? order in both where clauses.
        return QueryInfo(
            table,
            contentValues,
            where,
            arrayOf("f", millisecond.toString(), type)
        )
    }

    /**
     * Matches rows whose local-time hour stamp equals millisecond formatted as yyyyMMddHH, then
     * returns M_STEP from the latest TYPE 'S' row of that hour.
     */
    fun isAppearStepCountQuery(millisecond: Long): String {
        return "SELECT M_STEP \n" +
            "FROM BAND_RAW \n" +
            "WHERE strftime('%Y%m%d%H', datetime(DATE_MILLISEC /1000, 'unixepoch', 'localtime')) = '${
                DateUtil.format(
                    millisecond,
                    "yyyyMMddHH"
                )
            }' AND TYPE = 'S'\n" +
            "ORDER BY DATE_MILLISEC DESC LIMIT 1"
    }

    /**
     * The band branch takes MAX(M_STEP) and MAX(B_STEP) as aggregates, then the larger via
     * two-argument MAX. With M 500, B 800 and wearable 900, the outer MAX gives 900. In SQLite a
     * multi-argument MAX returns NULL if any argument is NULL, and the outer aggregate skips
     * NULLs.
     */
    fun getMaxStepCountQuery(): String {
        val today = DateUtil.getTodayDate()
        return "SELECT MAX(MAX_STEP) AS STEP\n" +
            "  FROM (\n" +
            "        SELECT MAX(MAX(M_STEP), MAX(B_STEP)) AS MAX_STEP\n" +
            "          FROM BAND_RAW\n" +
            "         WHERE BAND_DATE = '$today'\n" +
            "         UNION ALL\n" +
            "        SELECT MAX(DAILY_STEP)\n" +
            "          FROM WEARABLE_RAW\n" +
            "         WHERE CREATE_DATE = '$today'\n" +
            " )"
    }

    /**
     * Returns a one-row query giving the SQLite library version.
     */
    fun versionCheck(): String {
        return "select sqlite_version()"
    }
}
