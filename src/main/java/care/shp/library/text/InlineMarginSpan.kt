/*
 * Indents the wrapped lines of a paragraph that begins with a bullet-like delimiter, so they line
 * up after it. drawLeadingMargin measures and stores the width, and getLeadingMargin returns it
 * for later lines only. The width therefore reflects the most recently drawn line.
 */
package care.shp.library.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import care.shp.library.util.DisplayUtil

class InlineMarginSpan constructor(private val indentDelimiters: List<String> = DEFAULT_DELIMITERS) :
    LeadingMarginSpan {

    companion object {
        val DEFAULT_DELIMITERS = listOf("·", "ㆍ", "-", "┗")
    }

    private var leadingMarginWidth = 0

    override fun getLeadingMargin(first: Boolean): Int {
        return if (first) 0 else leadingMarginWidth
    }

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        currentMarginLocation: Int,
        paragraphDirection: Int,
        lineTop: Int,
        lineBaseline: Int,
        lineBottom: Int,
        text: CharSequence,
        lineStart: Int,
        lineEnd: Int,
        isFirstLine: Boolean,
        layout: Layout
    ) {
        // Reads the line's first two characters, such as "· ". A line shorter than two characters
        // returns early and keeps the old width.
        val delimiter = text.runCatching { subSequence(lineStart, lineStart + 2).toString() }.getOrNull() ?: return
        leadingMarginWidth = if (delimiter.trimEnd() in indentDelimiters) {
            // For "- ", this is the measured text width plus DisplayUtil.convertDpToPixel(20F).
            paint.measureText(delimiter).toInt() + DisplayUtil.convertDpToPixel(20F)
        } else {
            0
        }
    }
}
