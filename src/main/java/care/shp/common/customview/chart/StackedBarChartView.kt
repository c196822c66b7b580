/*
 * Draws a horizontal pill-shaped bar split into coloured pieces whose widths come from the
 * fractions in the data list. drawStacked first paints the full background pill. It then adjusts
 * the fractions so small non-zero ones stay visible and the last one fills the rest, and lays the
 * pieces out left to right with fixed gaps between them. Each piece's drawn width is capped by
 * applyAnimation from the base class, while its start position uses the final width, so pieces
 * grow in place. Only the outer ends of the bar get rounded corners.
 */
package care.shp.common.customview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import care.shp.R
import care.shp.common.customview.chart.base.BaseStackedChartView
import care.shp.common.customview.chart.base.IBaseChart
import care.shp.library.util.DisplayUtil
import kotlin.math.abs

class StackedBarChartView constructor(context: Context, attrs: AttributeSet? = null) :
    BaseStackedChartView(context, attrs), IBaseChart {
    /**
     * Gap between neighbouring pieces in pixels, 1dp by default.
     */
    var dividerSize: Float = DisplayUtil.convertDpToPixel(1f).toFloat()

    /**
     * Colour resource ids for the pieces, overriding the base class list.
     */
    override var pieceColorList: List<Int> = arrayListOf(R.color.color_2191ff, R.color.color_b573fa, R.color.color_ffad42)

    override fun drawStacked(canvas: Canvas, dataList: List<Double>) {
        drawBackground(canvas)
        // Width left for the pieces after lastIndex gaps; e.g. 300px wide with 3 pieces and a 1px
        // gap leaves 298px.
        val totalDividerWidth = chartWidth - dividerSize * (dataList.lastIndex)
        // Half the height makes the rounded ends full semicircles.
        val cornerRadius = chartHeight / 2

        // Non-zero pieces below 3% are widened to 3%; the last piece takes whatever remains
        val valueList = ArrayList<Double>(dataList.size)
        // Running total of the adjusted non-last values; the last piece gets 1 minus it, e.g.
        // [0.01, 0.5, 0.49] becomes [0.03, 0.5, 0.47].
        var sum = 0.0
        dataList.forEachIndexed { index, value ->
            val value = if (index == dataList.lastIndex) {
                1.0 - sum
            } else if (value > 0 && value < 0.03) {
                val minValue = 0.03
                sum += minValue
                minValue
            } else {
                sum += value
                value
            }
            valueList.add(value)
        }

        // The same radius on all four corners, used when a single piece fills the whole bar.
        val totalCornerRadius = FloatArray(8) {
            cornerRadius
        }

        // Counts the non-zero pieces seen so far, including the current one.
        var nonZeroCount = 0

        var currentX = 0f

        valueList.forEachIndexed { index, cur ->
            val velocity = abs(applyAnimation(cur))

            val paint = piecePaintAt(index)

            // The drawn width follows the animation-capped value; e.g. 298px with a value capped
            // at 0.2 draws 59.6px.
            val pieceWidth = (totalDividerWidth * velocity).toFloat()
            val rectF = RectF(
                currentX,
                0f,
                currentX + pieceWidth,
                chartHeight,
            )
            // Advances by the final, unanimated width plus a gap, so each piece starts at its
            // final left edge while it grows.
            currentX += (totalDividerWidth * cur).toFloat() + dividerSize

            // A piece that fills the whole bar is drawn as one full pill. Because forEachIndexed
            // is inline, this return leaves drawStacked itself, so no later pieces are drawn.
            if (velocity == 1.0) {
                val path = Path()
                path.addRoundRect(rectF, totalCornerRadius, Path.Direction.CW)
                canvas.drawPath(path, paint)
                return
            }

            if (cur > 0) {
                nonZeroCount++
            }

            // The first piece always gets rounded left corners, even at zero width. The radii
            // array runs top-left, top-right, bottom-right, bottom-left, with an x and a y value
            // for each.
            if (index == 0) {
                val path = Path()
                val cornerRadius = floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    0f,
                    0f,
                    0f,
                    0f,
                    cornerRadius,
                    cornerRadius,
                )

                path.addRoundRect(rectF, cornerRadius, Path.Direction.CW)
                canvas.drawPath(path, paint)
            } else if (index == dataList.lastIndex) {
                // The last piece rounds only its right side.
                val path = Path()
                val cornerRadius = floatArrayOf(
                    0f,
                    0f,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    0f,
                    0f,
                )

                path.addRoundRect(rectF, cornerRadius, Path.Direction.CW)
                canvas.drawPath(path, paint)
            } else {
                val path = Path()
                // Round the left side for the first visible piece and the right side when nothing follows
                val leftCornerRadius = if ( nonZeroCount == 1) cornerRadius else 0f
                // Looks in the original data, not the adjusted list, for any later non-zero value;
                // e.g. with [0.6, 0.4, 0] the middle piece gets a rounded right side.
                val subsequentSum = dataList.slice( index + 1 until dataList.size).filter { it != 0.0 }
                val rightCornerRadius = if ( subsequentSum.isEmpty()) cornerRadius else 0f
                val cornerRadius = floatArrayOf(
                    leftCornerRadius,
                    leftCornerRadius,
                    rightCornerRadius,
                    rightCornerRadius,
                    rightCornerRadius,
                    rightCornerRadius,
                    leftCornerRadius,
                    leftCornerRadius,
                )

                path.addRoundRect(rectF, cornerRadius, Path.Direction.CW)
                canvas.drawPath(path, paint)
            }
        }
    }

    /**
     * With no data, only the empty background pill is drawn.
     */
    override fun drawEmpty(canvas: Canvas) = drawBackground(canvas)

    /**
     * Full-size pill in the background colour, drawn beneath the pieces as a track.
     */
    fun drawBackground(canvas: Canvas) {
        val cornerRadius = chartHeight / 2

        val path = Path()
        val totalCornerRadius = FloatArray(8) {
            cornerRadius
        }

        path.addRoundRect(
            RectF(
                0f,
                0f,
                chartWidth,
                chartHeight,
            ),
            totalCornerRadius,
            Path.Direction.CW
        )

        canvas.drawPath(
            path,
            backgroundDataPaint
        )
    }
}
