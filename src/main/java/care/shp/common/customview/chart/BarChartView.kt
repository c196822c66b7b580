/*
 * Draws a bar chart. Each data value becomes a rectangle outline added to a path. initCanvas
 * splits the chart width into one row per item and derives the bar width and in-row offset from
 * the two ratios. createDataPath uses these for horizontal placement, scales bar height by the
 * animated value, and maps every point through transformX/transformY.
 */
package care.shp.common.customview.chart

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import care.shp.R
import care.shp.common.customview.chart.base.BaseChartView

class BarChartView(context: Context, attrs: AttributeSet? = null) : BaseChartView(context, attrs) {

    /** 그래프 크기. 범위는 0.0f~1.0f */
    var barSizeRatio: Double = 0.7

    /**
     * row 위치에서 그래프가 시작되는 위치
     */
    var barPositionInRowRatio = (1.0 - barSizeRatio) / 2

    /** 그래프 막대의 넓이 */
    private var barWidth: Double = 0.0

    /** row 안에서 막대가 시작되는 위치 */
    private var barOffset: Double = 0.0

    init {
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChartView, 0, 0)
            if (typedArray.hasValue(R.styleable.BarChartView_bar_size_ratio)) {
                // barPositionInRowRatio was computed once from the default 0.7 (giving 0.15), so
                // setting only bar_size_ratio here does not re-center the bar.
                barSizeRatio = typedArray.getFloat(R.styleable.BarChartView_bar_size_ratio, barSizeRatio.toFloat()).toDouble()
            }
            if (typedArray.hasValue(R.styleable.BarChartView_bar_position_in_row_ratio)) {
                barPositionInRowRatio = typedArray.getFloat(R.styleable.BarChartView_bar_position_in_row_ratio, barPositionInRowRatio.toFloat()).toDouble()
            }
            typedArray.recycle()
        }
    }

    override fun initCanvas() {
        super.initCanvas()
        // Example: chartWidth 700 and itemCount 7 give rowSize 100, barWidth 70 and barOffset 15,
        // so each bar covers 15..85 of its row.
        rowSize = chartWidth.toDouble() / itemCount.toDouble()
        barWidth = rowSize * barSizeRatio
        barOffset = rowSize * barPositionInRowRatio
    }

    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        for ((i, data) in dataList.withIndex()) {
            val d1 = applyAnimation(data.toDouble())
            // The y value is chartHeight times the animated value, so a value of 0.5 reaches half
            // the chart height.
            val point1 = PointF((i * rowSize + barOffset).toFloat(), (chartHeight * d1).toFloat())
            val point2 = PointF((point1.x + barWidth).toFloat(), (chartHeight * d1).toFloat())
            // Each bar starts at the baseline (y 0 before transform) and goes bottom-left,
            // bottom-right, top-right, top-left, then back to bottom-left.
            path.moveTo(transformX(point1.x), transformY(0f))
            path.lineTo(transformX(point2.x), transformY(0f))   // right bottom
            path.lineTo(transformX(point2.x), transformY(point2.y))
            path.lineTo(transformX(point1.x), transformY(point1.y))
            path.lineTo(transformX(point1.x), transformY(0f))   // left bottom
        }
        // Returns the same path it was given, with one rectangle appended per value.
        return path
    }
}
