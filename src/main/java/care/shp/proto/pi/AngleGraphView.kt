/*
 * Draws a radar chart on five or six axes, chosen by setData, with three concentric grid rings, a
 * title at each vertex and up to three filled series polygons. onDraw paints the grid first, then
 * the labels, then series 0 to 2, so later series overlap earlier ones. Every shape comes from
 * buildPoints, which places each vertex on a pentagon or hexagon around centerX/centerY and scales
 * it toward the center by a per-axis ratio. The paints are shared, and setPaintColor resets them
 * before the grid and before each series, so each draw step must set its paint state before
 * drawing.
 */
package care.shp.proto.pi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import care.shp.R
import care.shp.library.util.DisplayUtil

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 오각형/육각형 방사형 그래프
 */
class AngleGraphView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    /** 데이터 */
    private val items = ArrayList<FitnessGraphView.GraphItem>()
    /** 그래프 타입 */
    private var isHexagon = false
    /** 시리즈 별 보이기 */
    private val visibility = booleanArrayOf(true, true, true)

    /**
     * A 12dp stroke with a round cap makes each drawPoint a filled dot at the vertex; its color
     * follows the series.
     */
    private val pointPaint: Paint
    private val linePaint: Paint
    /**
     * Right-aligned so that the level text drawn in drawGrid ends just left of the top vertex.
     */
    private val labelPaint: Paint
    /**
     * Series fill, recolored for each series by setPaintColor at about 30% opacity.
     */
    private val fillPaint: Paint

    /**
     * Per-vertex label offsets and alignment, indexed like the vertices from buildPoints, so the
     * pentagon list needs five entries and the hexagon list six.
     */
    private val pentagonAttributes: ArrayList<TextAttribute>
    private val hexagonAttributes: ArrayList<TextAttribute>

    /**
     * Full width and height in dp of each hexagon grid ring, outer ring first, indexed by grid
     * step; the inner rings are 2/3 and 1/3 of the outer one, which matches the ratios
     * computeRatios gives for values 2 and 3.
     */
    private val hexagonSizes = arrayListOf(
        PointF(243f, 279f),
        PointF(162f, 186f),
        PointF(81f, 93f)
    )

    /**
     * Circumradius in dp of each pentagon ring, outer ring first; 84 and 42 are 2/3 and 1/3 of
     * 126, so values 1, 2 and 3 land exactly on the rings.
     */
    private val pentagonRadii = arrayListOf(126f, 84f, 42f)

    /** 그래프 중심 Y 오프셋(px) */
    private val centerOffset = DisplayUtil.convertDpToPixel(40f).toFloat()

    private val centerX: Float
        get() = measuredWidth / 2f

    /**
     * Example: a hexagon is 280dp tall, so its center sits 140 + 40 = 180dp from the top; a
     * pentagon gives 114 + 40 = 154dp.
     */
    private val centerY: Float
        get() = mHeight / 2f + centerOffset // 세로 길이의 중앙

    private val mWidth: Float
        get() = DisplayUtil.convertDpToPixel(if (isHexagon) 242f else 240f).toFloat()

    private val mHeight: Float
        get() = DisplayUtil.convertDpToPixel(if (isHexagon) 280f else 228f).toFloat()

    /**
     * Index of the last vertex, used to wrap the final grid edge back to vertex 0.
     */
    private val pointLastIndex: Int
        get() = if (isHexagon) 5 else 4

    init {
        val util = DisplayUtil
        pointPaint = Paint().apply {
            color = context.getColor(R.color.color_4971fd)
            strokeWidth = util.convertDpToPixel(12f).toFloat()
            strokeCap = Paint.Cap.ROUND
        }

        linePaint = Paint().apply {
            color = context.getColor(R.color.color_4971fd)
            strokeWidth = util.convertDpToPixel(3f).toFloat()
            style = Paint.Style.STROKE
        }

        labelPaint = Paint().apply {
            color = context.getColor(R.color.color_808080)
            textSize = util.convertDpToPixel(13f).toFloat()
            textAlign = Paint.Align.RIGHT
        }

        fillPaint = Paint()

        // A positive y pushes a label below a bottom vertex and a negative y lifts it above a top
        // one; side labels are aligned so the text runs away from the shape.
        pentagonAttributes = arrayListOf(
            TextAttribute(0, util.convertDpToPixel(-15f), Paint.Align.CENTER),
            TextAttribute(0, util.convertDpToPixel(-20f), Paint.Align.LEFT   ),
            TextAttribute(0, util.convertDpToPixel(25f ), Paint.Align.CENTER),
            TextAttribute(0, util.convertDpToPixel(25f ), Paint.Align.CENTER),
            TextAttribute(0, util.convertDpToPixel(-10f), Paint.Align.RIGHT)
        )

        hexagonAttributes = arrayListOf(
            TextAttribute(0, util.convertDpToPixel(-15f), Paint.Align.CENTER),
            TextAttribute(0, util.convertDpToPixel(-15f), Paint.Align.LEFT),
            TextAttribute(0, util.convertDpToPixel(25f ), Paint.Align.LEFT),
            TextAttribute(0, util.convertDpToPixel(25f ), Paint.Align.CENTER),
            TextAttribute(0, util.convertDpToPixel(25f ), Paint.Align.RIGHT),
            TextAttribute(0, util.convertDpToPixel(-15f), Paint.Align.RIGHT)
        )
    }

    /**
     * Sets color, dash and stroke width on all three shared paints for one series index; an index
     * outside 0..2 selects the grid style, which is light, solid and 1dp. Series 0 uses 7-on/5-off
     * dashes, series 2 uses 2-on/2-off dashes and series 1 draws a solid line.
     */
    private fun setPaintColor(index: Int) {
        var colorCode = context.getColor(R.color.color_e6e6e6)
        var pathEffect: PathEffect? = null
        var strokeWidth = 3f
        when (index) {
            0 -> {
                colorCode = context.getColor(R.color.color_b3b3b3)
                pathEffect = DashPathEffect(floatArrayOf(7f, 5f), 2f)
            }
            1 -> {
                colorCode = context.getColor(R.color.color_fd51ad)
            }
            2 -> {
                colorCode = context.getColor(R.color.color_a1f524)
                pathEffect = DashPathEffect(floatArrayOf(2f, 2f), 3f)
            }
            else -> {
                strokeWidth = 1f
            }
        }

        pointPaint.color = colorCode
        linePaint.run {
            color = colorCode
            this.pathEffect = pathEffect
            this.strokeWidth = DisplayUtil.convertDpToPixel(strokeWidth).toFloat()
        }
        fillPaint.run {
            color = colorCode
            // 0xff * 0.3 = 76.5, which rounds to 77 of 255.
            alpha = (0xff * 0.3f).roundToInt()
        }
    }

    fun drawGrid(canvas: Canvas) {
        // 100 only has to fall into the else branch to get the grid style.
        setPaintColor(100)

        for (step in 0 until 3) {
            // Step 0 is the outer ring, drawn at 1dp; the two inner rings use 0.5dp.
            linePaint.strokeWidth = DisplayUtil.convertDpToPixel(if (step == 0) 1f else .5f).toFloat()

            // Each pass draws a spoke from the center and the ring edge to the next vertex,
            // wrapping around at the last vertex.
            for (currentPoint in 0..pointLastIndex) {
                val nextPoint = if (currentPoint == pointLastIndex) 0 else currentPoint + 1
                val current = buildPoints(step)[currentPoint]
                val next = buildPoints(step)[nextPoint]

                canvas.run {
                    drawLine(centerX, centerY, current.x, current.y, linePaint)
                    drawLine(current.x, current.y, next.x, next.y, linePaint)

                    // draw level text;
                    if (currentPoint == 0) {
                        // The label goes only at the top vertex, shifted 10dp left and down; the
                        // outer ring reads level 1 and the innermost reads level 3.
                        val px = DisplayUtil.convertDpToPixel(10f)
                        val title = "${step + 1}등급"

                        drawText(title, current.x - px, current.y + px, labelPaint)
                    }
                }
            }
        }
    }

    /**
     * @param index 시리즈 카테고리 인덱스
     */
    fun drawSeries(canvas: Canvas, index: Int) {
        // Reuses the outer ring geometry (step 0), scaled by this series' ratios.
        setPaintColor(index)

        val currentRatio = computeRatios(index)
        val points = buildPoints(0, currentRatio)
        val path = Path()

        // Draws a dot and an edge for each vertex while building the fill path; the last vertex
        // also adds a line back to the first, which closes the shape.
        for (currentPoint in 0..points.lastIndex) {
            val toPoint = if (currentPoint == points.lastIndex) 0 else currentPoint + 1
            val currentPointF = points[currentPoint]
            val nextPointF = points[toPoint]

            canvas.run {
                drawPoint(currentPointF.x, currentPointF.y, pointPaint)
                drawLine(currentPointF.x, currentPointF.y, nextPointF.x, nextPointF.y, linePaint)
            }

            if (currentPoint == 0) {
                path.moveTo(currentPointF.x, currentPointF.y)
            } else if (currentPoint == points.lastIndex) {
                path.lineTo(currentPointF.x, currentPointF.y)
                path.lineTo(nextPointF.x, nextPointF.y)
            } else {
                path.lineTo(currentPointF.x, currentPointF.y)
            }
        }

        path.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(path, fillPaint)
    }

    /**
     * 꼭짓점마다 항목 제목을 그린다
     */
    fun drawLabels(canvas: Canvas) {
        // A fresh black 14dp paint on every draw, so label styling does not depend on the series
        // paints.
        val paint = Paint().apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            textSize = DisplayUtil.convertDpToPixel(14f).toFloat()
        }

        buildPoints().forEachIndexed { i, item ->
            val attribute = getAttribute(i)
            // Vertices without a matching item get no label.
            val size = items.getOrNull(i) ?: return@forEachIndexed

            paint.textAlign = attribute.align

            // On a pentagon, the title of vertex 1 is split at "(" into two lines: for example
            // "Grip(kg)" draws "Grip" and then "(kg)" 25px lower.
            if (!isHexagon && i == 1) {
                val texts = items[i].title?.split("(")

                canvas.run {
                    drawText(texts?.get(0) ?: "", item.x + attribute.x, item.y + attribute.y, paint)
                    drawText("(" + texts?.get(1), item.x + attribute.x, item.y + attribute.y + 25, paint)
                }

            } else {
                canvas.run {
                    drawText(size.title ?: "", item.x + attribute.x, item.y + attribute.y, paint)
                }
            }
        }
    }

    /**
     * hpw and hph are half the ring's width and height, and the four side vertices sit a quarter
     * of the height above or below the center. For the outer ring, hpw = 121.5dp, hph = 139.5dp
     * and the side vertices are 69.75dp off center vertically.
     */
    fun hexagonPoints(index: Int, ratio: FloatArray): ArrayList<PointF> {
        val halfSize = hexagonSizes[index]

        val pw = DisplayUtil.convertDpToPixel(halfSize.x)
        val ph = DisplayUtil.convertDpToPixel(halfSize.y)
        val hpw = pw / 2f
        val hph = ph / 2f
        val quater = hph * 0.5f

        return arrayListOf(
            PointF(centerX, centerY - hph * ratio[0]),
            PointF(centerX + hpw * ratio[1], centerY - quater * ratio[1]),
            PointF(centerX + hpw * ratio[2], centerY + quater * ratio[2]),
            PointF(centerX, centerY + hph * ratio[3]),
            PointF(centerX - hpw * ratio[4], centerY + quater * ratio[4]),
            PointF(centerX - hpw * ratio[5], centerY - quater * ratio[5])
        )
    }

    /**
     * Vertex k lies at 72°·k clockwise from the top, with x = centerX ± sin·r and y = centerY −
     * cos·r. cos 144° is negative, so the bottom pair falls below the center, and the left pair
     * mirrors the right pair by flipping the sign of the sin term.
     */
    fun pentagonPoints(index: Int, ratio: FloatArray): ArrayList<PointF> {
        val size = DisplayUtil.convertDpToPixel(pentagonRadii[index] ).toFloat()
        // 72° and 144° in radians
        val angle72 = 1.2566371f.toDouble()
        val angle144 = 2.5132742f.toDouble()

        return arrayListOf(
            PointF(centerX, centerY - size * ratio[0]), // top
            PointF(
                centerX + sin(angle72).toFloat() * size * ratio[1],
                centerY - cos(angle72).toFloat() * size * ratio[1]
            ), // top-right;
            PointF(
                centerX + sin(angle144).toFloat() * size * ratio[2],
                centerY - cos(angle144).toFloat() * size * ratio[2]
            ), // bottom-right;
            PointF(
                centerX - sin(angle144).toFloat() * size * ratio[3],
                centerY - cos(angle144).toFloat() * size * ratio[3]
            ), // bottom-left;
            PointF(
                centerX - sin(angle72).toFloat() * size * ratio[4],
                centerY - size * cos(angle72).toFloat() * ratio[4]
            ) // top-left;
        )
    }

    /**
     * The default ratio of six 1s gives the unscaled ring; the pentagon reads only the first five.
     */
    fun buildPoints(index: Int = 0, ratio: FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 1f, 1f)) =
        if (isHexagon) hexagonPoints(index, ratio)
        else pentagonPoints(index, ratio)

    /**
     * Maps each item's selected value (0 = center average, 1 = current, 2 = previous) to a scale
     * factor r = (4 − v) / 3. For example, v = 1 gives 1 (outer ring), 2.5 gives 0.5 and 4 gives 0
     * (center). Values below 1, including the default 0, give r > 1 and are set to 0. An axis
     * without an item keeps 1 and is drawn on the outer ring.
     */
    fun computeRatios(index: Int): FloatArray {
        var result = floatArrayOf(1f, 1f, 1f, 1f, 1f, 1f)
        items.forEachIndexed { i, it ->
            val value = when (index) {
                0 -> it.centerAverage
                1 -> it.currentValue
                else -> it.prevValue
            }

            var r = ((4.0f - value) / 3.0f)
            if (r > 1.0f) r = 0.0f

            result[i] = r
        }
        return result
    }

    fun getAttribute(index: Int) =
        if (isHexagon)
            hexagonAttributes[index]
        else
            pentagonAttributes[index]

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawGrid(canvas)

        drawLabels(canvas)

        // The series index also selects the value in computeRatios and the style in setPaintColor.
        visibility.forEachIndexed { i, seriesVisible ->
            if (seriesVisible) drawSeries(canvas, i)
        }
    }

    /**
     * Copies the elements into items, so later changes to the caller's list do not show until
     * setData is called again; invalidate schedules onDraw.
     */
    fun setData(isHexagon: Boolean, data: ArrayList<FitnessGraphView.GraphItem>) {
        this.isHexagon = isHexagon

        items.clear()
        items.addAll(data)

        invalidate()
    }

    /**
     * The index must be 0..2, one slot for each of the three series.
     */
    fun setVisibility(index: Int, visible: Boolean) {
        visibility[index] = visible
        invalidate()
    }

    /**
     * x and y are pixel offsets from the vertex; x is 0 in every entry here.
     */
    data class TextAttribute(val x: Int, val y: Int, val align: Paint.Align)
}
