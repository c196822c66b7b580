/*
 * Draws a body-measurement trend chart on a Canvas: horizontal grid lines with value labels, an
 * optional shaded recommended band with dashed edges, a polyline through the term values, and dots
 * with dates on the first and last entries. setMyBodyAllData stores the chart settings and term
 * list, then invalidates the view. onMeasure must run before drawing because it sets the graph
 * bounds. Every drawing helper turns values into pixels through valueToY, so all layers share one
 * vertical scale, and drawLine and drawPointsAndLabels step x the same way so dots land on the
 * line.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.data.MyBodyAllData
import care.shp.model.server.MyBodyTermModel
import java.util.ArrayList

class MyBodyAllGraphView : View {
    /**
     * Decoded once in each constructor and drawn centred on the first and last data points.
     */
    private val dotBitmap: Bitmap
    /**
     * The lateinit paints and paths are created by initPaints, which both constructors call, so
     * they are ready before any draw.
     */
    private lateinit var linePaint: Paint
    private lateinit var mDashPathEffectPaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var path: Path
    private lateinit var fillPath: Path
    private lateinit var mDashPathEffectPath: Path
    private lateinit var yLinePaint: Paint

    /**
     * Set in onMeasure from the measure spec sizes; the graph edges below are insets from these,
     * in pixels.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var graphLeft = 0f
    private var graphRight = 0f
    private var graphTop = 0f
    private var graphBottom = 0f
    private var sectionHeight = 0f

    private var myBodyAllData: MyBodyAllData? = null
    private var termList: List<MyBodyTermModel.RS.DataList> = ArrayList<MyBodyTermModel.RS.DataList>()
    /**
     * Values at which grid lines and labels are drawn; replaced as a whole on each
     * setMyBodyAllData call.
     */
    private val axisYValues = ArrayList<Double>()

    constructor(context: Context): super(context) {
        dotBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_graph_double_dot_blue)
        initPaints()
    }



    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        dotBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_graph_double_dot_blue)
        initPaints()
    }
    private fun getGraphMeasureHeight(): Float = graphBottom - graphTop

    private fun getGraphMeasureWidth(): Float = graphRight - graphLeft

    /**
     * # 권장범위 그리기
     */
    private fun drawFill(canvas: Canvas) {
        // The paths are fields reused across frames, so they are reset to keep earlier outlines
        // from piling up.
        fillPath.reset()
        mDashPathEffectPath.reset()

        mDashPathEffectPaint.color = ContextCompat.getColor(context, R.color.color_18df8d)
        // The band and its dashed edges run 30dp past graphRight, into the margin that holds the y
        // labels.
        val rightEdge = graphRight + DisplayUtil.convertDpToPixel(30f)
        myBodyAllData?.let { data ->
            when(data.fillRangeMin == data.minValue) {
                true -> {
                    fillPath.moveTo(graphLeft, graphBottom)
                    fillPath.lineTo(graphLeft, valueToY(data.fillRangeMax))  // minValue = y축 최하단, maxValue = y축 최상단
                    fillPath.lineTo(rightEdge, valueToY(data.fillRangeMax))
                    fillPath.lineTo(rightEdge, graphBottom)  // minValue = y축 최하단, maxValue = y축 최상단
                }
                else -> {
                    fillPath.moveTo(graphLeft, valueToY(data.fillRangeMin))
                    fillPath.lineTo(graphLeft, valueToY(data.fillRangeMax))  // minValue = y축 최하단, maxValue = y축 최상단
                    fillPath.lineTo(rightEdge, valueToY(data.fillRangeMax))
                    fillPath.lineTo(rightEdge, valueToY(data.fillRangeMin))  // minValue = y축 최하단, maxValue = y축 최상단
                }
            }

            // A dashed edge is drawn only where a band limit differs from the axis extreme; a
            // limit sitting on an extreme gets none.
            when(data.fillRangeMax != data.maxValue) {
                true -> {
                    mDashPathEffectPath.moveTo(graphLeft, valueToY(data.fillRangeMax))
                    mDashPathEffectPath.lineTo(rightEdge, valueToY(data.fillRangeMax))
                }
                else -> {}
            }

            when(data.fillRangeMin != data.minValue) {
                true -> {
                    mDashPathEffectPath.moveTo(graphLeft, valueToY(data.fillRangeMin))
                    mDashPathEffectPath.lineTo(rightEdge, valueToY(data.fillRangeMin))
                }
                else -> {}
            }
        }

        // 권장 범위 그림
        canvas.drawPath(fillPath, fillPaint)

        // 점선 그림
        canvas.drawPath(mDashPathEffectPath, mDashPathEffectPaint)
    }

    /**
     * 선 그리기
     */
    private fun drawLine(canvas: Canvas) {
        path.reset()
        val edgeWidth = DisplayUtil.convertDpToPixel(18f)
        var curX = graphLeft + edgeWidth
        // Points are spaced by the graph width divided by the count, starting 18dp in; e.g. 300px
        // wide with 4 points gives x offsets of 0, 75, 150 and 225 px after the 18dp start.
        val xStep = getGraphMeasureWidth() / termList.size // 데이터 간 x 간격

        var firstPoint = true

        termList.forEach { data ->
            val y = valueToY(data.chckVlNmbr)
            when(firstPoint) {
                true -> {
                    path.moveTo(curX, y)
                    firstPoint = false
                }
                else -> {
                    path.lineTo(curX, y)
                }
            }
            curX += xStep
        }

        // 라인 (수치 값) 그림
        canvas.drawPath(path, linePaint)
    }

    /**
     * # Point 와 날짜 표시
     */
    private fun drawPointsAndLabels(canvas: Canvas) {
        val edgeWidth = DisplayUtil.convertDpToPixel(18f) // 양 끝에 18dp 씩
        var curX = graphLeft + edgeWidth
        val xStep = getGraphMeasureWidth() / (termList.size) // 데이터 간 x 간격

        termList.forEachIndexed { index, data ->
            if((index == 0) || (index == termList.size -1)) {
                textPaint.textAlign = Paint.Align.CENTER
                // The "yyyyMMdd" date is reformatted with dots and split, so the year goes on the
                // upper line and month.day on the lower line, both inside the 65dp bottom margin.
                val replaceTimeList = DateUtil.format(data.date, "yyyyMMdd", "yyyy.MM.dd")                    //2015.01.01
                val timeParts = replaceTimeList.split("\\.".toRegex()).toTypedArray()

                if (timeParts.isNotEmpty()) {
                    val bounds = Rect()
                    // ex) 2015
                    textPaint.getTextBounds(timeParts[0], 0, timeParts[0].length, bounds)
                    canvas.drawText(timeParts[0], curX - textPaint.textSize / 2, viewHeight.toFloat() - DisplayUtil.convertDpToPixel(47f), textPaint)
                    // ex) 01.01
                    textPaint.getTextBounds("${timeParts[1]}.${timeParts[2]}", 0, timeParts[0].length, bounds)
                    canvas.drawText("${timeParts[1]}.${timeParts[2]}", curX - textPaint.textSize / 2, viewHeight.toFloat() - DisplayUtil.convertDpToPixel(30f), textPaint)
                }

                canvas.drawBitmap(dotBitmap,
                    curX - (dotBitmap.width/2),
                    valueToY(data.chckVlNmbr) - dotBitmap.height/2,
                    null)
            }
            curX += xStep

        }
    }

    /**
     * y축 그리기
     */
    private fun drawYAxis(canvas: Canvas) {
        // y 축 가이드 영역 선 그리기
        yLinePaint.color = ContextCompat.getColor(context, R.color.color_ebebeb)

        for (yValueAxis in axisYValues) {
            val y = valueToY(yValueAxis)
            drawYLabel(canvas, yValueAxis)
            // Each grid line spans only the graph area, while the baseline below spans the full
            // view width.
            canvas.drawLine(graphLeft, y, graphRight, y, yLinePaint)
        }

        yLinePaint.color = ContextCompat.getColor(context, R.color.color_ebebeb)
        canvas.drawLine(0f, graphBottom, viewWidth.toFloat(), graphBottom, yLinePaint)
    }

    /**
     * y 축 값 매핑
     */
    private fun valueToY(value: Double): Float {
        // Maps a value linearly from 0 at graphBottom to maxValue at graphTop, clamping only
        // values above maxValue; e.g. graphTop 100, graphBottom 500, maxValue 200: ratio 2, value
        // 50 gives 400-100+100 = 400, value 250 clamps to 200 and gives 100. Without data, every
        // value maps to graphBottom.
        myBodyAllData?.let { data ->
            val ratio = getGraphMeasureHeight() / data.maxValue          //    (height / maxValue)

            val term = value > data.maxValue    // value 값이 maxValue 값 보다 클 경우 ?

            val realValue = when(term) {
                true -> data.maxValue
                else -> value
            }

            val log =
                "${MyBodyAllGraphView::class.java.simpleName} :: getRatio " +
                    "==> value:$value, maxValue:${data.maxValue}, " +
                    "term:$term, " +
                    "result:$realValue"
            println(log)

            return (getGraphMeasureHeight() - realValue * ratio + graphTop).toFloat()
        } ?: run {
            return graphBottom
        }
    }



    /**
     * 페인트 컬러 설정
     */
    private fun initPaints() {
        yLinePaint = Paint().apply {
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        }

        linePaint = Paint().apply {
            isDither = true
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.color_63c2d0)
            strokeWidth = DisplayUtil.convertDpToPixel(4f).toFloat()
            isAntiAlias = true
        }

        fillPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_18df8d_alpha_5)
            style = Paint.Style.FILL_AND_STROKE
        }

        textPaint = Paint().apply {
            textSize = DisplayUtil.convertDpToPixel(11f).toFloat()
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(context, R.color.color_808080)
            isDither = true
        }

        mDashPathEffectPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
            color = ContextCompat.getColor(context, R.color.color_dddddd)
            pathEffect = DashPathEffect(floatArrayOf(10.0f, 15.0f), 0.0f)
        }

        path = Path()
        fillPath = Path()
        mDashPathEffectPath = Path()
    }

    /**
     * # value 포맷팅
     */
    private fun formatValue(value: Any): String {
        var valueFormat = value.toString()
        // A Double's string keeps a decimal point, so axis values go through the one-decimal
        // format; e.g. 72.46 becomes "72.5" and 5.0 stays "5.0".
        valueFormat = when(value.toString().contains(".")) {            // 소수값
            true -> String.format("%.1f", value.toString().toFloat())
            else -> value.toString()
        }
        return valueFormat
    }

    /**
     * # Y 축 라벨 그리기
     */
    private fun drawYLabel(canvas: Canvas, yValue: Double): Float {
        // The align is reset to RIGHT because drawPointsAndLabels switches the shared textPaint to
        // CENTER.
        textPaint.textAlign = Paint.Align.RIGHT
        var labelX = measuredWidth - DisplayUtil.convertDpToPixel(30f)
        val bounds = Rect()
        val yValueStr: String = formatValue(yValue)
        if (yValueStr.isNotEmpty()) {
            textPaint.getTextBounds(yValueStr, 0, yValueStr.length, bounds)
            // Half the text height is added so the label's baseline puts the text vertically
            // centred on its grid line.
            val labelY = valueToY(yValue) + bounds.height() / 2
            canvas.drawText(yValueStr, labelX + textPaint.textSize, labelY, textPaint)
        }
        // Returns the x just past the label plus a 5dp gap.
        return labelX + textPaint.textSize + DisplayUtil.convertDpToPixel(5f)
    }


    /**
     * 뷰 타입 그리기
     */
    override fun onDraw(canvas: Canvas) {
        // Y 축 그리기
        drawYAxis(canvas)

        // The band is skipped when fillRangeMax is 0.0. Layers are painted in order: grid first,
        // then band, line and dots, each over the last.
        myBodyAllData?.let {
            // 권장범위 그리기
            if(it.fillRangeMax != 0.0) {
                drawFill(canvas)
            }
        }


        // Line 그리기
        when(termList.isNotEmpty()) {
            true -> {
                // 수치선 그리기
                drawLine(canvas)
                //Point 와 날짜 표시
                drawPointsAndLabels(canvas)
            }
            else -> {}
        }
    }

    /**
     * 그래프 영역 계산
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes as given, whatever the measure mode, and insets the graph 16dp
        // left, 54dp right, 83dp top and 65dp bottom.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)

        graphLeft = DisplayUtil.convertDpToPixel(16f).toFloat()
        graphRight = measuredWidth.toFloat() - DisplayUtil.convertDpToPixel(54f)
        graphTop = DisplayUtil.convertDpToPixel(83f).toFloat()
        graphBottom = viewHeight.toFloat() - DisplayUtil.convertDpToPixel(65f)
        sectionHeight = (graphBottom / 3f)
    }

    /**
     * 그래프 바인딩
     */
    fun setMyBodyAllData(myBodyAllData: MyBodyAllData, listValue: List<MyBodyTermModel.RS.DataList>?) {
        this.myBodyAllData = myBodyAllData

        val yValues = myBodyAllData.axisYValue


        // Axis values replace those held from any earlier call.
        axisYValues.clear()
        axisYValues.addAll(yValues)

        // A null list keeps the previously bound term list.
        listValue?.run {
            termList = this
        }


        // Requests a redraw so onDraw picks up the new data.
        invalidate()
    }
}
