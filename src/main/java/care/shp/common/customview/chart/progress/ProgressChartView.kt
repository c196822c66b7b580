/*
 * Draws a ring progress chart: a full circle as background and an arc that starts at the top and
 * sweeps clockwise in proportion to the data value, with a text label drawn over it. The ring is
 * inset 40 px from each view edge.
 */
package care.shp.common.customview.chart.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet

import care.shp.common.customview.chart.base.BaseProgressChartView
import care.shp.common.customview.chart.base.ChartUtils

class ProgressChartView : BaseProgressChartView {
    private var arcBounds = RectF()
    var label: String = ""

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs)

    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        return path
    }


    override fun drawBG(canvas: Canvas, paint: Paint) {
        canvas.drawArc(arcBounds, 0f, 360f, false, paint)
    }

    override fun drawData(canvas: Canvas, progress: Float, paint: Paint) {
        var p = getDataValue(progress)
        if (maxProgress <= 0 || p <= 0) return

        // PERCENTAGE values are already a fraction of one; other types are divided by maxProgress,
        // so 30 out of 120 gives 0.25 and a 90 degree sweep.
        p = when (dataType) {
            ProgressChartDataType.PERCENTAGE -> p
            else -> p / maxProgress
        }
        val progressDegree = p * 360
        canvas.drawArc(arcBounds, -90f, progressDegree, false, paint)
    }

    override fun drawLabel(canvas: Canvas, paint: TextPaint) {
        val w = ChartUtils.getTextWidth(label, paint).toFloat()
        val h = ChartUtils.getTextHeight(label, paint)
        // Shifting left by half the text width and down by half its height centres the text on the
        // transformed origin, because drawText places its baseline at y.
        canvas.drawText(
            label,
            transformX(-w / 2),
            transformY(h.toFloat() / 2),
            paint
        )
    }

    override fun initCanvas() {
        super.initCanvas()
        val padding = 40f
        arcBounds.set(
            padding,
            padding,
            measuredWidth - padding,
            measuredHeight - padding,
        )
    }
}
