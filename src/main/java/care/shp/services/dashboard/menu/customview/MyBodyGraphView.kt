/*
 * Draws a horizontally scrollable line chart of dated body values, with a highlighted selected
 * point and an optional shaded target band. onMeasure sets the width, height, baseline and grid
 * step that every draw method then uses. onDraw paints the grid, then the band, then the smoothed
 * curve, then the date labels and the selection marker, so later layers cover earlier ones. Values
 * become y positions through valueToY, which reads the ranges given to setMyBodyAllData.
 * drawLabels records each item's x centre, and onTouchEvent uses those positions to pick the
 * touched item.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.data.GraphModel
import care.shp.model.data.MyBodyAllData

import java.util.ArrayList
import java.util.LinkedHashMap

class MyBodyGraphView : View {

    /**
     * Receives the index of an item chosen by a tap; it stays null until setOnSelectedItem is
     * called.
     */
    private var clickCallback: IListClickCallback? = null

    /**
     * The y of the lowest drawn value, computed in onMeasure as the view height minus topMargin
     * minus 64dp.
     */
    private var baseY = 0f
    /**
     * One third of baseY, so the chart area splits into three equal bands of this height.
     */
    private var gridStep = 0f

    private var data: MyBodyAllData? = null
    private val gridPaint = Paint().apply {
        strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        color = ContextCompat.getColor(context, R.color.color_f3f3f3)
    }

    private val labelPaint = Paint().apply {
        textSize = DisplayUtil.convertDpToPixel(11f).toFloat()
        color = ContextCompat.getColor(context, R.color.color_808080)
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        isDither = true
    }

    private val valuePaint = Paint().apply {
        textSize = DisplayUtil.convertDpToPixel(12f).toFloat()
        color = ContextCompat.getColor(context, R.color.color_4a4a4a)
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        isDither = true
    }

    private val linePaint = Paint().apply {
        apply {
            isDither = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = ContextCompat.getColor(context, R.color.color_63c2d0)
            strokeWidth = DisplayUtil.convertDpToPixel(4f).toFloat()
            this.pathEffect = CornerPathEffect(100f)
            this.isAntiAlias = true
        }
    }

    /**
     * Translucent fill for the target band, painted under the curve by drawFill.
     */
    private val fillPaint = Paint()
        .apply {
            isAntiAlias = true
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_18df8d_alpha_5)
            style = Paint.Style.FILL_AND_STROKE
        }

    /**
     * Each item takes a quarter of viewWidth, so four items fill the visible width and any further
     * items widen the content.
     */
    private fun getXRectMargin(): Float {
        return (viewWidth * 0.25f).toFloat()
    }

    /**
     * viewWidth and viewHeight are set only in onMeasure; before the first measure they are 0, and
     * so are every derived x step.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Equals viewWidth for up to four items, otherwise one quarter-width slot per item, for
     * example six items at viewWidth 1000 give 1500.
     */
    private var contentWidth = 0
    private val leftMargin = DisplayUtil.convertDpToPixel(10f)
    private val topMargin = DisplayUtil.convertDpToPixel(30f)

    private val dotBitmap: Bitmap =
        BitmapFactory.decodeResource(getContext().resources, R.drawable.icon_graph_dot_green)

    private val selectedDotBitmap: Bitmap =
        BitmapFactory.decodeResource(
            getContext().resources,
            R.drawable.icon_graph_double_dot_blue
        )

    private var graphModels: ArrayList<GraphModel> = ArrayList()

    /**
     * Filled by drawLabels with each item's label x, keyed by the item index as a string; a
     * LinkedHashMap keeps insertion order, which onTouchEvent relies on when it reads the values
     * by position.
     */
    private var xPositions = LinkedHashMap<String, Float>()

    /**
     * Reused scratch rectangle; drawCurve and drawLabels set it for each item and read only its
     * centre x.
     */
    private val pointRect: RectF = RectF()

    private var linePath: Path = Path()
    /**
     * Shared by drawFill for the band edges and by drawLabels for the selection line, and reset
     * before each use.
     */
    private var dashPath: Path = Path()
    private var fillPath: Path = Path()
    private val dashPaint: Paint = Paint().apply {
        apply {
            this.isAntiAlias = true
            this.style = Paint.Style.FILL_AND_STROKE
            this.strokeCap = Paint.Cap.ROUND
            this.strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            this.color = ContextCompat.getColor(context, R.color.color_63c2d0)
            this.pathEffect = DashPathEffect(floatArrayOf(10f, 15f), 0f)
        }
    }

    /**
     * Y-axis break values from the data. valueToY reads indices 1 and 2, so once data is set the
     * list needs at least three entries.
     */
    private var axisValues = ArrayList<Double>()

    /**
     * Index of the highlighted item. No bounds check is made, so an index outside graphModels
     * highlights nothing.
     */
    private var selectedIndex: Int = 0

    constructor(context: Context) : super(context)

    /**
     * Starts with the last item selected, or -1 when the list is empty.
     */
    constructor(context: Context, listValue: List<GraphModel>) : super(context) {
        graphModels.addAll(listValue)
        selectedIndex = graphModels.size - 1
    }

    constructor(context: Context, selectLine: Int, listValue: List<GraphModel>?) : super(
        context
    ) {
        listValue?.let { graphModels.addAll(it) }
        selectedIndex = selectLine
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Builds the target band from fillRangeMin to fillRangeMax across the content width and draws
     * it with fillPaint. A dashed edge is added only for a boundary that differs from the axis
     * extreme.
     */
    private fun drawFill(canvas: Canvas) {
        val intervals = floatArrayOf(5f, 5f)
        val phase = 2f

        val pathEffect: PathEffect = DashPathEffect(intervals, phase)

        fillPath.reset()
        dashPath.reset()

        // dashPaint is shared with drawLabels, which changes its colour and style but not its path
        // effect. The previous path effect is restored after the fill's dashed edges are drawn.
        val previousPathEffect = dashPaint.pathEffect
        dashPaint.color = ContextCompat.getColor(context, R.color.color_18df8d)
        dashPaint.pathEffect = pathEffect

        dashPaint.strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        dashPaint.style = Paint.Style.STROKE

        data?.let { safeData ->

            if (safeData.fillRangeMin == safeData.minValue) {
                fillPath.moveTo(leftMargin.toFloat(), baseY)
                fillPath.lineTo(leftMargin.toFloat(), valueToY(safeData.fillRangeMax))
                fillPath.lineTo(contentWidth.toFloat(), valueToY(safeData.fillRangeMax))
                fillPath.lineTo(contentWidth.toFloat(), baseY)
            } else {
                fillPath.moveTo(leftMargin.toFloat(), valueToY(safeData.fillRangeMin!!))
                fillPath.lineTo(leftMargin.toFloat(), valueToY(safeData.fillRangeMax!!))
                fillPath.lineTo(contentWidth.toFloat(), valueToY(safeData.fillRangeMax))
                fillPath.lineTo(contentWidth.toFloat(), valueToY(safeData.fillRangeMin))
            }

            if (safeData.fillRangeMax != safeData.maxValue) {
                dashPath.moveTo(leftMargin.toFloat(), valueToY(safeData.fillRangeMax!!))
                dashPath.lineTo(contentWidth.toFloat(), valueToY(safeData.fillRangeMax))
            }

            if (safeData.fillRangeMin != safeData.minValue) {
                dashPath.moveTo(leftMargin.toFloat(), valueToY(safeData.fillRangeMin!!))
                dashPath.lineTo(contentWidth.toFloat(), valueToY(safeData.fillRangeMin))
            }
        }

        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(dashPath, dashPaint)
        dashPaint.pathEffect = previousPathEffect
    }

    /**
     * Places one point per item, one quarter of viewWidth apart, then joins them with cubic Bezier
     * segments and strokes the result with linePaint.
     */
    private fun drawCurve(canvas: Canvas) {
        val spacingX = (viewWidth * 0.082f)
        var startX = leftMargin.toFloat()

        linePath.reset()

        val points = ArrayList<PointF>(graphModels.size)

        for (index in graphModels.indices) {
            pointRect.set(startX, topMargin.toFloat(), startX + spacingX, viewHeight.toFloat())
            // Each x is the slot centre shifted by half the dot bitmap width minus 20px.
            // drawLabels uses the slot centre alone, so the curve and the labels can sit slightly
            // apart.
            val cx = pointRect.centerX() + (dotBitmap.width / 2) - 20
            val cy = valueToY(graphModels[index].value)

            points.add(PointF(cx, cy))

            startX += getXRectMargin()
        }

        val smoothness = 0.35f

        if (points.isNotEmpty()) {
            linePath.moveTo(points[0].x, points[0].y)
        }

        var currentX: Float
        var currentY: Float
        var prevCurrentX = 0f
        var prevCurrentY = 0f
        var nextX: Float
        var nextY: Float
        var curDx: Float
        var curDy: Float

        // first control point
        var firstControlX: Float
        var firstControlY: Float

        // second control point
        var secondControlX: Float
        var secondControlY: Float

        for (index in 1 until graphModels.size) {
            currentX = points[index].x
            currentY = points[index].y

            val prevPoint = points[index - 1]

            // The last point has no successor, so its own position stands in for the next point
            // and its tangent comes only from the previous point.
            nextX = if (index + 1 < graphModels.size) points[index + 1].x else currentX
            nextY = if (index + 1 < graphModels.size) points[index + 1].y else currentY

            // Tangent step, half the distance from the previous point to the next one, scaled by
            // smoothness. For example, previous x 100 and next x 500 give (400 / 2) * 0.35 = 70.
            curDx = (nextX - points[index - 1].x) / 2 * smoothness
            curDy = (nextY - points[index - 1].y) / 2 * smoothness

            // take a cubic bezier
            firstControlX = prevPoint.x + prevCurrentX
            firstControlY = prevPoint.y + prevCurrentY

            secondControlX = currentX - curDx
            secondControlY = currentY - curDy

            linePath.cubicTo(
                firstControlX, firstControlY, secondControlX, secondControlY,
                currentX, currentY
            )

            prevCurrentX = curDx
            prevCurrentY = curDy
        }

        canvas.drawPath(linePath, linePaint)
    }

    /**
     * For each item, draws its date as a year line and a month.day line near the bottom, in darker
     * grey when selected and lighter grey otherwise. The selected item also gets a value bubble at
     * the top, a dashed vertical line and a double-dot marker on the curve. Each label x is
     * recorded in xPositions for touch handling.
     */
    private fun drawLabels(canvas: Canvas) {
        val paint = DisplayUtil
        val spacingX = (viewWidth * 0.082f)
        var startX = leftMargin.toFloat()
        var line: Array<String>

        val measureRect = Rect()

        graphModels.forEachIndexed { index, it ->
            pointRect.set(startX, top.toFloat(), startX + spacingX, viewHeight + startX)
            val centerX = pointRect.centerX()

            // The stored date is expected as yyyyMMdd. It is reformatted with dots and split, so a
            // non-empty result must have three parts, or reading line[1] and line[2] throws.
            line = DateUtil.format(it.date, "yyyyMMdd", "yyyy.MM.dd").split("\\.".toRegex()).toTypedArray()

            if (index == selectedIndex) {
                if (line.isNotEmpty()) {
                    labelPaint.color = ContextCompat.getColor(context, R.color.color_808080)
                    val textBounds = Rect()
                    val leftTextBound = line[0]
                    labelPaint.getTextBounds(
                        leftTextBound,
                        0, leftTextBound.length,
                        textBounds
                    )
                    canvas.drawText(
                        line[0],
                        centerX, viewHeight.toFloat() - paint.convertDpToPixel(40f),
                        labelPaint
                    )
                    canvas.drawText(
                        "${line[1]}.${line[2]}",
                        centerX, viewHeight.toFloat() - paint.convertDpToPixel(23f),
                        labelPaint
                    )

                    val rectText = "${it.value}"

                    val fbBubble = Paint().apply {
                        color = context.getColor(R.color.color_f5f5f5)
                    }

                    //Draw valueRect
                    val rectRadius = paint.convertDpToPixel(4f).toFloat()
                    // The bubble is 44dp by 26dp with its top edge at the view top. The text
                    // baseline is placed so the measured text height is centred vertically in the
                    // bubble.
                    val rectWidth = paint.convertDpToPixel(44f)
                    val rectHeight = paint.convertDpToPixel(26f)
                    val rect = RectF(
                        centerX - rectWidth / 2,
                        0f, centerX - rectWidth / 2 + rectWidth, rectHeight + 0f
                    )
                    canvas.drawRoundRect(rect, rectRadius, rectRadius, fbBubble)

                    //Draw valueText

                    valuePaint.color = ContextCompat.getColor(context, R.color.color_4a4a4a)

                    valuePaint.getTextBounds(rectText, 0, rectText.length, textBounds)
                    val verticalOffset = (rect.height() - textBounds.height()) / 2
                    canvas.drawText(
                        "${it.value}",
                        rect.centerX(), rect.top + verticalOffset + textBounds.height(),
                        valuePaint
                    )
                }

                // Changes dashPaint's colour and style, and these stay set for the next frame;
                // drawFill sets its own colour and style before drawing.
                dashPath.reset()
                dashPaint.color = ContextCompat.getColor(context, R.color.color_63c2d0)
                dashPaint.style = Paint.Style.FILL_AND_STROKE
                // The dashed line runs from the top grid line down to 3 * gridStep below it.
                dashPath.moveTo(centerX, 3 * gridStep + topMargin)
                dashPath.lineTo(centerX, topMargin.toFloat())
                canvas.drawPath(dashPath, dashPaint)
                canvas.drawBitmap(
                    selectedDotBitmap,
                    centerX - (selectedDotBitmap.width / 2),
                    valueToY(it.value) - selectedDotBitmap.width / 2,
                    null
                )
            } else {
                if (line.isNotEmpty()) {
                    labelPaint.color = ContextCompat.getColor(context, R.color.color_9b9b9b)
                    val leftTextBound = line[0]
                    labelPaint.getTextBounds(
                        leftTextBound,
                        0, leftTextBound.length,
                        measureRect
                    )
                    canvas.drawText(
                        line[0],
                        centerX, viewHeight.toFloat() - paint.convertDpToPixel(40f),
                        labelPaint
                    )
                    canvas.drawText(
                        "${line[1]}.${line[2]}",
                        centerX, viewHeight.toFloat() - paint.convertDpToPixel(23f),
                        labelPaint
                    )
                }
            }

            // A centre of 0 is not recorded, so that index gets no entry in xPositions.
            if (centerX != 0f) {
                xPositions[index.toString()] = centerX
                println("${MyBodyGraphView::class.java.simpleName} :: onDraw GraphView ==> startX:$centerX, line:${line.contentToString()}")
            }

            startX += getXRectMargin()

        }

    }

    /**
     * Draws three horizontal lines at topMargin, topMargin + gridStep and topMargin + 2 *
     * gridStep, from leftMargin to contentWidth.
     */
    private fun drawGrid(canvas: Canvas) {
        for (i in 0..2) {
            val y = i * gridStep

            canvas.drawLine(
                leftMargin.toFloat(), y + topMargin,
                contentWidth.toFloat(), y + topMargin, gridPaint
            )
        }
    }

    /**
     * Maps a value to a y position in bands. A value at or above maxValue sits at gridStep.
     * Between axisValues[1] and maxValue it falls linearly from 2 * gridStep up to gridStep.
     * Between axisValues[2] and axisValues[1] it falls from 3 * gridStep to 2 * gridStep. Between
     * minValue and axisValues[2] it rises from baseY. Anything else returns baseY. Example:
     * gridStep 100, axisValues[1] 70, maxValue 80, value 75 gives 200 - 10 * 5 = 150.
     */
    private fun valueToY(value: Double): Float {
        data?.apply {
            return when {
                maxValue!! <= value -> {
                    gridStep
                }
                axisValues[1] <= value && value < maxValue -> {
                    (2 * gridStep
                            - (gridStep / (maxValue!! - axisValues[1])) * (value - axisValues[1])).toFloat()
                }
                axisValues[2] <= value && value < axisValues[1] -> {
                    (3 * gridStep
                            - (gridStep / (axisValues[1] - axisValues[2])) * (value - axisValues[2])).toFloat()
                }
                minValue!! < value && value < axisValues[2] -> {
                    (baseY - (gridStep / (axisValues[2] - minValue!!)) * (value - minValue!!)).toFloat()
                }
                else -> baseY
            }
        }

        // Reached only when no data is set, so every point sits on the baseline pushed down by
        // topMargin.
        return baseY + topMargin
    }

    override fun onDraw(canvas: Canvas) {
        drawGrid(canvas)
        // The band is skipped until data arrives and when fillRangeMax is exactly 0.0.
        if (data != null && data!!.fillRangeMax != 0.0) {
            drawFill(canvas)
        }
        drawCurve(canvas)
        drawLabels(canvas)
        requestLayout()
    }

    /**
     * Takes the width from the parent's measured width rather than from the measure spec, so the
     * parent must be a ViewGroup that has already been measured. The grid geometry is derived here
     * and used by every draw method.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parent = parent as ViewGroup
        viewWidth = parent.measuredWidth - leftMargin
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        contentWidth = if (graphModels.size > 4) {
            getXRectMargin().toInt() * graphModels.size
        } else {
            viewWidth
        }

        setMeasuredDimension(contentWidth, viewHeight)

        baseY = (viewHeight - topMargin).toFloat() - DisplayUtil.convertDpToPixel(64f)

        gridStep = baseY / 3
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x
        // A tap counts for an item when it lands within 100px on either side of the item's
        // recorded x. The first matching item in index order wins.
        val xLimit = 100f
        // Positions are filled by drawLabels during drawing and keyed by item index, so index i
        // here lines up with graphModels.
        val xPoints = xPositions.values.toFloatArray()

        if (event.action == MotionEvent.ACTION_UP) {
            for (i in graphModels.indices) {
                // Returns false when xPositions holds fewer entries than there are items, for
                // example before the first draw.
                val pos = xPoints.getOrNull(i) ?: return false

                if (pos + xLimit > touchX && pos - xLimit < touchX) {
                    selectedIndex = i

                    clickCallback?.onItemClicked(selectedIndex)
                    invalidate()

                    return true
                }
            }
        }

        // Returning true for every other action, including ACTION_DOWN, keeps the view receiving
        // the gesture, so the later ACTION_UP arrives here.
        return true
    }

    /**
     * Does not invalidate, so the new ranges show on the next draw.
     */
    fun setMyBodyAllData(myBodyAllData: MyBodyAllData) {
        data = myBodyAllData

        // Each call replaces the previous values, so valueToY reads indices 1 and 2 from the
        // latest data.
        axisValues.clear()
        axisValues.addAll(myBodyAllData.axisYValue)
    }

    /**
     * Sets only the callback and the index and does not invalidate, so the highlight changes on
     * the next draw.
     */
    fun setOnSelectedItem(selectLine: Int, listClickCallback: IListClickCallback?) {
        clickCallback = listClickCallback
        selectedIndex = selectLine
    }

    companion object {
        const val SMOOTHNESS = 0.35f
    }


}
