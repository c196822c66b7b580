/*
 * Helpers shared by the charts for angles, text measurement, null-safe number conversion and
 * scaling data lists into the range 0 to 1.
 */
package care.shp.common.customview.chart.base

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View

import care.shp.R

object ChartUtils {

    fun getRadian(degree: Double): Double {
        return degree * (Math.PI / 180)
    }

    fun getRadian(index: Int, max: Int): Double {
        return (getRadian(getDegree(index, max)))
    }

    /**
     * Spreads index evenly around 360 degrees; for an odd max the angle is turned back by 90 and
     * kept within 0 to 360, so with max 5 index 0 gives 270, index 1 gives 342 and index 2 gives
     * 54. Even counts are not rotated.
     */
    fun getDegree(index: Int, max: Int): Double {
        var isEven = max % 2 == 0
        var degree = 360 / max.toDouble() * index.toDouble()
        if (!isEven) {
            if (degree > 90) {
                degree -= 90.0
            } else {
                degree += 270.0;
            }
        }
        return degree
    }

    fun getEmptyView(context: Context):View {
        val inflater:LayoutInflater = LayoutInflater.from(context)
        // Inflated with no parent, so the view comes back detached for the caller to add.
        val view:View = inflater.inflate(R.layout.layout_program_report_empty, null)
        return view
    }

    fun getTextHeight(text: String, paint: Paint): Float {
        val rect = Rect()
        // Gives the height of the glyph bounds, which depends on the actual characters, while
        // getTextWidth returns the advance width.
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.height().toFloat()
    }

    fun getTextWidth(text: String, paint: Paint): Float {
        return paint.measureText(text)
    }

    /**
     * data must not be empty, as min and max throw on an empty list. The largest value lands below
     * 1 and, unless the minimum is 0, the smallest above 0: [10, 20, 30] has diff 20, lower bound
     * -8 and range 60, giving 0.3, 0.467 and 0.633. Equal values use a diff of 0.1, so [5, 5] maps
     * to about 0.45 each.
     */
    fun toChartData(data: List<Double>): List<Double> {
        val min = data.min()
        val max = data.max()
        val bottomSidePadding = 0.9f
        val topSidePadding = 1.1f

        // All zeros would give a zero range, so they map straight to zeros.
        if (max == 0.0 && min == 0.0) {
            return data.map { 0.0 }
        } else {
            val diff = if (max - min == 0.0) {
                0.1
            } else {
                max - min
            }
            val modifiedMin = if (min == 0.0) {
                min
            } else {
                min - diff * bottomSidePadding
            }
            val range = (max + topSidePadding * diff) - modifiedMin

            return data.map { (it - modifiedMin) / range }
        }
    }

    /**
     * Null becomes 0.
     */
    fun toDouble(value: Number?): Double {
        return if (value == null) {
            0.0
        } else {
            value.toDouble()
        }
    }

    fun toFloat(value: Number?): Float {
        return if (value == null) {
            0F
        } else {
            value.toFloat()
        }
    }

    fun toInt(value: Number?): Int {
        return if (value == null) {
            0
        } else {
            value.toInt()
        }
    }
    /**
     * Each value becomes its share of the sum, so [1, 3] gives [0.25, 0.75]; a zero sum gives all
     * zeros instead of dividing by zero.
     */
    fun toPercentage(data: List<Double>): List<Double> {
        val sum = data.sum()

        return if (sum == 0.0) {
            data.map { 0.0 }
        } else {
            data.map { it / sum }
        }
    }
}
