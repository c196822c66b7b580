/*
 * Summarises an exercise session with distance, calories, heart-rate and speed statistics, and
 * zone times held as Int. It also has optional speed, location and raw-sample lists, each null
 * until set.
 */
package care.shp.manager.model

import android.os.Build
import care.shp.library.util.DateUtil
import java.io.Serializable

class ExerciseSummaryModel(
    startTimeMillis: Long,
    exrId: String,
    isRealtimeExercise: Boolean = false
) : Serializable {
    var exerciseId = exrId
    var isRealtimeExercise = isRealtimeExercise
    /**
     * This formats the caller's epoch milliseconds rather than reading the clock, so a summary can
     * be built after the session began.
     */
    var startTime = DateUtil.format(
        startTimeMillis,
        "yyyyMMddHHmmss"
    )
    var endTime: String? = null
    var exerciseMilliseconds: Long = 0
    var exerciseMinute = 0
    var distance = 0.0
    var calories = 0.0
    var heartRateMinValue = 0.0
    var heartRateMaxValue = 0.0
    var heartRateAvgValue = 0.0
    var speedDataList: ArrayList<Double>? = null
    var speedMinValue = 0.0
    var speedMaxValue = 0.0
    var speedAvgValue = 0.0
    var hrmZone1Tm = 0
    var hrmZone2Tm = 0
    var hrmZone3Tm = 0
    var hrmZone4Tm = 0
    var hrmZone5Tm = 0

    // 밴드 버전 코드
    var bndVrsnCd = "C03199"

    // 밴드 기기명 (Build.BRAND, Build.MODEL)
    var wtchDpNm: String = Build.BRAND + " " + Build.MODEL
    var locationArray: ArrayList<LocationDataModel>? = null
    var dataArray: ArrayList<ExerciseRawData>? = null
}
