package care.shp.manager.model

import care.shp.library.util.DateUtil
import java.io.Serializable

class ExerciseRawData(
    var heartRate: Double = 0.0, // 심박수
    val distance: Double = 0.0, // 운동 거리
    var calories: Double = 0.0, // 운동 소모 칼로리
    var speed: Double = 0.0, // 운동 속도
) : Serializable {
    /**
     * Both stamps are taken when the object is built, so create each sample when its reading
     * arrives.
     */
    val date = DateUtil.getTodayDate("yyyyMMdd")
    val dateMillis = System.currentTimeMillis()
}
