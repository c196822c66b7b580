/*
 * Halves the text size and raises the baseline so the small glyphs' tops line up with the
 * full-size text's top, less shiftRatio of that gap; measuring reuses drawing so layout matches.
 */
package care.shp.common.utils.text

import android.text.TextPaint
import android.text.style.SuperscriptSpan

class TopAlignSuperscriptSpan(fontScale : Float, shiftPercentage : Float) : SuperscriptSpan() {
    var sizeRatio : Float = 0.5f
    var shiftRatio : Float = 0f

    constructor(fontScale : Float) : this(fontScale, 0f)

    init {
        if (shiftPercentage > 0 && shiftPercentage < 1) {
            shiftRatio = shiftPercentage
        }
        sizeRatio = 0.5f
    }

    override fun updateDrawState(tp: TextPaint) {
        val originAscent = tp.ascent()
        tp.textSize *= sizeRatio
        val newAscent = tp.fontMetrics.ascent
        // Ascents are negative: an old ascent of -40, a new one of -20 and shiftRatio 0 add -20,
        // which lifts the glyphs 20px.
        tp.baselineShift += (1f * originAscent * (1f - shiftRatio) - 1f * newAscent * (1f - shiftRatio)).toInt()
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
