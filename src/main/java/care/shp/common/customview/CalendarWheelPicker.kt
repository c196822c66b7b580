/*
 * Draws a vertical wheel of zero-padded numbers from minValue to maxValue and lets the user drag
 * or fling it to choose one. buildItems turns the range into strings held by an Adapter.
 * setSelectedItemPosition and onSizeChanged derive row geometry from the padded view bounds, and
 * onDraw paints renderItemCount rows around selectedItemPosition, shifted by the pixel
 * scrollOffset. onTouchEvent moves scrollOffset while the finger drags and, on release, starts a
 * Scroller whose target is snapped to a whole row. scrollRunnable then steps that animation every
 * 16 ms, reports the number under the center to the IListClickCallback and, once the animation has
 * ended, stores it in currentItemPosition.
 */
package care.shp.common.customview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil

class CalendarWheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Every attribute read sits in a property initializer declared above the init block; Kotlin
     * runs these in declaration order, so all reads finish before init recycles this array.
     */
    private val styledAttributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker)
    private var minValue = styledAttributes.getInt(R.styleable.WheelPicker_minValue, 1)
    private var maxValue = styledAttributes.getInt(R.styleable.WheelPicker_maxValue, 255)
    /**
     * The initializer sets the midpoint without running the setter: with the defaults 1 and 255 it
     * is 1 + 254 / 2 = 128; init then selects the row for this value.
     */
    var defaultNumber = minValue + ((maxValue - minValue) / 2)
        /**
         * Renaming the JVM setter avoids a signature clash with the explicit setDefaultNumber(Int)
         * below; assigning a value also moves the selection to the matching row.
         */
        @JvmName("defaultNumber") set(value) {
            field = value
            setSelectedItemPosition(findIndexOfMinute(value))
        }

    /**
     * Routes through the property setter, so the selection moves as well.
     */
    fun setDefaultNumber(number: Int) { defaultNumber = number }

    companion object {
        /**
         * Positional pattern that zero-pads the first argument to two digits.
         */
        const val FORMAT = "%1\$02d"
    }

    /**
     * Changing the font re-measures the widest item text, which onMeasure uses for the desired
     * width.
     */
    var typeface: Typeface?
        get() = paint?.typeface
        set(tf) {
            paint?.typeface = tf
            measureTextBounds()
            invalidate()

        }

    /**
     * The setter writes the size into the paint and re-measures text bounds; onDraw also reapplies
     * this size for each row.
     */
    var itemTextSize: Int = styledAttributes.getDimensionPixelSize(R.styleable.WheelPicker_itemTextSize,
            resources.getDimensionPixelSize(R.dimen.margin_24dp))
        set(size) {
            field = size
            paint!!.textSize = size.toFloat()
            measureTextBounds()
            invalidate()
        }

    private var visibleItemCount: Int = styledAttributes.getInt(R.styleable.WheelPicker_visibleItems, 7)

    fun getVisibleItemCount(): Int {
        return visibleItemCount
    }

    /**
     * The count passes through updateVisibleItemCount, which throws below 2 and raises even counts
     * to the next odd number; itemHeight is recomputed only by onSizeChanged or
     * setSelectedItemPosition.
     */
    fun setVisibleItemCount(count: Int) {
        visibleItemCount = count
        updateVisibleItemCount()
        invalidate()
    }

    /**
     * onDraw uses this color only for the part of a row inside selectedRect, and only when the
     * value is not -1.
     */
    var selectedItemTextColor: Int = styledAttributes.getColor(R.styleable.WheelPicker_selectedItemTextColor,
            ContextCompat.getColor(context, R.color.color_473624))
        set(color) {
            field = color
            updateSelectedRect()
            invalidate()
        }

    private val itemTextColor: Int = styledAttributes.getColor(R.styleable.WheelPicker_itemTextColor,
            ContextCompat.getColor(context, R.color.color_999999))

    var itemSpace: Int = styledAttributes.getDimensionPixelSize(R.styleable.WheelPicker_itemSpace,
            resources.getDimensionPixelSize(R.dimen.WheelItemSpace))
        set(space) {
            field = space
            invalidate()
        }

    /**
     * Assigned in init before buildItems, because measureTextBounds, which buildItems reaches
     * through clampSelection, dereferences it.
     */
    private val paint: Paint?

    // item size
    private var itemHeight: Int = 0
    var indicatorColor: Int = styledAttributes.getColor(R.styleable.WheelPicker_indicatorColor,
            -0x11cccd)
        set(color) {
            field = color
            invalidate()
        }

    var indicatorSize: Int = styledAttributes.getDimensionPixelSize(R.styleable.WheelPicker_indicatorSize,
            resources.getDimensionPixelSize(R.dimen.WheelIndicatorSize))
        set(size) {
            field = size
            updateIndicatorRects()
            invalidate()
        }

    // curtain
    var curtainColor: Int = styledAttributes.getColor(R.styleable.WheelPicker_curtainColor, -0x77000001)
        set(color) {
            field = color
            invalidate()
        }

    /**
     * Padded drawing area; set by onSizeChanged and setSelectedItemPosition and used as the base
     * for every other rect and position.
     */
    private val contentRect = Rect()
    private val lowerIndicatorRect = Rect()
    private val upperIndicatorRect = Rect()

    /**
     * One row high and centered on centerY; onDraw clips to it to recolor the centered row.
     */
    private val selectedRect = Rect()

    private var halfItemHeight: Int = 0
    /**
     * Updated only when a scroll animation ends without a touch abort, or when the selection is
     * set or clamped.
     */
    var currentItemPosition: Int = 0
        private set

    /**
     * Limits for scrollOffset at release; maxScrollY centers the first item and minScrollY centers
     * the last.
     */
    private var maxScrollY: Int = 0
    private var minScrollY: Int = 0

    private var centerX: Int = 0
    private var centerY: Int = 0
    private var textX: Int = 0
    /**
     * Baseline y that vertically centers text on centerY; rows are drawn at this baseline plus
     * multiples of itemHeight.
     */
    private var textBaselineOffset: Int = 0
    /**
     * Pixel displacement of the wheel. The row shown in the center is selectedItemPosition -
     * scrollOffset / itemHeight, so a positive offset (dragging down) brings earlier items into
     * view.
     */
    private var scrollOffset: Int = 0

    private var lastTouchY: Int = 0


    private var velocityTracker: VelocityTracker? = null
    private var minFlingVelocity = 50
    private var maxFlingVelocity = 8000

    /**
     * Two rows more than are visible, so the half-shown rows at the top and bottom edges are drawn
     * too.
     */
    private var renderItemCount = 0
    private var halfRenderCount = 0
    /**
     * Needed before any scroll animation runs, because scrollRunnable dereferences it with !!.
     */
    private var listClickCallback: IListClickCallback? = null

    fun setListClickCallback(listClickCallback: IListClickCallback?) {
        this.listClickCallback = listClickCallback
        invalidate()
    }

    /**
     * When true, onDraw fades rows and shrinks their text size as they move away from the center.
     */
    var atmospheric: Boolean = styledAttributes.getBoolean(R.styleable.WheelPicker_atmospheric, false)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * 1 aligns the text left, 2 aligns it right, and any other value centers it; both the paint
     * alignment and textX follow this value.
     */
    var itemAlign: Int = styledAttributes.getInt(R.styleable.WheelPicker_itemAlign, 0)
        set(align) {
            field = align

            updateTextAlign()
            updateTextPosition()
            invalidate()
        }

    /**
     * Set by a touch-down that stops a running animation, so that scrollRunnable does not commit
     * the half-finished position; cleared again on release.
     */
    private var scrollAborted: Boolean = false
    private val scroller: Scroller = Scroller(getContext())
    /**
     * Posted by onTouchEvent on release, it re-posts itself every 16 ms while the Scroller reports
     * progress and the view is attached; the first run after computeScrollOffset returns false
     * ends the loop.
     */
    private val scrollRunnable = object : Runnable {
        override fun run() {
            val itemCount = adapter.getItemCount()
            if (itemCount == 0) {
                return
            }
            // Commits the centered row once the animation is over. With 12 items, itemHeight 100,
            // selectedItemPosition 4 and scrollOffset -300, it gets 3 + 4 = 7; a negative
            // remainder is wrapped by adding itemCount.
            if (scroller.isFinished && !scrollAborted) {
                if (itemHeight == 0) return
                var position = (-scrollOffset / itemHeight + selectedItemPosition) % itemCount
                position = if (position < 0) position + itemCount else position
                currentItemPosition = position
            }
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.currY
                // The row index truncates toward zero; getItem wraps it into range, and its text
                // is parsed back to an Int, so "07" becomes 7.
                var position = (-scrollOffset / itemHeight + selectedItemPosition) % itemCount
                val value =
                    adapter.getItem(position).toString().toInt()
                // Fires on every animation frame, including the last, so listeners see each
                // intermediate number and not only the final one.
                listClickCallback!!.onItemClicked(value)
                lastSelectedIndex = position
                postInvalidate()
                if (isAttachedToWindow) {
                    // Roughly one frame at 60 fps; stopping once the view is detached keeps the
                    // handler from driving a view that is off screen.
                    handler.postDelayed(this, 16)
                }
            }
        }
    }
    private var maxTextWidth: Int = 0
    private var textHeight: Int = 0
    /**
     * Holds the last row reported by scrollRunnable.
     */
    private var lastSelectedIndex: Int = 0

    // styled attribute index of the initially selected position
    private var selectedItemPosition: Int = styledAttributes.getInt(19, 0)

    fun getSelectedItemPosition(): Int {
        return selectedItemPosition
    }

    /**
     * Also recomputes the full layout geometry from the current width and height, so it can be
     * called before or after the view has been laid out.
     */
    fun setSelectedItemPosition(position: Int) {
        var position = position
        // Clamps to 0..itemCount-1; for example, -1 becomes 0 and 40 becomes 11 with 12 items.
        // With an empty adapter, min gives -1 and max then gives 0.
        position = Math.max(Math.min(position, adapter.getItemCount() - 1), 0)
        selectedItemPosition = position
        currentItemPosition = selectedItemPosition

        // Resetting the offset puts the chosen row exactly in the center.
        scrollOffset = 0
        contentRect.set(paddingLeft,
                paddingTop,
                width - paddingRight,
                height - paddingBottom)
        // center
        centerX = contentRect.centerX()
        centerY = contentRect.centerY()

        updateTextPosition()

        // item size
        itemHeight = contentRect.height() / visibleItemCount
        // The integer division drops any leftover pixels: a 700 px content height with 7 visible
        // rows gives itemHeight 100 and halfItemHeight 50.
        halfItemHeight = itemHeight / 2

        // The scroll bounds depend on both selectedItemPosition and itemHeight, so they must be
        // refreshed after both are set.
        updateScrollBounds()

        updateIndicatorRects()
        updateSelectedRect()
        invalidate()
    }


    /**
     * Replaced by buildItems whenever the range changes; it starts empty only until init runs
     * buildItems.
     */
    private var adapter: BaseAdapter = Adapter()

    /**
     * Rows are addressed by index: getItemText expects an index inside the list, while getItem
     * wraps the index.
     */
    interface BaseAdapter {
        fun getItemCount(): Int

        fun getItemText(position: Int): String

        fun getItem(position: Int): Any
    }

    /**
     * The order matters: the visible count must be fixed before any geometry is computed, and the
     * paint must exist before buildItems measures text.
     */
    init {
        styledAttributes.recycle()

        updateVisibleItemCount()

        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.LINEAR_TEXT_FLAG)
        paint!!.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        paint!!.textSize = itemTextSize.toFloat()

        updateTextAlign()

        // Fling thresholds are scaled for the screen density, replacing the fixed fallbacks above.
        val configuration = ViewConfiguration.get(getContext())
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity

        buildItems()
        // At this point width and height are still 0, so itemHeight is 0 until onSizeChanged runs;
        // scrollRunnable returns early on that value.
        setSelectedItemPosition(findIndexOfMinute(defaultNumber))
    }

    /**
     * Rebuilds the items and clamps the current selection into the new range; the selected index
     * is kept as an index, not as the number it showed.
     */
    fun setMinMaxValue(minValue: Int, maxValue: Int) {
        this.minValue = minValue
        this.maxValue = maxValue
        buildItems()
        invalidate()
    }

    /**
     * Linearly scans the ascending items. An exact match returns its index; otherwise it returns
     * the index just before the first larger item. With items "01".."12", 5 gives 4, 0 gives -1
     * (later clamped to 0), and 20 gives 0.
     */
    fun findIndexOfMinute(number: Int): Int {
        var index = 0
        for (i in 0 until adapter.getItemCount()) {
            index = i

            if (number < adapter.getItemText(i).toInt()) {
                return index - 1
            } else if (number == adapter.getItemText(i).toInt()) {
                return index
            }
        }
        return 0

    }


    /**
     * Produces one string per integer from minValue to maxValue inclusive, e.g. 1..12 gives
     * "01".."12" and 100 gives "100"; if minValue exceeds maxValue the list is empty.
     */
    private fun buildItems() {
        val data = mutableListOf<String>()
        var j = minValue
        while (j <= maxValue) {
            data.add(String.format(AppUtil.getLocale(), "%02d", j))
            j += 1
        }
        adapter = Adapter(data)
        clampSelection()
    }

    /**
     * maxTextWidth ends up as the widest item string in pixels and textHeight as the font's full
     * bottom-minus-top height; onMeasure uses both.
     */
    private fun measureTextBounds() {
        textHeight = 0
        maxTextWidth = textHeight

        paint!!.textSize = itemTextSize.toFloat()

        val size = adapter.getItemCount()
        for (i in 0 until size) {
            val text = adapter.getItemText(i)

            val width = paint!!.measureText(text).toInt()
            maxTextWidth = Math.max(maxTextWidth, width)
        }

        val metrics = paint!!.getFontMetrics()
        textHeight = (metrics.bottom - metrics.top).toInt()
    }

    /**
     * Example with 12 items, itemHeight 100 and selectedItemPosition 4: maxScrollY = 400 centers
     * index 0, and minScrollY = -1100 + 400 = -700 centers index 11.
     */
    private fun updateScrollBounds() {
        val base = selectedItemPosition * itemHeight
        minScrollY = -itemHeight * (adapter.getItemCount() - 1) + base
        maxScrollY = base
    }

    private fun updateSelectedRect() {
        selectedRect.set(contentRect.left,
                centerY - halfItemHeight,
                contentRect.right,
                centerY + halfItemHeight)
    }

    private fun updateTextAlign() {
        // itemAlign: 1 = left, 2 = right, anything else = center
        paint!!.textAlign = when (itemAlign) {
            1 -> Paint.Align.LEFT
            2 -> Paint.Align.RIGHT
            else -> Paint.Align.CENTER
        }
    }

    private fun updateTextPosition() {
        textX = when (itemAlign) {
            1 -> contentRect.left
            2 -> contentRect.right
            else -> centerX
        }

        // ascent is negative and descent positive, so subtracting half their sum from centerY
        // places the baseline so that the glyph box is centered on centerY.
        textBaselineOffset = (centerY - (paint!!.ascent() + paint!!.descent()) / 2).toInt()
    }

    /**
     * Two strips, each indicatorSize thick, centered on the top and bottom edges of the selected
     * row.
     */
    private fun updateIndicatorRects() {
        val halfIndicatorSize = indicatorSize / 2

        val lowerLineY = centerY + halfItemHeight
        val upperLineY = centerY - halfItemHeight

        lowerIndicatorRect.set(contentRect.left,
                lowerLineY - halfIndicatorSize,
                contentRect.right,
                lowerLineY + halfIndicatorSize)
        upperIndicatorRect.set(contentRect.left,
                upperLineY - halfIndicatorSize,
                contentRect.right,
                upperLineY + halfIndicatorSize)
    }

    /**
     * An odd count leaves exactly one row at the center.
     */
    private fun updateVisibleItemCount() {
        if (visibleItemCount < 2) {
            throw ArithmeticException("Wheel's visible item count can not be less than 2!")
        }

        // force the count to be odd
        if (visibleItemCount % 2 == 0) {
            // For example, 6 becomes 7; that gives renderItemCount 9 and halfRenderCount 4.
            visibleItemCount += 1
        }
        renderItemCount = visibleItemCount + 2
        halfRenderCount = renderItemCount / 2
    }

    /**
     * The desired size fits the widest text and visibleItemCount rows of textHeight with itemSpace
     * gaps between them, e.g. 7 rows of 40 px with 10 px gaps give 7 * 40 + 6 * 10 = 340 px plus
     * padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val textWidth = maxTextWidth
        val textHeight = textHeight

        val selectorItemHeight = textHeight
        val selectorHeight = selectorItemHeight * visibleItemCount + itemSpace * (visibleItemCount - 1)

        val desiredWidth = textWidth + paddingLeft + paddingRight
        val desiredHeight = selectorHeight + paddingTop + paddingBottom

        widthSize = measureSize(widthMode, widthSize, desiredWidth)
        heightSize = measureSize(heightMode, heightSize, desiredHeight)
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * EXACTLY keeps the parent's size, AT_MOST takes the smaller of the two, and UNSPECIFIED uses
     * the desired size.
     */
    private fun measureSize(mode: Int, sizeExpect: Int, sizeActual: Int): Int {
        var realSize = sizeExpect
        when (mode) {
            MeasureSpec.EXACTLY ->
                // Must be this size
                realSize = sizeExpect
            MeasureSpec.AT_MOST ->
                // Can't be bigger than...
                realSize = Math.min(sizeActual, sizeExpect)
            MeasureSpec.UNSPECIFIED ->
                // Be whatever you want
                realSize = sizeActual
        }
        return realSize
    }

    /**
     * Mirrors the geometry part of setSelectedItemPosition but keeps the current scrollOffset and
     * selection.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        contentRect.set(paddingLeft,
                paddingTop,
                width - paddingRight,
                height - paddingBottom)

        // center
        centerX = contentRect.centerX()
        centerY = contentRect.centerY()

        // text
        updateTextPosition()

        // item
        itemHeight = contentRect.height() / visibleItemCount
        halfItemHeight = itemHeight / 2

        updateScrollBounds()

        updateIndicatorRects()
        updateSelectedRect()
    }

    override fun onDraw(canvas: Canvas) {
        // Whole rows scrolled move the starting data index, and the pixel remainder moves the y
        // position. With scrollOffset -250, itemHeight 100 and halfRenderCount 4: 250 / 100 = 2,
        // so drawing starts at selectedItemPosition - 2, and each y is shifted by -250 % 100 =
        // -50.
        val drawnOffsetPos = -scrollOffset / itemHeight - halfRenderCount

        var i = -halfRenderCount
        var dataIndex = selectedItemPosition + drawnOffsetPos
        while (dataIndex < selectedItemPosition + drawnOffsetPos + renderItemCount) {

            var data = ""
            // Indexes beyond either end draw an empty string, so the wheel shows blank rows past
            // the first and last item instead of wrapping.
            if (isPositionValid(dataIndex)) {
                data = adapter.getItemText(dataIndex)

            }
            // adjust y position
            paint!!.color = itemTextColor
            // Reset on every row because the atmospheric branch changes the size and alpha;
            // setting the color also restores the alpha.
            paint!!.textSize = itemTextSize.toFloat()
            paint!!.style = Paint.Style.FILL
            var mDrawnItemCenterY = textBaselineOffset + i * itemHeight + scrollOffset % itemHeight
            if (atmospheric) {
                // The ratio is 1 at the center baseline and falls as the row moves away from it. A
                // row half of textBaselineOffset away gets ratio 0.5, alpha 127 and a size of 13,
                // which is raised to the 16 minimum before the dp-to-px conversion.
                var transYRatio = 1.0f * (textBaselineOffset - Math.abs(textBaselineOffset - mDrawnItemCenterY)) / textBaselineOffset
                var alpha = (255 * transYRatio).toInt()
                if (alpha < 0) {
                    alpha = 0
                }
                paint!!.alpha = alpha

                var textSize = (26 * transYRatio).toInt()
                if (textSize < 16) {
                    textSize = 16
                }

                paint!!.textSize = DisplayUtil.convertDpToPixel(textSize.toFloat()).toFloat()
            }


            // Two clipped passes let a row that straddles the band edge show the normal color
            // outside the band and the selected color inside it.
            if (selectedItemTextColor != -1) {

                canvas.save()
                canvas.clipRect(selectedRect, Region.Op.DIFFERENCE)
                canvas.drawText(data, textX.toFloat(), mDrawnItemCenterY.toFloat(), paint!!)
                canvas.restore()

                // Setting the color here also replaces any atmospheric alpha for the part inside
                // the band.
                paint!!.color = selectedItemTextColor
                canvas.save()
                canvas.clipRect(selectedRect)
                canvas.drawText(data, textX.toFloat(), mDrawnItemCenterY.toFloat(), paint!!)
                canvas.restore()
            } else {
                canvas.save()
                canvas.clipRect(contentRect)
                canvas.drawText(data, textX.toFloat(), mDrawnItemCenterY.toFloat(), paint!!)
                canvas.restore()

            }

            i++
            dataIndex++
        }

    }

    /**
     * Correct scroll value
     *
     * @param remainder scrolled
     * @return correct scroll value
     */
    private fun computeScrollCorrection(remainder: Int): Int {
        // The return value moves the offset to the nearest row boundary. With itemHeight 100, a
        // remainder of 70 returns 30 (on to the next row), -70 returns -30, and 30 returns -30
        // (back to the current row).
        return if (Math.abs(remainder) > halfItemHeight) {
            (if (remainder < 0) -itemHeight else itemHeight) - remainder

        } else {
            -remainder
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (parent != null) {
                    // Stops scrolling parents from taking over the vertical drag while the finger
                    // is down.
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                } else {
                    velocityTracker!!.clear()
                }
                velocityTracker!!.addMovement(event)

                // Catching a running animation freezes the wheel where it is, and scrollAborted
                // keeps scrollRunnable from committing that position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation()
                    scrollAborted = true
                }
                lastTouchY = event.y.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker!!.addMovement(event)
                val move = event.y - lastTouchY
                // lastTouchY is not updated here, so small moves add up until they reach one
                // pixel.
                if (Math.abs(move) < 1) {
                    return true
                }
                // Dragging is not clamped; the bounds are applied only on release.
                scrollOffset += move.toInt()
                lastTouchY = event.y.toInt()
                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }

                velocityTracker!!.addMovement(event)
                // The velocity is in pixels per second, capped at the scaled maximum fling speed.
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                scrollAborted = false
                val velocityY = velocityTracker!!.yVelocity.toInt()
                if (Math.abs(velocityY) > minFlingVelocity) {
                    // The fling is bounded by the scroll limits, then its end point is snapped so
                    // that the wheel stops on a whole row.
                    scroller.fling(0,
                            scrollOffset,
                            0,
                            velocityY,
                            0,
                            0,
                            minScrollY,
                            maxScrollY)
                    // use finalY = correction can be done
                    val remainder = scroller.finalY % itemHeight
                    scroller.setFinalY(scroller.finalY + computeScrollCorrection(remainder))
                } else {
                    // if correction to be done, scrollStartXY must be correction needed
                    val scrollStartXY = scrollOffset
                    // Too slow to fling, so the wheel just animates the short distance to the
                    // nearest row boundary.
                    scroller.startScroll(0, scrollStartXY, 0, computeScrollCorrection(
                            scrollStartXY % itemHeight))
                }

                // The snap correction or a drag past the ends can put the target outside the
                // limits, so it is clamped to the first or last item.
                if (scroller.getFinalY() > maxScrollY) {
                    scroller.setFinalY(maxScrollY)

                } else if (scroller.getFinalY() < minScrollY) {
                    scroller.setFinalY(minScrollY)
                }
                handler.post(scrollRunnable)

                if (velocityTracker != null) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }

                if (velocityTracker != null) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }

        }
        return true
    }

    /**
     * Keeps both positions within the current item count after the data changes, using
     * currentItemPosition as the source when it fits. Then it resets the offset and refreshes text
     * bounds and scroll limits.
     */
    private fun clampSelection() {
        val lastItem = adapter.getItemCount() - 1
        if (selectedItemPosition > lastItem || currentItemPosition > lastItem) {
            currentItemPosition = lastItem
            selectedItemPosition = currentItemPosition
        } else {
            selectedItemPosition = currentItemPosition
        }

        scrollOffset = 0
        measureTextBounds()
        updateScrollBounds()
    }

    /**
     * Holds its own copy of the strings, so later changes to the list passed in do not affect it.
     */
    internal class Adapter : BaseAdapter {

        private val items: MutableList<String>

        constructor(data: List<String>? = ArrayList()) {
            this.items = ArrayList()

            items.addAll(data!!)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemText(position: Int): String {
            return items[position]
        }

        override fun getItem(position: Int): Any {
            val size = getItemCount()
            // Wraps one step on either side of the range, e.g. with 12 items -1 maps to 11 and 12
            // maps to 0.
            return items[(position + size) % size]
        }

        fun setData(data: List<String>?) {
            items.clear()
            items.addAll(data!!)
        }
    }

    /**
     * Used by onDraw to leave rows outside the list blank.
     */
    private fun isPositionValid(position: Int): Boolean {
        return position >= 0 && position < adapter.getItemCount()
    }


}
