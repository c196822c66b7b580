/*
 * Builds styled text by attaching Android spans over character ranges. The single-span helpers
 * wrap a String in a new SpannableString, or change a given Spannable in place and return it.
 * getSpan runs one SpannableString through those helpers for every SpanData and each of its
 * SpanType values, while the extension functions style a SpannableStringBuilder directly.
 */
package care.shp.library.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import care.shp.library.text.InlineMarginSpan

object SpanUtil {
    /**
     * Any input other than a String must already be a Spannable or the cast throws
     * ClassCastException; start and end are character offsets, end exclusive, and setSpan throws
     * when they fall outside the text.
     */
    fun setColorSpan(str: Any, color: Int, start: Int, end: Int): Spannable {
        val spannable = if (str is String) {
            SpannableString.valueOf(str)
        } else {
            str as Spannable
        }
        // INCLUSIVE_EXCLUSIVE lets text inserted at start join the span on a mutable Spannable,
        // unlike the EXCLUSIVE_EXCLUSIVE used by the bold and click helpers.
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun setTextSizeSpan(str: Any, dp: Float, start: Int, end: Int): Spannable {
        val spannable = if (str is String) {
            SpannableString.valueOf(str)
        } else {
            str as Spannable
        }
        // AbsoluteSizeSpan takes an Int size in pixels, so the dp value goes through
        // DisplayUtil.convertDpToPixel first.
        spannable.setSpan(
            AbsoluteSizeSpan(DisplayUtil.convertDpToPixel(dp)),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    fun setUnderlineSpan(str: Any, start: Int, end: Int): Spannable {
        val spannable = if (str is String) {
            SpannableString.valueOf(str)
        } else {
            str as Spannable
        }
        spannable.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun setBoldSpan(str: Any, start: Int, end: Int): Spannable {
        val spannable = if (str is String) {
            SpannableString.valueOf(str)
        } else {
            str as Spannable
        }
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun setClickableSpan(str: Any, start: Int, end: Int, onClick: ((View) -> Unit)?): Spannable {
        val spannable = if (str is String) {
            SpannableString.valueOf(str)
        } else {
            str as Spannable
        }
        // A null onClick still yields a clickable span whose tap does nothing; the TextView needs
        // a movement method such as LinkMovementMethod for taps to reach it.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick?.invoke(widget)
            }
        }
        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * A null text leaves the TextView unchanged; otherwise one InlineMarginSpan with flags 0
     * covers the whole copied text.
     */
    fun TextView.setInlineMarginSpan(text: CharSequence?) {
        if (text == null) {
            return
        }

        val ssb = SpannableStringBuilder(text)
        ssb.setSpan(InlineMarginSpan(), 0, ssb.length, 0)

        setText(ssb)
    }

    /**
     * Null or empty text, or an empty keyword, comes back with no spans. Each search restarts one
     * character after the last hit, so overlapping hits are all bolded: "aaa" with "aa" gets spans
     * 0-2 and 1-3.
     */
    fun setBoldSpanWithSelect(str: String?, keyword: String): Spannable {
        val spannable: Spannable = SpannableString(str ?: "")
        if (str == null || keyword.isEmpty() || str.isEmpty()) return spannable

        var start = 0
        do {
            val findSelectIndex = str.indexOf(keyword, start)
            if (findSelectIndex >= 0) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    findSelectIndex,
                    findSelectIndex + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // A miss makes findSelectIndex -1 and start 0, which ends the loop; for "abab" and
            // "ab" start goes 1, 3, then 0.
            start = findSelectIndex + 1
        } while (start > 0)
        return spannable
    }

    fun getSpan(str: String, vararg spanList: SpanData): Spannable {
        val spannable: Spannable = SpannableString(str)
        spanList.forEach { spanData ->
            spanData.type.forEach {
                when (it) {
                    SpanType.COLOR -> setColorSpan(
                        spannable,
                        spanData.color,
                        spanData.start,
                        spanData.end
                    )
                    SpanType.TEXT_SIZE -> setTextSizeSpan(
                        spannable,
                        spanData.dp,
                        spanData.start,
                        spanData.end
                    )
                    SpanType.UNDER_LINE -> setUnderlineSpan(
                        spannable,
                        spanData.start,
                        spanData.end
                    )
                    SpanType.BOLD -> setBoldSpan(spannable, spanData.start, spanData.end)
                    SpanType.CLICK -> setClickableSpan(
                        spannable,
                        spanData.start,
                        spanData.end,
                        spanData.onClick
                    )
                    else -> {}
                }
            }
        }
        return spannable
    }

    /**
     * As a data class, equals, hashCode and copy use only start and end, leaving out type, color,
     * dp and onClick. The primary constructor leaves type empty, so getSpan applies nothing for
     * it.
     */
    data class SpanData(val start: Int, val end: Int) {
        constructor(
            start: Int,
            end: Int,
            type: SpanType
        ) : this(start, end) {
            this.type = arrayOf(type)
        }
        constructor(
            color: Int,
            start: Int,
            end: Int,
            type: SpanType
        ) : this(start, end) {
            this.type = arrayOf(type)
            this.color = color
        }
        constructor(
            dp: Float,
            start: Int,
            end: Int,
            type: SpanType
        ) : this(start, end) {
            this.type = arrayOf(type)
            this.dp = dp
        }
        @Suppress("UNCHECKED_CAST")
        constructor(
            color: Int,
            dp: Float,
            start: Int,
            end: Int,
            vararg type: SpanType
        ) : this(start, end) {
            // The vararg parameter is typed Array<out SpanType>, hence the unchecked cast to the
            // property's Array<SpanType>.
            this.type = type as Array<SpanType>
            this.color = color
            this.dp = dp
        }

        var type: Array<SpanType> = arrayOf()
        var color: Int = 0
        var dp: Float = 0f
        /**
         * No constructor takes onClick; only setOnClickListener or direct assignment sets it, and
         * CLICK spans read it in getSpan.
         */
        var onClick: ((View) -> Unit)? = null
        fun setOnClickListener(onClick: (View) -> Unit) {
            this.onClick = onClick
        }
    }

    enum class SpanType {
        COLOR, TEXT_SIZE, UNDER_LINE, BOLD, CLICK
    }

    /**
     * A null start means 0 and a null end means the builder's current length, so bold(null, null)
     * covers all text appended so far.
     */
    fun SpannableStringBuilder.bold(start: Int?, end: Int?) {
        setSpan(StyleSpan(Typeface.BOLD), start ?: 0, end ?: length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Size defaults to 15 and is passed to DisplayUtil.convertDpToPixel as an Int before becoming
     * an AbsoluteSizeSpan.
     */
    fun SpannableStringBuilder.size(size: Int = 15, start: Int?, end: Int?) {
        setSpan(AbsoluteSizeSpan(DisplayUtil.convertDpToPixel(size)), start ?: 0, end ?: length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for strings it cannot parse.
     */
    fun SpannableStringBuilder.color(colorString: String, start: Int?, end: Int?) {
        setSpan(ForegroundColorSpan(Color.parseColor(colorString)), start ?: 0, end ?: length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
