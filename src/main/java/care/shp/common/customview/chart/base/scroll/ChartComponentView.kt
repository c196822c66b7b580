/*
 * Draws a scrollable chart overlay: a baseline with one centered label per row along the bottom
 * and, for the selected item, a vertical focus line, a dot at the item's value, and a rounded
 * bubble with a tail that shows that item's focus label. Setting selectedItemAbsoluteIndex
 * measures the label and fixes the bubble's size and left edge in fields, and drawOverlay reuses
 * those fields on every redraw. rowCenterOffset is set only in updateLayout, so a selection made
 * before layout uses an offset of 0. focusLabelList must be filled before the index is set, or the
 * bubble geometry is not recomputed.
 */
package care.shp.common.customview.chart.base.scroll

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.customview.chart.base.BaseChartView
import care.shp.common.customview.chart.base.ChartAnchorType
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.base.IBaseChart
import care.shp.library.util.DisplayUtil

import kotlin.math.max
import kotlin.math.min

class ChartComponentView(context: Context, attrs: AttributeSet? = null) :
    BaseChartView(context, attrs), IBaseChart {

    companion object {
        const val CORNER_RADIUS = 20f
    }

    override var anchor: ChartAnchorType = ChartAnchorType.START_BOTTOM

    /**
     * A color resource id, not a color value. initPaints resolves it into both focusLinePaint and
     * dotPaint, so a later change shows only after initPaints runs again.
     */
    var focusLineColor: Int = R.color.color_63c2d0

    /**
     * Used both to pin the bubble at the first and last items and to decide whether the tail still
     * fits under the bubble.
     */
    private val edgeMargin = DisplayUtil.convertDpToPixel(17f)

    private var focusSpannable = SpannableString("")
    private var focusLines: List<String> = emptyList()
    
    /**
     * Reads back no larger than data.size * rowSize: with 10 items of 80 px, a stored 1000 reads
     * as 800. Setting it redraws.
     */
    var scrollWidth: Int = 0
        get() = min((data.size * rowSize).toInt(), field)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Stored as given and not clamped. Setting it only triggers a redraw.
     */
    var scrollLeft: Int = 0
        set(pivotIndex) {
            field = pivotIndex
            invalidate()
        }

    var xAxisLabelList: List<String> = emptyList()

    var focusLabelList: List<SpannableString> = listOf()

    private var focusLinePaint = Paint()

    private var axisPaint = Paint()
    private var xAxisTextPaint = TextPaint()

    private var dotPaint = Paint()
    private var dotBorderPaint = Paint()
    private var bubblePath = Path()

    private var labelTextPaint = TextPaint()
    private var bubblePaint = Paint()

    private var dotRadius: Float = DisplayUtil.convertDpToPixel(5.5f).toFloat()
    private var dotBorderWidth: Float = DisplayUtil.convertDpToPixel(2.5f).toFloat()

    private var labelGap: Int = DisplayUtil.convertDpToPixel(7.0f)
    var hornSize: Float = DisplayUtil.convertDpToPixel(12.0f).toFloat()
    private var lineHeight: Float = DisplayUtil.convertDpToPixel(18.0f).toFloat()
    var focusInfoArea: Float = DisplayUtil.convertDpToPixel(50f).toFloat()
    var axisArea: Float = DisplayUtil.convertDpToPixel(30.0f).toFloat()

    private var maxLabelWidth = 0f
    private var focusInfoPaddingH = 0
    private var focusInfoPaddingV = 0
    private var focusInfoHeight = 0f
    private var focusInfoLeft = 0f
    private var focusInfoWidth = 0f
    private var focusInfoCenterX = 0f
    private var rowCenterOffset = 0.0

    private var tailDrawable: Drawable? = null

    /**
     * An index outside focusLabelList is still stored but keeps the previous text and geometry.
     * drawOverlay checks the index against data instead. Inside the range, the label is split at
     * newlines. The widest line plus twice the horizontal padding gives the bubble width, and the
     * line count times lineHeight gives its height.
     */
    var selectedItemAbsoluteIndex = 0
        set(index) {
            field = index
            if (index in focusLabelList.indices) {
                val clickedItemX = (index * rowSize + rowCenterOffset).toFloat()
                val x = transformX(clickedItemX)
                focusSpannable = focusLabelList[index]
                // Multi-line labels get 12dp by 6dp padding, single-line labels 10dp by 4dp.
                focusInfoPaddingH = if (focusSpannable.contains("\n")) DisplayUtil.convertDpToPixel(12f) else DisplayUtil.convertDpToPixel(10f)
                focusInfoPaddingV = if (focusSpannable.contains("\n")) DisplayUtil.convertDpToPixel(6f) else DisplayUtil.convertDpToPixel(4f)

                maxLabelWidth = 0.0f
                focusLines = focusSpannable.split("\n")
                
                focusLines.forEach {
                    val width = ChartUtils.getTextWidth(it, labelTextPaint)

                    maxLabelWidth = max(maxLabelWidth, width)
                }

                focusInfoHeight = focusLines.size * lineHeight
                focusInfoWidth = focusInfoPaddingH * 2 + maxLabelWidth
                focusInfoCenterX = focusInfoWidth / 2f

                // keep the bubble inside the view at the first and last items
                focusInfoLeft = when {
                    // These two cases apply only when the label is wider than a row. The first
                    // item puts the left edge edgeMargin left of x so the bubble grows rightward,
                    // and the last item mirrors this. Otherwise the bubble is centered: x = 200
                    // and width 120 give left = 140.
                    maxLabelWidth > rowSize && index == 0 -> x - edgeMargin
                    maxLabelWidth > rowSize && index >= focusLabelList.lastIndex -> x - focusInfoWidth + edgeMargin

                    else -> x - focusInfoCenterX
                }

                invalidate()
            }
        }

    /**
     * Without attrs, readLayoutAnchor is not called and anchor keeps START_BOTTOM. focusLineColor
     * is read as a resource id and focusInfoArea as a pixel size.
     */
    init {
        if (attrs != null) {
            readLayoutAnchor(attrs)
            val arr = context.obtainStyledAttributes(attrs, R.styleable.ChartComponentView, 0, 0)

            if (arr.hasValue(R.styleable.ChartComponentView_focusLineColor)) {
                focusLineColor = arr.getResourceId(R.styleable.ChartComponentView_focusLineColor, focusLineColor)
            }

            if (arr.hasValue(R.styleable.ChartComponentView_focusInfoArea)) {
                focusInfoArea = arr.getDimensionPixelSize(
                    R.styleable.ChartComponentView_focusInfoArea,
                    focusInfoArea.toInt()
                ).toFloat()
            }

            arr.recycle()
        }

        // When this is null, the tail's size falls back to 0 and apply/draw are skipped.
        tailDrawable = context.getDrawable(R.drawable.icon_program_report_chart_label_tail)
    }

    /**
     * Returns the path unchanged, so the view adds no data line; all drawing happens in
     * drawOverlay.
     */
    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        return path
    }

    override fun drawOverlay(canvas: Canvas, dataList: List<Number>, paint: Paint) {
        // 가이드라인
        canvas.drawLine(
            transformX(0f),
            height - axisArea,
            transformX(width.toFloat()),
            height - axisArea,
            axisPaint
        )

        // Each label is centered in its row before transformX: with rowSize 100 and a 40 px wide
        // text, index 2 is drawn at 2 × 100 + 30 = 230.
        xAxisLabelList.forEachIndexed { idx, text ->
            val textHeight = ChartUtils.getTextHeight(text, xAxisTextPaint)
            val textWidth = ChartUtils.getTextWidth(text, xAxisTextPaint)
            val centerOffset = (rowSize - textWidth) / 2

            val x = rowSize * idx + centerOffset
            
            canvas.drawText(
                text,
                transformX(x.toFloat()),
                transformY(axisArea - textHeight - labelGap),
                xAxisTextPaint
            )
        }

        // Rebuilt on every draw so that rectangles from earlier selections do not build up in the
        // path.
        bubblePath.reset()
        // Bounds are checked against data, not focusLabelList, so the bubble shows whatever text
        // the last in-range selection stored.
        if (selectedItemAbsoluteIndex in 0 until data.size) {
            val currentValue = data[selectedItemAbsoluteIndex].toDouble()

            val clickedItemX = (selectedItemAbsoluteIndex * rowSize + rowCenterOffset).toFloat()

            // focus line
            val startX: Float = transformX(clickedItemX)
            val startY: Float = transformY(axisArea)

            val endX: Float = transformX(clickedItemX)
            // Simplifies to height - focusInfoArea + hornSize before transformY.
            val endY: Float = transformY(height - axisArea - focusInfoArea + axisArea + hornSize)

            // focus dot
            val startX2: Float = startX 
            // Values scale the space between the axis and the bubble area: 0 maps to axisArea and
            // 1 maps to height - focusInfoArea. With height 400, axisArea 30, focusInfoArea 50 and
            // value 0.5, the result is 320 × 0.5 + 30 = 190 before transformY.
            val startY2: Float = transformY(((height - axisArea - focusInfoArea) * currentValue + axisArea).toFloat())

            // draw
            canvas.drawLine(startX, startY, endX, endY, focusLinePaint)
            canvas.drawCircle(startX2, startY2, dotRadius, dotPaint)
            // A white circle of radius dotBorderWidth is drawn over the larger colored dot, which
            // leaves a colored ring.
            if (dotBorderWidth > 0) {
                canvas.drawCircle(startX2, startY2, dotBorderWidth, dotBorderPaint)
            }

            // bubble
            val r = RectF().apply {
                left = focusInfoLeft
                top = 0f
                right = focusInfoLeft + maxLabelWidth + (focusInfoPaddingH * 2)
                bottom = 0f + focusInfoHeight + (focusInfoPaddingV * 2)

                bubblePath.addRoundRect(this, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW)
            }

            canvas.drawPath(bubblePath, bubblePaint)

            
            // offsetX walks the character offsets of focusSpannable so each StaticLayout keeps
            // that line's spans. Adding length + 1 skips the newline, so "ab\ncde" gives the
            // ranges 0–2 and 3–6.
            var offsetX = 0
            var drawOffsetY = r.top + focusInfoPaddingV
            focusLines.forEach {
                val lineWidth = ChartUtils.getTextWidth(it, labelTextPaint)
                val endOffset = if (focusLines.size == 1) {
                    it.length + offsetX
                } else {
                    it.length + offsetX
                }

                val layout = StaticLayout.Builder.obtain(focusSpannable, offsetX, endOffset, labelTextPaint, lineWidth.toInt()).build()
                
                canvas.save()
                // Each line is centered on the bubble's middle on its own, whatever the widths of
                // the other lines.
                canvas.translate(focusInfoLeft + focusInfoCenterX - (lineWidth / 2), drawOffsetY)
                layout.draw(canvas)
                canvas.restore()

                drawOffsetY += lineHeight - labelTextPaint.textSize
                offsetX += it.length + 1
            }

            // tail
                val tailHeight = tailDrawable?.intrinsicHeight ?: 0
                val tailHalfWidth = (tailDrawable?.intrinsicWidth ?: 0) / 2f
                val tailLeft = startX - tailHalfWidth
                val tailRight = startX + tailHalfWidth

            // The tail is drawn only when the focus x lies at least edgeMargin inside both bubble
            // edges. Otherwise the method returns early, which also skips bubblePath.close().
            if (focusInfoLeft + edgeMargin > startX 
                || focusInfoLeft + focusInfoWidth - edgeMargin < startX) {
                return
            } else {
                tailDrawable?.apply {
                    setBounds(tailLeft.toInt(), r.bottom.toInt(), tailRight.toInt(), (r.bottom + tailHeight).toInt())
                }?.draw(canvas)
            }
        }

        bubblePath.close()
    }

    override fun updateLayout(w: Float, h: Float) {
        super.updateLayout(w, h)

        // Half a row, recomputed on each layout pass. Selections made before this step keep the
        // old value.
        rowCenterOffset = (rowSize / 2).toDouble()
    }

    override fun initPaints() {
        super.initPaints()

        axisPaint.strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        axisPaint.color = ContextCompat.getColor(context, R.color.color_1a1a1a)

        xAxisTextPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.color_4a4a4a)
            textSize = DisplayUtil.convertDpToPixel(14.0f).toFloat()
            typeface = Typeface.create("pretendard_regular", Typeface.NORMAL)
        }

        focusLinePaint.style = Paint.Style.STROKE
        focusLinePaint.strokeWidth = DisplayUtil.convertDpToPixel(1.0f).toFloat()
        // Resolved from the resource id in focusLineColor, the same color as dotPaint below.
        focusLinePaint.color = context.getColor(focusLineColor)

        labelTextPaint.style = Paint.Style.FILL
        labelTextPaint.color = context.getColor(R.color.color_4a4a4a)
        labelTextPaint.textSize = DisplayUtil.convertDpToPixel(12f).toFloat()
        labelTextPaint.typeface = Typeface.create("pretendard_regular", Typeface.NORMAL)

        bubblePaint.style = Paint.Style.FILL
        bubblePaint.color = context.getColor(R.color.color_f5f5f5)

        dotPaint.style = Paint.Style.FILL
        dotPaint.color = context.getColor(focusLineColor)

        dotBorderPaint.style = Paint.Style.FILL
        dotBorderPaint.color = context.getColor(R.color.color_ffffff)
    }
}
