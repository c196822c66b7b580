/*
 * Draws a pie chart, optionally turned into a donut by an inner circle. draw paints a full
 * background disc, then the base drawing, then optional labels, then the inner circle on top.
 * initCanvas sizes the pie oval and the inner circle square from canvasMinimumSize. drawStacked
 * sweeps slices clockwise from 12 o'clock, treating each value as a fraction of a full turn. Slice
 * paints are created lazily per index and cached. Colors for the slices, background, inner circle
 * and labels are held as color resource ids and resolved when paints are set up.
 */
package care.shp.common.customview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.common.customview.chart.base.BaseStackedChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.base.IBaseChart
import care.shp.library.util.DisplayUtil
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class CircleChartView(context: Context, attrs: AttributeSet? = null) : BaseStackedChartView(context, attrs), IBaseChart {
    /** 원 파이 그래프 반지름 */
    var radiusRatio: Float = 0.8f

    /** 파이 그래프 그리기를 위한 oval 영역 */
    private var area = RectF()

    /** 가운데 배치될 원 */
    private var innerCircleRect: RectF = RectF()

    /** 가운데 배치될 원의 크기 */
    var innerCircleRadius: Float = 0f

    /** 가운데 배치될 원색상 */
    var innerCircleColor: Int = R.color.color_63c2d0

    /** 배경 색상 */
    var bgColor: Int = R.color.color_f5f5f5

    /** 문서 조각에 붙일 텍스트 */
    var labelList: List<String> = listOf()

    /** 텍스트 크기 */
    var labelTextSize: Float = DisplayUtil.convertDpToPixel(16f).toFloat()

    /** 텍스트 색상 */
    var labelColor: Int = R.color.color_ffffff

    /** 그래프 조각의 색상 */
    private val piecePaints: ArrayList<Paint> = ArrayList()

    /** 배경 Paint */
    private var bgPaint: Paint = Paint()

    /** 가운데 배치될 원의 색상을 그리기를 위한 Paint */
    private val innerCirclePaint: Paint = Paint()

    /** 문서 조각에 텍스트를 붙이기 위한 Paint */
    private var labelPaint: TextPaint = TextPaint()

    /** 텍스트 표출 여부 */
    var isLabelVisible: Boolean = false

    /**
     * Half of canvasMinimumSize scaled by radiusRatio, and used only to place labels; the pie oval
     * itself ignores radiusRatio.
     */
    private var outlineRadius = 0f

    init {
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleChartView, 0, 0)
            if (typedArray.hasValue(R.styleable.CircleChartView_radius_ratio)) {
                radiusRatio = typedArray.getFloat(R.styleable.CircleChartView_radius_ratio, radiusRatio)
            }
            if (typedArray.hasValue(R.styleable.CircleChartView_inner_circle_size)) {
                innerCircleRadius = typedArray.getFloat(R.styleable.CircleChartView_inner_circle_size, innerCircleRadius)
            }
            if (typedArray.hasValue(R.styleable.CircleChartView_inner_circle_color)) {
                // Stored as a resource id, not an ARGB value, and resolved in initPaints.
                innerCircleColor = typedArray.getResourceId(R.styleable.CircleChartView_inner_circle_color, innerCircleColor)
            }
            if (typedArray.hasValue(R.styleable.CircleChartView_label_visible)) {
                isLabelVisible = typedArray.getBoolean(R.styleable.CircleChartView_label_visible, isLabelVisible)
            }
            if (typedArray.hasValue(R.styleable.CircleChartView_label_text_size)) {
                labelTextSize = typedArray.getDimension(R.styleable.CircleChartView_label_text_size, labelTextSize)
            }
            if (typedArray.hasValue(R.styleable.CircleChartView_label_color)) {
                labelColor = typedArray.getResourceId(R.styleable.CircleChartView_label_color, labelColor)
            }
            typedArray.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        // Drawn first so the slices cover it; with all-zero data only this disc shows.
        canvas.drawArc(area, 0f, 360f, true, bgPaint)

        super.draw(canvas)

        if (isLabelVisible) drawLabels(canvas, data)

        // Drawn last, so it covers the slice centers and any label falling inside it.
        if (innerCircleRadius > 0f) {
            canvas.drawArc(innerCircleRect, -90f, 360f, true, innerCirclePaint)
        }
    }

    override fun initCanvas() {
        super.initCanvas()
        val l = canvasMinimumSize.toFloat()
        outlineRadius = l * radiusRatio / 2
        area.set(transformX(0f), transformY(0f), transformX(l), transformY(l))

        // innerCircleRadius is a fraction of the side length: l 400 and 0.5 give length 100 and a
        // 100..300 square, a circle 200 wide, centered.
        val length = (l - innerCircleRadius * l) / 2
        val left = transformX(length)
        val top = transformY(length)
        // right is computed before transforming, the same way as left and top.
        val right = l - length
        innerCircleRect.set(left, top, transformX(right), transformY(right))
    }

    override fun initPaints() {
        super.initPaints()
        bgPaint.apply {
            this.style = Paint.Style.FILL
            this.color = ContextCompat.getColor(context, bgColor)
        }
        innerCirclePaint.apply {
            this.style = Paint.Style.FILL
            this.color = ContextCompat.getColor(context, innerCircleColor)
        }
        labelPaint.apply {
            this.style = Paint.Style.FILL
            this.color = ContextCompat.getColor(context, labelColor)
            this.textSize = labelTextSize
            this.typeface = Typeface.create("pretendard_regular", Typeface.BOLD)
        }
    }

    override fun drawStacked(canvas: Canvas, dataList: List<Double>) {
        val sum = dataList.map { it.toDouble() }.sum()
        // The sum is only a guard: when it is zero, nothing is drawn. Slices use the raw values as
        // fractions and do not divide by this sum.
        if (sum == 0.0) return

        // Android angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock.
        var drawStartAngle = -90f

        dataList.forEachIndexed { index, it ->
            val calculatedSize = abs(applyAnimation(it.toDouble())).toFloat() * 360f

            // The sweep is the absolute animated value times 360, so 0.25 draws 90 degrees from
            // -90 to 0, and negative values still sweep forward.
            canvas.drawArc(area, drawStartAngle, calculatedSize, true, getPiecePaint(index))

            drawStartAngle += calculatedSize
        }
    }

    /**
     * @param dataList 원 파이 그래프에 그래프 조각의 데이터 리스트. 각 조각은 전체 수치에 대한 비율을 가진다.
     */
    private fun drawLabels(canvas: Canvas, dataList: List<Number>) {
        // 텍스트 Draw 위치
        val labelRadius = (area.right - innerCircleRect.right) / 2 + (innerCircleRadius * outlineRadius) + DisplayUtil.convertDpToPixel(5f)

        // Labels use the unanimated values, so they sit at the final slice midpoints while the
        // slices animate.
        var drawStartAngle = -90f

        dataList.forEachIndexed { index, it ->
            val data = it.toDouble()
            // Zero values are skipped without moving the angle, which matches their zero-width
            // slice.
            if (0.0 != data) {
                val calculatedSize = data.toFloat() * 360f
                // This return exits drawLabels itself, so labeling stops at the first slice with
                // no matching label.
                val label = labelList.getOrNull(index) ?: return
                val labelWidth = ChartUtils.getTextWidth(label, labelPaint)
                // Converts the slice's middle angle from degrees to radians for cos and sin.
                val midAngle = (drawStartAngle + (calculatedSize / 2.0)) * (Math.PI / 180)

                // 원의 중심을 기준으로 반지름 크기의 원 위의 점이 텍스트 중심에 오도록 한다.
                val centerX = cos(midAngle).toFloat() * labelRadius + (chartWidth / 2f)
                val centerY = sin(midAngle).toFloat() * labelRadius + (chartHeight / 2f)

                val textRect = RectF().apply {
                    this.left   = centerX - (labelWidth / 2)
                    this.top    = centerY - (labelTextSize / 2)
                    this.right  = centerX + (labelWidth / 2)
                    this.bottom = centerY + (labelTextSize / 2)
                }
                // Passes textRect.bottom as the baseline, which puts the text roughly centered on
                // the computed point.
                canvas.drawText(label, textRect.left, textRect.bottom, labelPaint)

                drawStartAngle += calculatedSize
            }
        }
    }

    /**
     * The index wraps around: with three colors, index 4 uses color 1.
     */
    fun getPieceColor(index: Int) = run {
        if (index >= pieceColorList.size) {
            pieceColorList[index % pieceColorList.size]
        } else {
            pieceColorList[index]
        }
    }.toInt()

    /**
     * Paints are cached in index order; a missing index appends a new paint built from that
     * index's color.
     */
    fun getPiecePaint(index: Int): Paint {
        if (index in 0..<piecePaints.size) {
            return piecePaints[index]
        } else {
            Paint().apply {
                this.color = context.getColor(getPieceColor(index))
                this.style = Paint.Style.FILL
                this.typeface = Typeface.create("pretendard_regular", Typeface.BOLD)
            }.also {
                piecePaints.add(it)
            }
        }
        // Returns the paint just appended. Cache positions match indices only when they are
        // requested in ascending order without gaps, as drawStacked does.
        return piecePaints.last()
    }
}
