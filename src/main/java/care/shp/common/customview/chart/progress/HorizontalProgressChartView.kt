/*
 * Draws a horizontal progress bar: a rounded background over the whole view and a pill-shaped fill
 * whose length is the data value's share of maxProgress, capped at the full track. initCanvas
 * sizes the background from the measured view, initPaints makes both paints solid fills, and
 * drawData sizes the fill on each draw.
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

class HorizontalProgressChartView : BaseProgressChartView {
    private var cornerRadius = 0f
    /**
     * Empty until initCanvas sets it to the measured size, so drawBG draws nothing before then.
     */
    private var bounds = RectF()

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs)

    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        return path
    }

    override fun drawBG(canvas: Canvas, paint: Paint) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    override fun drawData(canvas: Canvas, progress: Float, paint: Paint) {
        // For example a value of 50 with maxProgress 200 gives 0.25; values above the maximum fill
        // the whole track.
        var ratio = getDataValue(progress) / maxProgress
        if (ratio > 1f) ratio = 1f
        if (progress <= 0 || ratio <= 0) return

        // The fill is inset by dataStrokeSize on each side; a 320 px view with stroke 10 leaves a
        // 300 px track.
        val width = (measuredWidth - dataStrokeSize * 2).toFloat()
        val height = (measuredHeight - dataStrokeSize * 2).toFloat()
        val barWidth = width * ratio
        if (barWidth.toInt() <= 0 || height.toInt() <= 0) return
        // Keep very short bars at a minimum visible width
        ratio = if (barWidth < 30) {
            // Widen the bar to 30 px. For example, with width 300 and ratio 0.05 the bar would be
            // 15 px, so ratio becomes 0.1 and the bar is 30 px long.
            30f / width
        } else {
            ratio
        }
        try {
            val rect =
                RectF(
                    dataStrokeSize,
                    dataStrokeSize,
                    dataStrokeSize + width * ratio,
                    dataStrokeSize + height
                )
            val path = Path()
            // Half the bar height as every corner radius makes both ends round.
            val radius = height / 2
            path.addRoundRect(
                rect,
                floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
                Path.Direction.CW
            )
            canvas.drawPath(path, paint)
        } catch (_: IllegalArgumentException) {}
    }

    override fun drawLabel(canvas: Canvas, paint: TextPaint) {
    }

    override fun initCanvas() {
        super.initCanvas()
        cornerRadius = height / 2f
        bounds.set(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
    }

    override fun initPaints() {
        super.initPaints()

        bgPaint.apply {
            // reset drops settings made by the base class before the fill style and resource color
            // are applied.
            reset()
            style = Paint.Style.FILL
            color = context.getColor(bgColor)
        }

        dataPaint.apply {
            reset()
            style = Paint.Style.FILL
            color = context.getColor(dataColor)
        }
    }
}
