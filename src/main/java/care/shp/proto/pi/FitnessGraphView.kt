/*
 * Holds GraphItem, one radar axis: its title and the three scores that AngleGraphView scales for
 * each series.
 */
package care.shp.proto.pi

/**
 * 운동계측 & 그래프 데이터 모델
 */
class FitnessGraphView {

    data class GraphItem(
        var index: Int,
        var title: String?     = null,
        var centerAverage: Float = 0f,
        var currentValue: Float  = 0f,
        var prevValue: Float    = 0f
    )
}
