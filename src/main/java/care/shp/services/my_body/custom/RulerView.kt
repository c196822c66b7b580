/*
 * A horizontal ruler picker: a HorizontalScrollView holds a drawn Ruler of tenth-unit ticks, and a
 * fixed pointer image sits centered on top. The scroll offset under the pointer is turned into a
 * value with one decimal. setStartAxisX fixes the numeric range. Ruler.onDraw places the ticks and
 * records cmPerWidth, the pixel width of one whole unit, which both the value-to-scroll and
 * scroll-to-value conversions use. setWeightGoalValue either scrolls at once or, on init, defers
 * to the next draw, which sets the ruler's width and calls scrollToValue. Each scroll change
 * reports the value and whether a touch has happened since the last programmatic set.
 */
package care.shp.services.my_body.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import care.shp.R
import care.shp.library.util.DisplayUtil

import java.util.Locale

import kotlin.math.roundToInt

class RulerView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private var userScrolling: Boolean = false
    private val scrollView: RulerScrollView

    private var cmPerWidth = 0f

    /**
     * One tick per tenth of a unit: the default ranges of 40 and 40 give 800, and the draw loop
     * runs 0..800, so 801 ticks.
     */
    private val mDrawCount: Int
        get() = ((leftRange + rightRange) * 10)

    init {
        val scrollPointLayout = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER_HORIZONTAL
        }

        val scrollPoint = ImageView(context).also {
            it.setImageResource(R.drawable.icon_ruler_poly_point)
        }

        val scrollBar = ImageView(context).also {
            it.setImageResource(R.drawable.background_ruler_poly_bar)
            it.layoutParams = LinearLayout.LayoutParams(
                    DisplayUtil.convertDpToPixel(3f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { layoutParams -> layoutParams.topMargin = DisplayUtil.convertDpToPixel(7.5f) }
        }

        scrollPointLayout.addView(scrollPoint)
        scrollPointLayout.addView(scrollBar)

        scrollView = RulerScrollView()

        addView(scrollView)
        // Added after the scroll view so the pointer layout is drawn above the ruler.
        addView(scrollPointLayout)
    }

    inner class RulerScrollView : HorizontalScrollView(context) {
        init {
            setScrollBarSize(0)

            val rulerParent = RelativeLayout(context)
            rulerParent.addView(Ruler())
            addView(rulerParent, LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }

        override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // cmPerWidth is written by Ruler.onDraw, so this conversion is meaningful only after a
            // draw has reached the tenth tick.
            val cm = scrollX / cmPerWidth
            // pixels past the last whole centimeter, split into 5dp millimeter steps
            val mm: Int = ((scrollX - cm.toInt() * cmPerWidth) / DisplayUtil.convertDpToPixel(5f)).toInt()
            val remainMm = (scrollX - cm.toInt() * cmPerWidth) - (mm * DisplayUtil.convertDpToPixel(5f))

            // A remainder of ten or more 5dp steps means the pointer is in the last pixels of a
            // unit, so it rounds up to the next whole value. At density 1 with cmPerWidth 52 and
            // scrollX 120, cm is about 2.3, the remainder is 16px and mm is 3, so with startValue
            // 30 the callback gets 32.3.
            val wholeCm = if (mm >= 10) cm.toInt() + 1 else cm.toInt()

            println("${this::class.java.simpleName} :: setOnScrollChangeListener ==> scrollX:$scrollX, cmPerWidth:$cmPerWidth, cm:${cm}, mm:${mm}" +
                    ", mmRemain:${remainMm}, ${DisplayUtil.convertPixelToDp(remainMm)}," +
                    "scrollX:${scrollX},oldX:${oldScrollX},isStopped:${scrollX == oldScrollX},scrollViewX:${this.scrollX}")

            // An mm outside 1..9 (0, or the rounded-up 10) is written as .0, and the built string
            // is parsed back to a Float.
            scrollValueCallback?.invoke("${startValue + wholeCm}.${if (mm in 1..9) mm else 0}".toFloat(), userScrolling)
        }

        override fun onTouchEvent(ev: MotionEvent?): Boolean {
            // Marks that the user has touched the ruler. setWeightGoalValue clears the flag, which
            // lets the callback tell drags apart from programmatic positioning.
            userScrolling = true
            return super.onTouchEvent(ev)
        }
    }

    inner class Ruler() : View(context) {
        private var tickGap: Int = DisplayUtil.convertDpToPixel(4f)
        private var thinTickWidth: Float = DisplayUtil.convertDpToPixel(1f).toFloat()
        private var thickTickWidth: Float = DisplayUtil.convertDpToPixel(2f).toFloat()

        /**
         * Reset at the start of every onDraw before any use.
         */
        private var currentX = (this@RulerView.measuredWidth / 2).toFloat()

        private var tickTop: Float = DisplayUtil.convertDpToPixel(44f).toFloat()
        private var tickBottom: Float = 0f

        private lateinit var tickPaint: Paint
        private lateinit var textPaint: Paint
        private lateinit var shadowPaint: Paint

        init {
            tickPaint = Paint().also {
                it.strokeWidth = thinTickWidth
                it.strokeCap = Paint.Cap.ROUND
                it.style = Paint.Style.FILL_AND_STROKE
                it.color = context.getColor(R.color.color_e1e1e1)
            }

            textPaint = Paint().also {
                it.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 14F, context.resources.displayMetrics
                )
                it.isAntiAlias = true
                it.color = context.getColor(R.color.color_898989)
                it.isDither = true
            }

            shadowPaint = Paint().also {
                it.color = Color.parseColor("#33000000")
            }

            // Starts at the screen width. The first draw with pendingLayout set replaces the width
            // with lastX.
            layoutParams = FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            val startX = (this@RulerView.measuredWidth / 2).toFloat()
            currentX = startX

            var lastX: Int = 0

            for (i in 0..mDrawCount) {
                tickPaint.strokeWidth = if (i % 5 == 0) thickTickWidth else thinTickWidth
                if (i != 0) {
                    // Each step advances by the tick's stroke width plus tickGap: 5dp for thin
                    // ticks and 6dp for every fifth tick. Ten steps therefore make 8×5 + 2×6 =
                    // 52dp per unit.
                    currentX += if (i % 5 == 0) thickTickWidth + tickGap else thinTickWidth + tickGap
                }
                //1cm
                if (i == 10) {
                    cmPerWidth = currentX - startX
                }

                // Whole-unit ticks span the full 42dp. The others are inset 4.5dp at both ends.
                val tickDp = if (i % 10 == 0) 0 else DisplayUtil.convertDpToPixel(4.5f)

                tickBottom = tickTop + DisplayUtil.convertDpToPixel(42f)
                canvas.drawLine(
                        currentX,
                        tickTop + tickDp,
                        currentX,
                        tickBottom - tickDp,
                        tickPaint
                )

                val intLevel = i / 10
                val floatValue = String.format(Locale.getDefault(), "%d.%d", intLevel, (i - (intLevel * 10)))
                println("${this::class.java.simpleName} onDraw ==> position:$i, value:$floatValue, x:$currentX")

                // The last tick's x already includes startX, so adding startX again gives a width
                // at which the final tick can scroll under the centered pointer.
                lastX = (currentX + startX).roundToInt()

                if (i % 10 == 0) {
                    val rulerValue = "${(intLevel + startValue)}"
                    val rect = Rect()
                    textPaint.getTextBounds(rulerValue, 0, rulerValue.length, rect)
                    // The label is right-aligned to end at the tick's right edge and sits 7dp
                    // below the tick bottom.
                    canvas.drawText(
                        rulerValue,
                        currentX + thickTickWidth - rect.width(),
                        tickBottom + DisplayUtil.convertDpToPixel(7f) + rect.height(),
                        textPaint
                    )
                    // getTextBounds returns bounds relative to the text origin, so offsetting by
                    // the origin used in drawText places the shadow rectangle over the label.
                    rect.offset(
                        (currentX + thickTickWidth - rect.width()).toInt(),
                        (tickBottom + DisplayUtil.convertDpToPixel(7f) + rect.height()).toInt()
                    )
                    canvas.drawRect(rect, shadowPaint)
                }
            }

            // Runs once after setWeightGoalValue(…, true). The ruler is resized to lastX, and the
            // initial scroll is computed now that cmPerWidth is known. The params are
            // RelativeLayout ones because the Ruler sits in rulerParent, and reassigning them
            // requests a new layout.
            if (pendingLayout) {
                (layoutParams as RelativeLayout.LayoutParams).also {
                    it.width = lastX
                    scrollToValue(weightValue)
                    pendingLayout = false
                    layoutParams = it
                }
            }
        }
    }

    /**
     * Converts a one-decimal value into a pixel offset: whole units above startValue times
     * cmPerWidth, plus 5dp per tenth, plus 1dp past the fifth tenth for the wider middle tick. For
     * 65.3 with startValue 30, the offset is 35×cmPerWidth + 15dp. A whole part at or below
     * startValue contributes 0.
     */
    fun scrollToValue(value: Double) {
        val ltValues: List<String> = value.toString().split(".")
        val ltX: Int = if (ltValues[0].toInt() <= startValue) 0 else
            ((ltValues[0].toInt() - startValue) * cmPerWidth).toInt()
        val mmX: Int = (ltValues[1].toInt()) * DisplayUtil.convertDpToPixel(5f) + if (ltValues[1].toInt() > 5) DisplayUtil.convertDpToPixel(1f) else 0
        scrollOffset = ltX + mmX
        // Posted 100ms later on the main looper so the scroll runs after the pending layout has
        // given the ruler its full width.
        Handler(Looper.getMainLooper()).postDelayed({ restoreScrollPosition(this) }, 100)
    }

    private var scrollValueCallback: ((Float, userScrolling : Boolean) -> Unit)? = null
    private var startValue = 0
    private var pendingLayout = false
    private var weightValue = 0.0
    private var scrollOffset = 0
    private var leftRange = DEFAULT_PERIOD
    private var rightRange = DEFAULT_PERIOD

    fun setScrollValueCallback(callback: (Float, Boolean) -> Unit) {
        scrollValueCallback = callback
    }

    fun setStartAxisX(currentValue: Int) {
        // The range is clamped to MIN_VALUE..MAX_VALUE. For example, 50 gives leftRange 20 and
        // startValue 30, and 480 gives rightRange 20. An unclamped side uses DEFAULT_PERIOD.
        leftRange = if (currentValue - DEFAULT_PERIOD >= MIN_VALUE) {
            DEFAULT_PERIOD
        } else {
            (currentValue - MIN_VALUE).toInt()
        }

        rightRange = if (currentValue + DEFAULT_PERIOD <= MAX_VALUE) {
            DEFAULT_PERIOD
        } else {
            (MAX_VALUE - currentValue).toInt()
        }

        // startValue is the value of tick 0 and is added to every label and reported value.
        startValue = if (currentValue - DEFAULT_PERIOD < MIN_VALUE) {
            MIN_VALUE.toInt()
        } else {
            currentValue - DEFAULT_PERIOD
        }
    }

    fun setWeightGoalValue(weightGoalValue: Double, isInit: Boolean) {
        userScrolling = false
        pendingLayout = isInit
        val ltValue = String.format(Locale.US, "%.1f", weightGoalValue).toDouble()

        if (isInit) {
            // Kept for the next onDraw, which scrolls once cmPerWidth is known.
            this.weightValue = ltValue
        } else {
            scrollToValue(ltValue)
        }
    }

    companion object {
        const val DEFAULT_PERIOD = 40
        const val MIN_VALUE = 30.0
        const val MAX_VALUE = 500.0

        private fun restoreScrollPosition(rulerView: RulerView) {
            // Halts nested scrolling, then jumps straight to the stored offset without animation.
            rulerView.scrollView.stopNestedScroll()
            rulerView.scrollView.scrollTo(rulerView.scrollOffset, 0)
        }
    }
}
