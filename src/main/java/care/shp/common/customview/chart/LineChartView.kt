/*
 * Draws a line chart. createDataPath adds nothing to the path, and drawOverlay instead draws
 * straight segments between consecutive points, with an optional dot at each point. Each point
 * sits at the horizontal middle of its row, using pointXOffset set in updateLayout. Its height is
 * chartHeight times the animated value, mapped through transformX/transformY. initPaints turns
 * dataPaint into a 2dp stroke and resolves the data and point colors from resource ids.
 */
package care.shp.common.customview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import care.shp.R
import care.shp.common.customview.chart.base.BaseChartView
import care.shp.common.customview.chart.base.ChartAnchorType
import care.shp.common.customview.chart.base.IBaseChart
import care.shp.library.util.DisplayUtil

class LineChartView(context: Context, attrs: AttributeSet? = null) : BaseChartView(context, attrs), IBaseChart {

    var pointColor: Int = R.color.color_63c2d0

    var isShowingPoint: Boolean = false

    private var pointXOffset = 0.0

    override var anchor: ChartAnchorType = ChartAnchorType.START_BOTTOM

    override var animationStartPositionRatio: Float = 0.5f

    private var pointPaint = Paint()

    init {
        if (null != attrs) {
            readLayoutAnchor(attrs)
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChartView, 0, 0)
            if (typedArray.hasValue(R.styleable.LineChartView_point_color)) {
                pointColor = typedArray.getResourceId(R.styleable.LineChartView_point_color, pointColor)
            }
            if (typedArray.hasValue(R.styleable.LineChartView_showing_point)) {
                isShowingPoint = typedArray.getBoolean(R.styleable.LineChartView_showing_point, isShowingPoint)
            }

            typedArray.recycle()
        }
    }

    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        return path
    }

    override fun drawOverlay(canvas: Canvas, dataList: List<Number>, paint: Paint) {
        // The starting value is never drawn, because a segment is only drawn from the second point
        // on.
        var prevPoint = PointF(0f, 0f)
        dataList.forEachIndexed { i, data ->
            val d1 = applyAnimation(data.toDouble())
            // Example: with rowSize 100, points fall at x 50, 150, 250 before transform.
            val point = PointF(
                transformX((i * rowSize + pointXOffset).toFloat()),
                transformY((chartHeight * d1).toFloat())
            )
            // Draw line
            if (i > 0) {
                canvas.drawLine(prevPoint.x, prevPoint.y, point.x, point.y, paint)
            }
            // ! Draw point
            if (isShowingPoint) {
                // Drawn after the segment that ends here, so the dot sits on top of the line.
                canvas.drawCircle(point.x, point.y, DisplayUtil.convertDpToPixel(3f).toFloat(), pointPaint)
            }
            prevPoint = point
        }
    }

    override fun updateLayout(w: Float, h: Float) {
        super.updateLayout(w, h)
        // Must run after super.updateLayout, because it halves rowSize as that call leaves it.
        pointXOffset = rowSize / 2
    }

    override fun initPaints() {
        super.initPaints()
        dataPaint.apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = DisplayUtil.convertDpToPixel(2f).toFloat()
            // dataColor and pointColor are resource ids, resolved here when the paints are set up.
            this.color = context.getColor(dataColor)
        }

        pointPaint.apply {
            this.style = Paint.Style.FILL
            this.color = context.getColor(pointColor)
        }
    }
}
