/*
 * Draws a speed-over-time chart in layers. The layers are a background, three labelled horizontal
 * grid lines at maxSpeed, two thirds and one third of it, and a baseline with start and end
 * labels. The speed samples are drawn on top as a rounded polyline. Positions are fractions of the
 * width and height stored by onMeasure, while onDraw refreshes the left, right and top edges
 * before each draw. Assigning speed triggers a redraw; setEndTime and setMaxSpeed only store their
 * value, and the next draw uses it.
 */
package care.shp.common.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil

class CustomSpeedCurveGraphView(context: Context) : View(context) {

    companion object {
        private const val SPEED_MARKERS_PERCENT = 0.072
        private const val START_END_TEXT_Y_FURTHER_PER_HEIGHT = 30
        private const val START_TEXT_PER_WIDTH = 0.18f
        private const val START_TEXT_PER_HEIGHT = 0.98f
        private const val SMALL_LINE_PER_HEIGHT_START = 0.86
        private const val END_TEXT_PER_WIDTH = 0.12f
        private const val BIG_LINE_PER_HEIGHT = 0.25f
        private const val MAX_SPEED_PER_HEIGHT = 0.1
        private const val ZERO_MARK_PER_HEIGHT = 0.6
    }

    /**
     * Samples plotted left to right at equal spacing. A null or empty list skips both the grid and
     * the curve.
     */
    var speed: List<Double>? = null
        set(value) {
            field = value
            invalidate()
        }
    private var endTime: String? = null
    /**
     * Upper end of the vertical scale, used both for grid labels and for mapping samples to y.
     */
    private var maxSpeed: Double = 0.0

    private val backgroundPaint = Paint()
    private val linePaint = Paint()
    private val textPaint = Paint()
    private val path = Path()
    private val rect = RectF()
    private var viewLeft: Int = 0
    private var viewRight: Int = 0
    private var viewTop: Int = 0
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    private val bounds = Rect()

    init {
        backgroundPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            color = ContextCompat.getColor(context, R.color.color_fefdfb)
        }

        linePaint.apply {
            isAntiAlias = true
            isDither = true
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
            // Rounds the corners between curve segments with a radius of 50px, which smooths the
            // polyline.
            pathEffect = CornerPathEffect(50f)
        }

        textPaint.apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = context.resources.getDimension(R.dimen.graph_one_bar_text_size)
            color = ContextCompat.getColor(context, R.color.color_9b9b9b)
        }
    }

    fun setEndTime(endTime: String?) {
        this.endTime = endTime
    }

    fun setMaxSpeed(maxSpeed: Double) {
        this.maxSpeed = maxSpeed
    }

    private fun drawBackground(canvas: Canvas) {
        // The rect spans from the local origin to the current width and the measured height. The
        // colour is reassigned on every draw.
        bounds.set(viewLeft, viewTop, viewRight, viewHeight)
        backgroundPaint.color = ContextCompat.getColor(context, R.color.color_fefdfb)
        canvas.drawRect(bounds, backgroundPaint)
    }

    private fun drawSpeedCurve(canvas: Canvas) {
        val speedData = speed ?: return
        if (speedData.isEmpty()) return

        val availableWidth = viewWidth * 0.85f

        // Samples span 85% of the width starting at 15%. For example, width 1000 and 10 samples
        // give stepX 85, with points at x = 150 through 915.
        val stepX = availableWidth / speedData.size
        val startX = viewWidth * 0.15f

        linePaint.apply {
            strokeWidth = DisplayUtil.convertDpToPixel(2f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_4990e2)
        }

        path.reset()
        path.moveTo(startX, valueToY(speedData[0]))

        for (i in 1 until speedData.size) {
            val x = startX + i * stepX
            val y = valueToY(speedData[i])
            path.lineTo(x, y)
        }

        canvas.drawPath(path, linePaint)
    }

    // Maps a speed to a y position: above maxSpeed it sticks to the top mark, zero sits on the zero mark.
    private fun valueToY(value: Double): Float {
        // The distance between the max mark at 10% and the zero mark at 60% of the height, so each
        // unit of speed moves the point by graphHeight / maxSpeed pixels.
        val graphHeight = viewHeight * 0.5f
        val mVal = graphHeight / maxSpeed.toFloat()
        val y0 = (viewTop + viewHeight * MAX_SPEED_PER_HEIGHT).toFloat()
        val y100 = (viewTop + viewHeight * ZERO_MARK_PER_HEIGHT).toFloat()

        return if (value > maxSpeed) {
            y0
        } else if (value == 0.0) {
            y100
        } else {
            // Example: top 0, height 1000, maxSpeed 30, value 15 gives mVal about 16.67 and
            // y = 100 + 15 × 16.67 = 350.
            y0 + ((maxSpeed - value) * mVal).toFloat()
        }
    }

    private fun drawLabels(canvas: Canvas) {
        // Labels sit at 98% of the height. With CENTER alignment, each x is the centre of its
        // text: 18% of the width for the start label and 12% in from the right edge for the end
        // label.
        val timeRelatedY = viewTop + viewHeight * START_TEXT_PER_HEIGHT
        val startXpos = viewLeft + viewWidth * START_TEXT_PER_WIDTH
        val endXpos = viewRight - viewWidth * END_TEXT_PER_WIDTH

        linePaint.apply {
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_e9e9e9)
        }

        // The baseline always spans the full width at 86% of the height.
        canvas.drawLine(
            viewLeft.toFloat(),
            (viewHeight * SMALL_LINE_PER_HEIGHT_START).toFloat(),
            viewRight.toFloat(),
            (viewHeight * SMALL_LINE_PER_HEIGHT_START).toFloat(),
            linePaint
        )

        canvas.drawText("Start", startXpos, timeRelatedY, textPaint)

        // endTime is drawn only when StringUtil.isNotEmpty accepts it; otherwise the fixed "End"
        // label is used.
        if (StringUtil.isNotEmpty(endTime)) {
            canvas.drawText(endTime!!, endXpos, timeRelatedY, textPaint)
        } else {
            canvas.drawText("End", endXpos, timeRelatedY, textPaint)
        }
    }

    private fun drawGrid(canvas: Canvas) {
        val speedData = speed ?: return
        if (speedData.isEmpty()) return

        // Labels are truncated to whole numbers. For example, maxSpeed 40 gives "40", "26" and
        // "13".
        val values = arrayOf(
            maxSpeed.toInt().toString(),
            (maxSpeed / 3 * 2).toInt().toString(),
            (maxSpeed / 3).toInt().toString()
        )

        val markerXpos =
            viewLeft + (viewWidth * SPEED_MARKERS_PERCENT).toFloat()
        val lineMarkerXpos =
            viewLeft + (viewWidth * 0.15).toFloat()

        // A fixed pixel offset from the top, not a fraction of the height.
        val startYrel = viewTop + START_END_TEXT_Y_FURTHER_PER_HEIGHT

        canvas.drawText("km/h", markerXpos, startYrel.toFloat(), textPaint)

        // Rows are 25% of the height each, starting at 10%, and each line is drawn at its row's
        // centre. For example, height 400 gives lines at y = 90, 190 and 290.
        var startY = (viewTop + viewHeight * MAX_SPEED_PER_HEIGHT).toFloat()
        var endY = startY + viewHeight * BIG_LINE_PER_HEIGHT

        linePaint.apply {
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_e9e9e9)
        }

        // Vykreslení značek a čar rychlosti
        for (value in values) {
            rect.set(viewLeft.toFloat(), startY, viewRight.toFloat(), endY)
            canvas.drawLine(
                lineMarkerXpos,
                rect.centerY(),
                rect.right,
                rect.centerY(),
                linePaint
            )
            // Shifting the baseline down by a third of the text size roughly centres the label
            // vertically on its line.
            canvas.drawText(value, markerXpos, rect.centerY() + textPaint.textSize / 3, textPaint)

            startY = endY // Posun na další interval
            endY += viewHeight * BIG_LINE_PER_HEIGHT // Velikost mezery mezi řádky
        }
    }


    /**
     * These are local canvas positions, refreshed on every draw.
     */
    private fun updateBounds() {
        // viewWidth and viewHeight are not set here; they come from onMeasure.
        viewLeft = 0
        viewRight = width
        viewTop = 0
    }

    /**
     * The order of the calls sets the layering, so the speed curve is painted over the grid and
     * labels.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateBounds()
        drawBackground(canvas)
        drawGrid(canvas)
        drawLabels(canvas)
        drawSpeedCurve(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes whatever the mode, so under wrap_content the view fills the size
        // its parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)
    }
}
