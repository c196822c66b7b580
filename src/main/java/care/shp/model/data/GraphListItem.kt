/*
 * Builds one graph point from a database cursor row: a date or time key plus a GraphData that
 * holds the measured values. The cursor constructor picks a reader by type. Each reader pulls its
 * date column and values, then replaces graphData as a whole. getTime turns the key into an x
 * position: for intake it maps meal codes to hours, and otherwise it parses the key as an integer.
 * The companion constants select the type and sub-type.
 */
package care.shp.model.data

import android.database.Cursor
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.library.util.DatabaseUtil
import java.io.Serializable

/**
 * @description 그래프 리스트 아이템
 */
class GraphListItem : Serializable {

    companion object {
        const val TYPE_CALORIE = 0x1000 // 칼로리 수치

        const val SUB_TYPE_INTAKE = 0x11001 // 식사 수치
        const val SUB_TYPE_BURN = 0x11002   // 운동 수치

        const val TYPE_STEP = 0x1001       // 걸음 수 수치
        const val TYPE_WATER = 0x1002      // 수분 섭취량 수치
        const val TYPE_HEART_RATE = 0x1003 // 심박수 수치

        const val SUB_TYPE_TOTAL_SLEEP = 0x11003
        const val SUB_TYPE_DEEP_SLEEP = 0x11004
    }

    var date: String = ""


    var graphData: GraphData = GraphData()
        get() {
            return field ?: GraphData()
        }

    constructor() {}

    constructor(date: String) {
        this.date = date
    }

    /**
     * Only TYPE_STEP, TYPE_WATER and TYPE_HEART_RATE read the cursor; any other type leaves date
     * empty and graphData at its defaults.
     */
    constructor(cursor: Cursor, type: Int, vararg params: Any) {
        when (type) {
            TYPE_STEP -> {
                setWalkData(cursor)
            }
            TYPE_WATER -> {
                setWaterData(cursor)
            }
            TYPE_HEART_RATE -> {
                setHeartRateData(cursor)
            }
        }
    }

    private fun setHeartRateData(c: Cursor) {
        // The wearable manager's type picks which heart rate column is read: the band column for
        // an SHPBandManager, the wear column otherwise.
        val isBand = SHPApplication.getInstance().mWearableManager is SHPBandManager
        date = DatabaseUtil.getString(c, "HRM_DATE")

        val graphData = GraphData()

        graphData.heartrateAvg = DatabaseUtil.getInt(c, when {
            isBand -> "BAND_HRM_VALUE"
            else -> "WEAR_HRM_VALUE"
        })

        this.graphData = graphData
    }

    private fun setWalkData(cursor: Cursor) {
        date = DatabaseUtil.getString(cursor, "WALK_DATE")

        val graphData = GraphData()
        graphData.bdCnt = DatabaseUtil.getInt(cursor, "B_WALK_VALUE")
        graphData.mbCnt = DatabaseUtil.getInt(cursor, "M_WALK_VALUE")
        graphData.wbCnt = DatabaseUtil.getInt(cursor, "W_WALK_VALUE")
        // The total is the sum of the three sources, e.g. band 3000, mobile 1500 and watch 500
        // give 5000.
        graphData.wlkCnt = graphData.bdCnt + graphData.mbCnt + graphData.wbCnt
        this.graphData = graphData
    }

    private fun setWaterData(cursor: Cursor) {
        date = DatabaseUtil.getString(cursor, "WATER_DATE")

        val graphData = GraphData()
        graphData.liter = DatabaseUtil.getInt(cursor, "WATER_VALUE")
        this.graphData = graphData
    }

    /**
     * Maps four codes held in date to the hours 7, 11, 17 and 23; any other value gives -1.
     */
    fun getMealTime(): Int =
        if (date == "C01301")
            7
        else if (date == "C01302")
            11
        else if (date == "C01303")
            17
        else if (date == "C01305")
            23
        else
            -1

    /**
     * For non-intake sub-types, date must hold a plain integer, otherwise toInt throws
     * NumberFormatException.
     */
    fun getTime(subType: Int): Int =
        if (subType == SUB_TYPE_INTAKE)
            getMealTime()
        else
            date.toInt()

    class GraphData : Serializable {
        var kcal: Int = 0

        var intake: Int = 0

        /** 운동 종합  시작
         * 운동칼로리 = 직접운동 칼로리(fitnCal) + 걸음칼로리(basicbandBeadMobile 합)**/
        var basicCal: Int = 0
        var mobileCal: Int = 0
        var bandCal: Int = 0
        var fitnCal: Int = 0
        /** 운동 종합  끝**/

        /** 걸음수 tab **/
        var bdCnt: Int = 0 // 밴드 걸음
        var mbCnt: Int = 0 // 모바일 걸음
        var wbCnt: Int = 0 // 워치 걸음
        var wlkCnt: Int = 0 // 걸음카운트 종합(밴드 + 모바일 + 워치)
        /** 걸음수 tab 끝**/

        /** 수분 tab **/
        var liter: Int = 0
        /** 수분 tab 끝**/

        /** 심박수 tab **/
        var heartrateAvg: Int = 0
        var heartrateMin: Int = 0
        var heartrateMax: Int = 0
        /** 심박수 tab 끝**/

        /** 수면 tab **/
        var sleep: Int = 0 // 총 수면 시간
        var light: Int = 0 // 얕은 수면 시간
        var deep: Int = 0 // 깊은 수면 시간

        var shCnt: Int = 0
    }
}
