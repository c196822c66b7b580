package care.shp.common.customview.chart.base

/**
 * Where a chart's origin sits in the view; id is the value of the anchor attribute.
 */
enum class ChartAnchorType(val id: Int) {
    START_TOP(0), START_CENTER(1), START_BOTTOM(2),
    CENTER_TOP(3), CENTER(4), CENTER_BOTTOM(5),
    END_TOP(6), END_CENTER(7), END_BOTTOM(8);

    companion object {
        /**
         * An unknown id gives START_BOTTOM, the default anchor of BaseChartView.
         */
        fun fromId(id: Int): ChartAnchorType = values().firstOrNull { it.id == id } ?: START_BOTTOM
    }
}
