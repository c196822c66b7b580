/*
 * Collects one exercise session as a growing list of timestamped raw samples plus heart-rate,
 * speed and five zone-time statistics, all zero until assigned. It is Serializable so the whole
 * record can be passed on.
 */
package care.shp.manager.model

import android.os.Build
import care.shp.library.util.DateUtil
import java.io.Serializable

class ExerciseRawDataModel(
    exrId: String,
    isRealtimeExercise: Boolean = false
) : Serializable {
    var exerciseId = exrId
    var isRealtimeExercise = isRealtimeExercise
    /**
     * This is read from the clock at construction, so the session start is the object's creation
     * time to the second.
     */
    var startTime = DateUtil.getTodayDate("yyyyMMddHHmmss")
    var endTime: String? = null
    var exerciseMilliseconds: Long = 0
    var exerciseMinute = 0
    var rawDataList = ArrayList<ExerciseRawData>()
    var heartRateMinValue = 0.0
    var heartRateMaxValue = 0.0
    var heartRateAvgValue = 0.0
    var speedMinValue = 0.0
    var speedMaxValue = 0.0
    var speedAvgValue = 0.0
    var hrmZone1Tm: Long = 0
    var hrmZone2Tm: Long = 0
    var hrmZone3Tm: Long = 0
    var hrmZone4Tm: Long = 0
    var hrmZone5Tm: Long = 0

    // 밴드 버전 코드
    var bndVrsnCd = "C03199"

    // 밴드 기기명 (Build.BRAND, Build.MODEL)
    var wtchDpNm: String = Build.BRAND + " " + Build.MODEL
}
