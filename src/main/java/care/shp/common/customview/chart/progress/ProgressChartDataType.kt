package care.shp.common.customview.chart.progress

/**
 * PERCENTAGE progress is a 0..1 fraction; VALUE progress is read against maxProgress.
 */
enum class ProgressChartDataType(val id: Int) {
    PERCENTAGE(0), VALUE(1);

    companion object {
        fun fromId(id: Int): ProgressChartDataType = values().firstOrNull { it.id == id } ?: PERCENTAGE
    }
}
