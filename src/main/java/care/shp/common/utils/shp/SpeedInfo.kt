package care.shp.common.utils.shp

import care.shp.background.model.GraphSpeedData

import java.util.ArrayList

/**
 * - speedGraphData 속도 그래프 정보 데이터
 * - minSpeed 최소속도
 * - maxSpeed 최대속도
 * - avgSpeed 평균속도
 */
data class SpeedInfo(val speedGraphData: ArrayList<GraphSpeedData>,
                     val minSpeed: Double,
                     val maxSpeed: Double,
                     val avgSpeed: Double
)
