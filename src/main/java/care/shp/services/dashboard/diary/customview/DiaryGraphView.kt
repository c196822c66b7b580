/*
 * Draws a diary graph on an image view that can be pinch-zoomed and dragged. setGraphData stores
 * the graph kind, start day, Y maximum, goal value, period code and data lists, then invalidates.
 * onMeasure fixes the size and the zero line. onDraw clamps and applies pan and zoom, draws the Y
 * grid, draws the series that diaryType selects (smoothed curves or heart-rate bars plus a goal
 * line), then the X labels. drawYAxis must run first because it sets yLabelWidth, which every
 * later x position uses, and the series draws refill dateLabels before drawXAxisLabels reads them.
 */
package care.shp.services.dashboard.diary.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.data.GraphListItem

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Every drawing happens in onDraw. Both constructors load default Y labels, create the pinch
 * detector and build the paints, so any added constructor must do the same before the first draw
 * touches the lateinit paints and paths.
 */
class DiaryGraphView : AppCompatImageView {

    companion object {
        /**
         * The top edge of the plot area in pixels (50dp), converted once; valueToY maps maxValue
         * and anything above it here, and drawYAxis puts the first label on this line.
         */
        private val graphTop = DisplayUtil.convertDpToPixel(50f).toFloat()
    }

    constructor(context: Context) : super(context) {
        strYValue = context.resources.getStringArray(R.array.diary_y_value)
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        strYValue = context.resources.getStringArray(R.array.diary_y_value)
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        initPaints()
    }

    /**
     * The Y value drawn at graphTop; valueToY scales every value by it, and setMaxValue replaces
     * this default.
     */
    private var maxValue = 2000
    /**
     * The data value where drawGoalLine draws its horizontal line, taken from pairValue.first.
     */
    private var goalLineValue: Int = 0
    /**
     * Holds the goal icon; drawGoalLine replaces it each time it decodes the drawable.
     */
    private var goalLineBitmap: Bitmap? = null
    /**
     * Line colour, fill colour and optional shader for the next series, set by setGraphColor or
     * drawHeartRate and passed by drawGraph into drawGraphLine.
     */
    private var lineColor: Int = 0
    private var fillColor: Int = 0
    private var lineShader: Shader? = null

    /**
     * The y of the zero line: viewHeight minus 22dp, computed in onMeasure, so it is 0 until the
     * first measure.
     */
    private var graphBottom = 0f

    // 그래프 데이터
    private val primaryData = ArrayList<GraphListItem>()
    /**
     * Only diaryType 0 draws this list, and setData replaces it only when a second list is passed.
     */
    private val secondaryData = ArrayList<GraphListItem>()

    /**
     * The time of the last single-pointer ACTION_UP; a new up within 300 ms of it resets the zoom.
     */
    private var lastTapTime = 0L
    /**
     * Canvas translation in screen pixels; onDraw clamps each one into [-(size * scaleFactor -
     * size), 0].
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * The last position of the tracked pointer; each ACTION_MOVE adds the difference from it to
     * the offsets.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Id of the pointer used for dragging; -1 means none, and ACTION_MOVE is ignored then.
     */
    private var activePointerId = -1
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * The zoom level, kept in [1.0, 1.5] by ScaleListener. onDraw scales by it, and onTouchEvent
     * uses 1.0 to mean "not zoomed".
     */
    var scaleFactor = 1.0f
        private set

    // Paint objects
    private lateinit var linePaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var yTextPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var graphLinePaint: Paint
    /**
     * A dashed stroke, 10 px on and 10 px off, for the vertical marker at the last non-zero point.
     */
    private lateinit var mLastDataPaint: Paint
    private lateinit var goalLinePaint: Paint

    private var viewWidth = 0
    private var viewHeight = 0

    private lateinit var linePath: Path
    private lateinit var fillPath: Path
    private lateinit var goalLinePath: Path

    /**
     * Y labels from top to bottom: index 0 sits at graphTop and each next index one fifth further
     * down; drawYAxis skips null entries.
     */
    private lateinit var strYValue: Array<String?>

    /**
     * One date string per sample, appended by drawGraph and drawHeartRate in drawing order and
     * cleared in each onDraw; in "m" mode drawXAxisLabels shows the first six.
     */
    private var dateLabels = mutableListOf<String>()

    /**
     * The widest Y label in pixels, and never less than the width of "100". drawYAxis sets it, and
     * the series, goal line and X labels all start to the right of it.
     */
    private var yLabelWidth: Float = 0f

    /**
     * The period code: "d" gives 24 hourly cells, "2w" 7 cells two days apart, "m" 6 cells named
     * from dateLabels, "w" 7 days, "y" 12 cells; any other value gives 24 cells.
     */
    private var duringType: String? = null
    /**
     * Picks which series onDraw draws and how setMaxValue formats the Y labels.
     */
    private var diaryType: Int = 0
    /**
     * Midnight of the first shown day; when it is today, hours later than now are hidden in day
     * mode.
     */
    private lateinit var dateStart: Date

    /**
     * onTouchEvent sets this to true only for a single-pointer touch while the view is not zoomed.
     */
    private var isInterceptTouchEvent: Boolean = false

    /**
     * One plotted sample: the source date string, its hour or index in time, and the value; a
     * value of -1 marks a future hour that drawGraph leaves out.
     */
    data class DiaryGraphViewData(
        var date: String = "",
        var time: Int = 0,
        var value: Int = 0
    )

    /**
     * Multiplies the zoom by each pinch step and moves the view toward the pinch focus.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor
            // For example, a zoom of 1.4 times a step of 1.2 gives 1.68, which is clamped to 1.5;
            // a pinch-out below 1.0 snaps back to 1.0.
            scaleFactor = scaleFactor.coerceAtMost(1.5f).coerceAtLeast(1.0f) // Set min/max scale factors

            DeLog.d(this@DiaryGraphView.javaClass.simpleName, "getFocus Position ==> ${detector.focusX}:${detector.focusY}")

            // The offset becomes the negated focus point, and onDraw then clamps it. On a 1000x500
            // view at scale 1.2, a focus at (200,100) gives offsets (-200,-100), which fit the
            // allowed range of [-200,0] by [-100,0].
            offsetX = -detector.focusX
            offsetY = -detector.focusY
            invalidate()

            return true
        }
    }

    /**
     * Formatting today as "yyyyMMdd" and parsing it back drops the time of day, so dateStart is
     * today's midnight until setGraphData replaces it.
     */
    private fun initPaints() {
        dateStart = DateUtil.parse(DateUtil.format(Date(), "yyyyMMdd"), "yyyyMMdd")
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            color = ContextCompat.getColor(context, R.color.color_fcfcfc)
        }

        textPaint = Paint().apply {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(context, R.color.color_9b9b9b)
            isDither = true
        }
        // Copies textPaint (right-aligned, anti-aliased, same colour) and changes only the size,
        // for the Y labels.
        yTextPaint = Paint(textPaint).apply {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.resources.displayMetrics)
        }
        linePaint = Paint().apply {
            strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.color_f3f3f3)
            style = Paint.Style.STROKE
        }

        // Kept apart from linePaint so that per-series colour and shader changes never reach the
        // grid lines that linePaint draws.
        graphLinePaint = Paint().apply {
            strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.color_f3f3f3)
            style = Paint.Style.STROKE
        }

        fillPaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.color_ff9e16_alpha_30)
            style = Paint.Style.FILL_AND_STROKE
        }

        mLastDataPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
            color = ContextCompat.getColor(context, R.color.color_dddddd)
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        }

        goalLinePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
            color = ContextCompat.getColor(context, R.color.color_5ab8c6_alpha_70)
        }

        linePath = Path()
        fillPath = Path()
        goalLinePath = Path()
        // The goal-line icon is decoded once here as well as on every drawGoalLine call.
        goalLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_diary_graph_goal_line)
    }

    /**
     * Reads data[0] without a check, so at least one inner list must be given. When only one list
     * is passed, secondaryData keeps whatever it held before.
     */
    private fun setData(data : ArrayList<ArrayList<GraphListItem>>) {
        primaryData.clear()
        primaryData.addAll(data[0])
        if (data.size > 1) {
            secondaryData.clear()
            secondaryData.addAll(data[1])
        }
    }

    /**
     * Maps a series type to a line colour and a translucent fill colour. Types 0 and 69634 share
     * one pair, and unknown types use the else pair. lineShader is cleared so drawGraphLine fills
     * with the plain colour.
     */
    private fun setGraphColor(type: Int) {
        var gradColorId = 0
        val colorId = when (type) {
            0, 69634 -> {
                gradColorId = R.color.color_ffce52_alpha_12
                R.color.color_ffce52
            }
            2 -> {
                gradColorId = R.color.color_ff9e16_alpha_8
                R.color.color_ff9e16
            }
            4 -> {
                gradColorId = R.color.color_75d180_alpha_8
                R.color.color_75d180
            }
            4096 -> {
                gradColorId = R.color.color_ff9e16_alpha_20
                R.color.color_ff9e16
            }
            4098 -> {
                gradColorId = R.color.color_2f7de1_alpha_10
                R.color.color_2f7de1
            }
            4099 -> {
                gradColorId = R.color.color_f66e6e_alpha_10
                R.color.color_ff3c01
            }
            69633 -> {
                gradColorId = R.color.color_5ab8c6_alpha_50
                R.color.color_2f7de1
            }
            69635 -> {
                gradColorId = R.color.color_9be198_alpha_10
                R.color.color_9be198
            }
            69636 -> {
                gradColorId = R.color.color_00c65e_alpha_10
                R.color.color_00c65e
            }
            else -> {
                gradColorId = R.color.color_ff9e16_alpha_8
                R.color.color_ff9e16
            }
        }
        linePaint.strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
        lineColor = ContextCompat.getColor(context, colorId)
        fillColor = ContextCompat.getColor(context, gradColorId)
        lineShader = null
    }

    /**
     * Builds five labels from the top down: index 0 is the maximum, and indices 4 to 1 are step
     * times 1 to 4. For a maximum of 2000 the step is 400 and the labels are 2000, 1600, 1200,
     * 800, 400; the zero line gets no label. diaryType must already be set, which setGraphData
     * does first.
     */
    private fun setMaxValue(maxValue: Int) {
        this.maxValue = maxValue
        strYValue = arrayOfNulls(5)

        // Integer division: a maximum of 1234 gives a step of 246, so the lower labels read 984,
        // 738, 492 and 246 while the top one reads 1234.
        val yValueStep = maxValue / 5

        when(diaryType) {
            0 -> {
                // diaryType 0 rounds each label to the nearest hundred and shows it as a decimal,
                // so 1234 becomes "1200.0".
                strYValue[0] = formatRoundedValue(maxValue)
                for (i in 1..4) {
                    strYValue[5 - i] = formatRoundedValue(yValueStep * i)
                }
            }
            4 -> {
                // diaryType 4 treats values as minutes: a maximum of 480 shows "8h", and its step
                // of 96 shows "1h 36".
                strYValue[0] = formatMinutes(maxValue)
                for (i in 1..4) {
                    strYValue[5 - i] = formatMinutes(yValueStep * i)
                }
            }
            else -> {
                // 최대값을 첫 번째 y 좌표에 설정
                strYValue[0] = maxValue.toString()
                // 나머지 값들을 일정한 간격으로 설정
                for (i in 1..4) {
                    strYValue[5 - i] = (yValueStep * i).toString()
                }
            }
        }
    }

    /**
     * Draws one smoothed series. linePath follows the points with cubic curves. fillPath starts on
     * the zero line under the first point, follows the same curves, then drops to the zero line at
     * the last drawn x, and filling closes the shape. Both paths are shared fields, so they are
     * reset first.
     */
    fun drawGraphLine(
        canvas: Canvas,
        points: MutableList<PointF>,
        graphLineColor: Int, fillColor: Int,
        shader: Shader?
    ) {
        linePath.reset()
        fillPath.reset()

        // With no points nothing is moved to, the loop does not run, and only a lineTo to the zero
        // line is added; drawGraph calls this only with a non-empty list.
        if (ArrayUtil.isNotNullAndEmpty(points)) {
            linePath.moveTo(points[0].x, points[0].y)
            fillPath.moveTo(points[0].x, graphBottom)
            fillPath.lineTo(points[0].x, points[0].y)
        }

        val size = points.size
        var lastX = 0f
        var curX = 0f
        var curY = 0f
        var post: Float
        var pre: Float

        // Catmull-Rom-like smoothing. The first control point is the previous point plus the
        // previous tangent (zero on the first segment). The second is this point minus a new
        // tangent of 0.175 times (next minus previous), where next is clamped to the last point.
        // For example, with previous (0,100), point (10,80) and next (20,90), the tangent is
        // (3.5,-1.75), so the second control point is (6.5,81.75).
        for (i in 1 until size) {
            val isToday = DateUtil.isToday(dateStart)
            val time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val point = points[i]
            val prePoint = points[i-1]
            // 첫 번째 제어점: 이전 점 + 이전 구간의 기울기
            post = curX + prePoint.x
            pre = curY + prePoint.y

            val nextPointIndex = if(i + 1 < points.size) i + 1 else i
            val nextPoint = points[nextPointIndex]

            curX = nextPoint.x - prePoint.x
            curX = curX / 2 * 0.35f
            curY = nextPoint.y - prePoint.y
            curY = curY / 2 * 0.35f

            val preX = point.x - curX
            val preY = point.y - curY

            if (duringType == "d") {
                // When dateStart is today, a segment is skipped if its position in the list is
                // greater than the current hour. The tangent has already been updated, so the next
                // drawn segment still starts from it.
                if (isToday && time < i) {
                    continue
                }
                linePath.cubicTo(post, pre, preX, preY, point.x, point.y)
                fillPath.cubicTo(post, pre, preX, preY, point.x, point.y)
                lastX = point.x
            } else {
                linePath.cubicTo(post, pre, preX, preY, point.x, point.y)
                fillPath.cubicTo(post, pre, preX, preY, point.x, point.y)
                lastX = point.x
            }
        }
        // Closes the fill down to the zero line under the last segment drawn; if none was drawn,
        // lastX stays 0.
        fillPath.lineTo(lastX, graphBottom)

        graphLinePaint.color = graphLineColor
        graphLinePaint.shader = null

        // A non-null shader decides the fill colours by itself; otherwise the plain fillColor is
        // used. The stroke shader is cleared because drawHeartRate may have left one set.
        fillPaint.shader = shader
        if (shader == null) {
            fillPaint.color = fillColor
        }

        // The fill is drawn first so the line stays on top of it.
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(linePath, graphLinePaint)
    }

    /**
     * Turns items into samples. In day mode the hour comes from the date: strings shorter than 3
     * characters are parsed as the hour, longer ones through "yyyyMMddHH". In other modes the date
     * is parsed as an int, so it must be numeric. The value field is picked by type. Future hours
     * of today get value -1 and keep time 0, so the time >= 0 check still keeps them.
     */
    fun buildDiaryData(model: List<GraphListItem>, type: Int): List<DiaryGraphViewData> {
        val time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val list = ArrayList<DiaryGraphViewData>()

        val size = model.size
        var preDiaryData: DiaryGraphViewData? = null
        for (index in 0 until size) {
            val data = model[index].graphData
            val diaryData = DiaryGraphViewData()
            var value = 0
            val date = model[index].date
            val i = if (isDayType()) {
                if (date.length < 3) {
                    date.toInt()
                } else {
                    DateUtil.getCalendarInfo(date, "yyyyMMddHH", Calendar.HOUR_OF_DAY)
                }
            } else {
                date.toInt()
            }

            if (isDayType() && DateUtil.isToday(dateStart) && time < i) {
                diaryData.value = -1
            } else {
                value = when (type) {
                    0 -> data.mbCnt
                    1 -> data.bdCnt
                    // Types 2 and 4 read shCnt in day mode and otherwise bdCnt and mbCnt.
                    2 -> if (isDayType()) data.shCnt else data.bdCnt
                    4 -> if (isDayType()) data.shCnt else data.mbCnt
                    4098 -> data.liter
                    4099 -> data.heartrateAvg
                    69633 -> data.intake
                    69634 -> data.kcal
                    69635 -> data.sleep
                    69636 -> data.deep
                    else -> data.wbCnt
                }
                diaryData.time = i

                // 일간 그래프에서 값이 없으면 이전 값 유지
                if (isDayType() && value == 0) {
                    value = preDiaryData?.value ?: 0
                }
                diaryData.value = value
                preDiaryData = diaryData
            }

            diaryData.date = date
            if (diaryData.time >= 0) {
                list.add(diaryData)
            }
        }

        return list
    }

    /**
     * Splits the width to the right of the Y labels (plus 3dp) into equal cells, one per sample.
     * Each point sits at its cell's centre x and at valueToY(value). With 900 px left for 24
     * samples, each cell is 900/24 - 1 = 36.5 px. Samples at -1 add no point, so the curve stops
     * at the last past hour. The goal line is drawn even when no point exists.
     */
    fun drawGraph(canvas: Canvas, type: Int, dataList: List<GraphListItem>) {
        val list = buildDiaryData(dataList, type)
        var startPoint  = DisplayUtil.convertDpToPixel(3f).toFloat()
        startPoint += yLabelWidth
        // This is View.top, the view's top edge in its parent's coordinates; only the y of the
        // cell rectangle uses it, not the points.
        val top: Float = top.toFloat()
        val size = list.size
        val pointList = mutableListOf<PointF>()
        val width = (viewWidth - startPoint) / size - 1
        val graphRect = RectF()

        for (i in 0 until size) {
            val data = list[i]
            // Labels are added for every sample, including future ones, and each series drawn in a
            // frame adds its own set.
            dateLabels.add(list[i].date)
            val right = startPoint + width
            val bottom: Float = viewHeight.toFloat()
            graphRect.set(startPoint, top, right, bottom)
            val dotXPos = graphRect.centerX()
            val dotYPos = valueToY(data.value.toFloat())

            if (data.value >= 0) {
                pointList.add(PointF(dotXPos, dotYPos))
            }

            startPoint = right
        }

        if (ArrayUtil.isNotNullAndEmpty(pointList)) {
            setGraphColor(type)
            drawGraphLine(canvas, pointList, lineColor, fillColor, lineShader)
            if (isDayType() && DateUtil.isToday(dateStart)) {
                drawLastDataLine(canvas, pointList)
            }
        }

        drawGoalLine(canvas, goalLineValue)
    }

    /**
     * Draws one vertical bar per sample at the cell centre: one segment from the min y to the avg
     * y and one from the avg y to the max y. Each segment has a vertical two-colour LinearGradient
     * spanning exactly its ends, clamped beyond them, and the min, max and avg icons are drawn
     * last so the avg icon sits on top. The values share the valueToY scale with the other graphs.
     */
    fun drawHeartRate(canvas: Canvas, dataList: List<GraphListItem>) {
        val size = dataList.size
        var startPoint  = DisplayUtil.convertDpToPixel(3f).toFloat()
        startPoint += yLabelWidth

        // These colour fields are set for consistency with drawGraph, but the bars are drawn
        // directly with graphLinePaint and the gradients below.
        linePaint.strokeWidth = resources.getDimension(R.dimen.margin_1_2dp)
        lineColor = ContextCompat.getColor(context, R.color.color_ff3c01)
        fillColor = ContextCompat.getColor(context, R.color.color_f66e6e_alpha_10)
        lineShader = null

        val pointListMin = mutableListOf<PointF>()
        val pointListAvg = mutableListOf<PointF>()
        val pointListMax = mutableListOf<PointF>()
        val graphRect = RectF()
        val width = (viewWidth - startPoint) / size - 1
        for (i in 0 until size) {
            val diaryGraphData = dataList[i]
            val data = diaryGraphData.graphData
            linePath.reset()
            dateLabels.add(diaryGraphData.date)
            val top: Float = top.toFloat()
            val right = startPoint + width
            var bottom: Float = viewHeight.toFloat()
            graphRect.set(startPoint, top, right, bottom)
            var dotXPos = graphRect.centerX()
            var dotYPos = valueToY(data.heartrateMin.toFloat())
            pointListMin.add(PointF(dotXPos, dotYPos))

            linePath.moveTo(dotXPos, dotYPos)
            dotYPos = valueToY(data.heartrateAvg.toFloat())
            pointListAvg.add(PointF(dotXPos, dotYPos))
            linePath.lineTo(dotXPos,dotYPos)

            var gradients = intArrayOf(
                ContextCompat.getColor(context, R.color.color_ffba00),
                ContextCompat.getColor(context, R.color.color_31c944)
            )
            lineShader = LinearGradient(
                0f, pointListAvg[i].y,
                0f, pointListMin[i].y, gradients, floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
            graphLinePaint.shader = lineShader
            canvas.drawPath(linePath, graphLinePaint)

            linePath.reset()
            linePath.moveTo(dotXPos, dotYPos)
            dotYPos = valueToY(data.heartrateMax.toFloat())
            pointListMax.add(PointF(dotXPos,dotYPos))
            linePath.lineTo(dotXPos, dotYPos)

            gradients = intArrayOf(
                ContextCompat.getColor(context, R.color.color_ff3c01),
                ContextCompat.getColor(context, R.color.color_ffba00)
            )
            lineShader = LinearGradient(
                0f, pointListMax[i].y,
                0f, pointListAvg[i].y, gradients, floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
            graphLinePaint.shader = lineShader
            canvas.drawPath(linePath, graphLinePaint)

            var bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_diary_graph_heartrate_min_dot)
            canvas.drawBitmap(bitmap, pointListMin[i].x - bitmap.width/2, pointListMin[i].y - bitmap.height/2, null)
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_diary_graph_heartrate_dot)
            canvas.drawBitmap(bitmap, pointListMax[i].x - bitmap.width/2, pointListMax[i].y - bitmap.height/2, null)
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_diary_graph_heartrate_avg_dot)
            canvas.drawBitmap(bitmap, pointListAvg[i].x - bitmap.width/2, pointListAvg[i].y - bitmap.height/2, null)

            startPoint = right
        }
    }

    /**
     * Draws the X labels just below the zero area: the text baseline is the view's bottom edge
     * (View.bottom, in parent coordinates) minus 16dp, plus the text height. Cells are spaced like
     * in drawGraph, and each branch sets its own cell count.
     */
    fun drawXAxisLabels(canvas: Canvas) {
        var startPoint  = DisplayUtil.convertDpToPixel(3f).toFloat()
        startPoint += yLabelWidth
        val height = DisplayUtil.convertDpToPixel(16f)
        val lineBottom: Float = bottom.toFloat() - height
        val dotRect = RectF()
        val outbound = Rect()

        if (duringType == "d") {
            val size = 24

            val width = (viewWidth - startPoint) / size - 1
            for (i in 0 until size) {
                val top: Float = top.toFloat()
                val right = startPoint + width
                dotRect.set(startPoint, top, right, lineBottom)
                val dotPoint = PointF(dotRect.centerX(), lineBottom)
                // Day mode labels only the cells 0, 5, 11, 17 and 23 out of 24.
                if (i == 0 || i % 6 == 5) {
                    val xValueWidth = textPaint.measureText(i.toString())
                    textPaint.getTextBounds(i.toString(), 0, i.toString().length, outbound)
                    // The text is right-aligned, so adding half the text width to the cell centre
                    // centres the label on the cell.
                    canvas.drawText(String.format(AppUtil.getLocale(),"%1d", i), dotPoint.x + xValueWidth / 2, dotPoint.y + outbound.height(), textPaint)
                }
                startPoint = right
            }
        } else if( duringType == "2w") {
            val size = 7

            val width = (viewWidth - startPoint) / size - 1
            val calendar = Calendar.getInstance().apply {
                time = dateStart
            }
            for (i in 0 until size) {
                val top: Float = top.toFloat()
                val right = startPoint + width
                dotRect.set(startPoint, top, right, lineBottom)
                val dotPoint = PointF(dotRect.centerX(), lineBottom)
                val date = calendar.get(Calendar.DATE)
                val xValueWidth = textPaint.measureText(i.toString())
                textPaint.getTextBounds(i.toString(), 0, i.toString().length, outbound)
                canvas.drawText(String.format(AppUtil.getLocale(),"%1d", date), dotPoint.x + xValueWidth / 2, dotPoint.y + outbound.height(), textPaint)

                // Each cell in "2w" mode is two days after the one before, starting at dateStart.
                calendar.add(Calendar.DATE,2)
                startPoint = right
            }
        } else if( duringType == "m") {
            val size = 6

            val width = (viewWidth - startPoint) / size - 1
            for (i in 0 until size) {
                val top: Float = top.toFloat()
                val right = startPoint + width
                dotRect.set(startPoint, top, right, lineBottom)
                val dotPoint = PointF(dotRect.centerX(), lineBottom)

                val xValueWidth = textPaint.measureText(i.toString())
                textPaint.getTextBounds(i.toString(), 0, i.toString().length, outbound)
                // Reads the first six entries of dateLabels, which the series draws earlier in
                // this onDraw must have filled.
                canvas.drawText(dateLabels[i], dotPoint.x + xValueWidth / 2, dotPoint.y + outbound.height(), textPaint)

                startPoint = right
            }
        } else if( duringType == "w") {
            drawWeekOrMonthLabels(canvas, startPoint, lineBottom, dotRect, outbound, 7)
        } else if( duringType == "y") {
            drawWeekOrMonthLabels(canvas, startPoint, lineBottom, dotRect, outbound, 12)
        } else {
            drawWeekOrMonthLabels(canvas, startPoint, lineBottom, dotRect, outbound, 24)
        }
    }

    /**
     * Lays five grid lines evenly from graphTop down, one fifth of (graphBottom - graphTop) apart,
     * with labels right-aligned just before them. With graphTop 150 and graphBottom 650 the step
     * is 100, so the labels sit at y 150 to 550 and the unlabelled zero line at 650 is drawn last.
     * yLabelWidth is updated here, before any series uses it.
     */
    fun drawYAxis(canvas: Canvas) {
        val top: Float = graphTop
        val height: Float = graphBottom - top
        val dotSize: Float = height / 5

        val y = DisplayUtil.convertDpToPixel(3f).toFloat()
        val outbound = Rect()
        yLabelWidth = yTextPaint.measureText("100")
        for(i in strYValue.indices) {
            val yValueWidth = yTextPaint.measureText(strYValue[i])
            if (yValueWidth > yLabelWidth)
                yLabelWidth = yValueWidth
        }

        for(i in strYValue.indices) {
            val value = strYValue[i] ?: continue
            val dotYPos = top + (i * dotSize)
            val dotPoint = PointF(y, dotYPos)
            yTextPaint.getTextBounds(value, 0, value.length, outbound)
            val h = outbound.height().toFloat()
            // The grid line starts 3dp past the right edge of the widest label and runs to the
            // view's width.
            canvas.drawLine(dotPoint.x + yLabelWidth + y, dotPoint.y, viewWidth.toFloat(), dotPoint.y, linePaint)
            canvas.drawRect(dotPoint.x + yLabelWidth / 2, dotPoint.y + h / 2, dotPoint.x + yLabelWidth / 2, dotPoint.y - h / 2, backgroundPaint)
            // x is the right edge of the label column because the text is right-aligned; adding
            // half the text height centres the text on the line.
            canvas.drawText(value, dotPoint.x+yLabelWidth, dotPoint.y+outbound.height()/2, yTextPaint)
        }

        canvas.drawLine(0f,graphBottom, viewWidth.toFloat(),graphBottom,linePaint)
    }

    /**
     * Rounds to the nearest hundred and returns a decimal string: 1250 gives 12.5, which
     * roundToInt makes 13, so the result is "1300.0".
     */
    fun formatRoundedValue(maxValue: Int): String {
        return ((maxValue / 100.0).roundToInt() * 100.0).toString()
    }

    /**
     * Maps 0..maxValue onto graphBottom..graphTop in a straight line and caps anything above the
     * maximum at graphTop. With graphTop 150, graphBottom 650 and a maximum of 2000, a value of
     * 500 gives 650 - 500/2000*500 = 525.
     */
    fun valueToY(value: Float): Float {
        return when {
            value > maxValue -> graphTop
            value == 0f -> graphBottom
            else -> graphBottom - (graphBottom - graphTop) / maxValue * value
        }
    }

    /**
     * Turns minutes into an hours label: 125 gives "2h 05", 120 gives "2h", and 45 gives "45".
     */
    fun formatMinutes(totalMinutes: Int): String {
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60

        return if (hours > 0) {
            if(minutes > 0) {
                String.format(AppUtil.getLocale(), "%dh %02d", hours, minutes)
            } else {
                String.format(AppUtil.getLocale(), "%dh", hours)
            }
        } else {
            totalMinutes.toString()
        }
    }

    /**
     * Resets only the zoom. On the next onDraw the allowed overflow becomes 0, so the clamp pulls
     * both offsets back to 0 as well.
     */
    fun initializer() {
        scaleFactor = 1.0f
        invalidate()
    }

    fun isDayType(): Boolean {
        return (duringType == "d")
    }

    /**
     * Fills count equal cells with day-of-month labels, starting at dateStart and moving one day
     * per cell, so 12 cells for "y" still show 12 days in a row. It formats with
     * Locale.getDefault, while the other branches use AppUtil.getLocale.
     */
    fun drawWeekOrMonthLabels(
        canvas: Canvas,
        startPoint: Float,
        bottom: Float,
        rectF: RectF,
        bounds: Rect,
        count: Int,
    ) {
        var cellLeft = startPoint
        val size = count
        val width = (viewWidth - cellLeft) / size - 1

        val calendar = Calendar.getInstance().apply {
            time = dateStart
        }
        for (i in 0 until size) {
            val top: Float = top.toFloat()
            val right = cellLeft + width
            rectF.set(cellLeft, top, right, bottom)
            val dotPoint = PointF(rectF.centerX(), bottom)
            val date = calendar.get(Calendar.DATE)
            val xValueWidth = textPaint.measureText(i.toString())
            textPaint.getTextBounds(i.toString(), 0, i.toString().length, bounds)
            canvas.drawText(
                String.format(Locale.getDefault(), "%1d", date),
                dotPoint.x + xValueWidth / 2,
                dotPoint.y + bounds.height(),
                textPaint
            )

            calendar.add(Calendar.DATE, 1)
            cellLeft = right
        }
    }

    // 목표선 그리기
    fun drawGoalLine(canvas: Canvas, goalLineValue: Int) {
        val goalIconHeightSize = DisplayUtil.convertDpToPixel(5.0f).toFloat()
        val startX = goalIconHeightSize + yLabelWidth

        goalLinePath.reset()

        BitmapFactory.decodeResource(resources, R.drawable.image_diary_graph_goal_line)?.also {
            goalLineBitmap = it
            val startY = goalLineValue.toFloat()
            goalLinePath.moveTo(startX, valueToY(startY))
            goalLinePath.lineTo(viewWidth - goalIconHeightSize, valueToY(startY))
            val bitmapPoint = PointF(viewWidth - it.width - goalIconHeightSize, valueToY(startY))
            canvas.drawPath(goalLinePath, goalLinePaint)
            canvas.drawBitmap(it, bitmapPoint.x, bitmapPoint.y - (it.height / 2), null)
        }
    }

    // 마지막 데이터 위치에 세로 점선 그리기
    fun drawLastDataLine(canvas: Canvas, pointList: MutableList<PointF>) {
        linePath.reset()
        var lastIndex = 0

        val size = pointList.size
        for (i in 0 until size) {
            val pointI = pointList[i]
            if (pointI.y < graphBottom) {
                lastIndex = i
            }
        }

        if (lastIndex > 0) {
            linePath.moveTo(pointList[lastIndex].x, graphBottom)
            linePath.lineTo(pointList[lastIndex].x, top.toFloat())

            canvas.drawPath(linePath, mLastDataPaint)
        }
    }

    /**
     * The translate comes before the scale, so the offsets are in screen pixels. On a 1000 px wide
     * view at zoom 1.5 the overflow is 500, so offsetX is held in [-500, 0].
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val overflowWidth = measuredWidth * scaleFactor - measuredWidth
        val overflowHeight = measuredHeight * scaleFactor - measuredHeight
        if (offsetX > 0.0f) {
            offsetX = 0.0f
        } else if (offsetX < -overflowWidth) {
            offsetX = -overflowWidth
        }
        if (offsetY > 0.0f) {
            offsetY = 0.0f
        } else if (offsetY < -overflowHeight) {
            offsetY = -overflowHeight
        }

        canvas.translate(offsetX, offsetY)
        canvas.scale(scaleFactor, scaleFactor)

        // Draw Y-axis
        drawYAxis(canvas)
        // Cleared after the Y axis and before the series, so that only this frame's series fill
        // the labels drawXAxisLabels reads.
        dateLabels.clear()

        // diaryType 0 draws two series from the two lists; types 1 and 4 draw several series from
        // the primary list, so later ones are drawn over earlier ones. Other types draw nothing
        // but the axes.
        when (diaryType) {
            0 -> {
                drawGraph(canvas, 69633, primaryData)
                drawGraph(canvas, 69634, secondaryData)
            }
            1 -> {
                // The third series reads type 4 when the stored preference is on and type 0
                // otherwise; the second reads type 2 or 1 depending on the wearable manager's
                // class.
                val wearableType = if (PreferencesUtil.isSamsungHealthDataEnabled(SHPApplication.context)) 4 else 0
                val watchType = if (SHPApplication.instance.mWearableManager is GalaxyWearManager) 2 else 1
                drawGraph(canvas, 0, primaryData)
                drawGraph(canvas, watchType, primaryData)
                drawGraph(canvas, wearableType, primaryData)
            }
            2 -> {
                drawGraph(canvas, 4098, primaryData)
            }
            3 -> {
                // Heart rate in day mode is a single curve of heartrateAvg; other periods draw
                // min, avg and max bars.
                if (isDayType()) {
                    drawGraph(canvas, 4099, primaryData)
                } else {
                    drawHeartRate(canvas, primaryData)
                }
            }
            4 -> {
                drawGraph(canvas, 69635, primaryData)
                drawGraph(canvas, 69636, primaryData)
            }
        }

        // Draw Date labels on X-axis
        drawXAxisLabels(canvas)
    }

    /**
     * Takes both spec sizes as they are, whatever the mode, and leaves 22dp under graphBottom for
     * the X labels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(viewWidth,viewHeight)
        graphBottom = viewHeight -  DisplayUtil.convertDpToPixel(22f).toFloat()
    }

    /**
     * The pinch detector sees every event first. A drag adds the pointer's movement to the offsets
     * only while no pinch is in progress. An up within 300 ms of the previous single-pointer up
     * resets the zoom. Lifting the tracked pointer hands tracking to another one. It always
     * returns true, so the view consumes every touch.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        isInterceptTouchEvent = (ev.pointerCount == 1 && scaleFactor == 1.0f)
        scaleDetector?.onTouchEvent(ev)

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                lastTouchY = ev.y
                activePointerId = ev.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == -1) return true
                val pointerIndex = ev.findPointerIndex(activePointerId)
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)

                if (!scaleDetector!!.isInProgress) {
                    offsetX += (x - lastTouchX)
                    offsetY += (y - lastTouchY)
                    invalidate()
                }

                lastTouchX = x
                lastTouchY = y
            }
            MotionEvent.ACTION_UP -> {
                val currentTapTime = System.currentTimeMillis()

                // The early return keeps activePointerId and does not update lastTapTime, so a
                // third quick tap is measured from the first tap.
                if (currentTapTime - lastTapTime < 300L) {
                    initializer()
                    return true
                }
                activePointerId = -1
                if (ev.pointerCount == 1) {
                    lastTapTime = currentTapTime
                }
            }
            MotionEvent.ACTION_CANCEL -> activePointerId = -1
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = (ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked pointer lifts, tracking moves to index 1 if it was index 0,
                    // and to index 0 otherwise.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = ev.getX(newPointerIndex)
                    lastTouchY = ev.getY(newPointerIndex)
                    activePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }

        return true
    }

    /**
     * Lets a caller set or clear (-1) the tracked pointer from outside the touch handler.
     */
    fun setActivePointerId(mActivePointerId: Int) {
        activePointerId = mActivePointerId
    }

    /**
     * diaryType is assigned before setMaxValue because it chooses the label format. startDate is
     * parsed as "yyyyMMdd"; pairValue.first is the goal and pairValue.second the Y maximum. The
     * new data is drawn on the next onDraw.
     */
    fun setGraphData(graphType: Int, startDate: String?, pairValue: Pair<Int, Int>, duringType: String, list: ArrayList<ArrayList<GraphListItem>>) {
        this.diaryType = graphType
        dateStart = DateUtil.parse(startDate, "yyyyMMdd")
        setMaxValue(pairValue.second)
        this.goalLineValue = pairValue.first
        this.duringType = duringType
        setData(list)
        invalidate()
    }
}
