/*
 * Draws a heart-rate chart as a custom view. onMeasure fixes the geometry: the baseline sits at
 * 83% of the height and the plot starts at 15% of the width. onDraw then paints, in order, the
 * screen color, the zone bands, the Y labels, the time axis and the heart-rate path. Every
 * vertical position goes through valueToY, which maps 0 to the baseline and max to a 1% top
 * margin. Callers push state through the setters, but only setHeartRateGraphData redraws, so mode,
 * max, min and resting rate should be set before it or followed by invalidate.
 */
package care.shp.services.dashboard.activity.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.model.server.HRInfoModel
import kotlin.math.roundToInt

class CustomHeartRateChartView : View {

    // 페인트(개별 그래프, 텍스트)
    private lateinit var mPaintBackground : Paint
    /**
     * Shared by drawTimeAxis (1 px grey baseline) and drawHeartRateLine (2 dp red path). Each of
     * them sets width and color itself before drawing, so neither may rely on what the other left
     * behind.
     */
    private lateinit var mPaintBar : Paint
    private lateinit var mPaintText : Paint
    /**
     * Dashed stroke whose pattern starts as 10/100 in initPaints and is replaced with 100/100
     * whenever drawHeartRateLine runs.
     */
    private lateinit var mPaintLine : Paint

    // 사각형(배경)
    private lateinit var backgroundRect : Rect

    // 기타
    private lateinit var path: Path
    private lateinit var guideBitmap: Bitmap
    private var viewWidth = 0
    private var viewHeight = 0
    private lateinit var xAxisValue: MutableList<Any>
    private lateinit var timeList  : List<String>
    /**
     * Compared against the touch x in onTouchEvent as pixel positions; entries equal to 0 are
     * never selected.
     */
    private lateinit var pointList : MutableList<Number>
    /**
     * Top of the Y scale. drawYAxis raises it to the largest HRM sample, and only setMaxValue can
     * lower it again.
     */
    private var  max = 160
    /**
     * Used only for the Y labels; valueToY maps 0, not min, to the baseline.
     */
    private var  min = 50
    /**
     * Resting rate that serves as the 0% point of the zone bands in drawBackground.
     */
    private var stabilityHeartbeat : Int = 0
    /**
     * -1 means no point is selected; onTouchEvent sets it on a hit.
     */
    private var selectedIndex = -1
    private var mHRInfoDetailSecondList : List<HRInfoModel.RS.HeartRateData.ChartHeartrateList>? = null

    // 화면 모드 ("realtime", "summary")
    private var mIsSummaryView : String? = null
    /**
     * Set only by setHeartRateGraphData, so readers check isInitialized first. Each map must hold
     * an Int under "HRM", or the casts in the drawing loops throw.
     */
    private lateinit var realTimeHeartGraphList : List<Map<String, Any>>

    // Y축 기준선
    private var baselineY = 0f

    // 그래프 그리기 시작점
    private var startX = 0f

    // 생성자
    constructor(context: Context) : super(context) {
        // Every constructor runs initPaints, so every lateinit field except realTimeHeartGraphList
        // is ready before the first measure or draw.
        initPaints()
    }

    // 생성자
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initPaints()
    }

    // 생성자
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    // 배경 그래프 그리기
    fun drawBackground(canvas: Canvas) {

        // 각각 백분율로 구간을 그릴 위치값 계산
        val graphY50 = valueToY((stabilityHeartbeat + ((max - stabilityHeartbeat) * 0.5f))).toInt()
        val graphY60 = valueToY((stabilityHeartbeat + ((max - stabilityHeartbeat) * 0.6f))).toInt()
        val graphY70 = valueToY((stabilityHeartbeat + ((max - stabilityHeartbeat) * 0.7f))).toInt()
        val graphY80 = valueToY((stabilityHeartbeat + ((max - stabilityHeartbeat) * 0.8f))).toInt()
        val graphY90 = valueToY((stabilityHeartbeat + ((max - stabilityHeartbeat) * 0.9f))).toInt()

        // 그래프를 그릴 전체 배경 (전체 기본색)
        backgroundRect.set(0, 0, width, valueToY(0f).toInt())
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_f4f4f4)
        canvas.drawRect(backgroundRect, mPaintBackground)

        // 전체중 하위 50% 백그라운드 컬러
        backgroundRect.set(0, 0, width, graphY50)
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_75d180_alpha_80)
        canvas.drawRect(backgroundRect, mPaintBackground)

        // 전체중 하위 50 ~ 60% 백그라운드 컬러
        backgroundRect.set(0, 0, width, graphY60)
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_bedc5c_alpha_80)
        canvas.drawRect(backgroundRect, mPaintBackground)

        // 전체중 하위 60% ~ 70% 백그라운드 컬러
        backgroundRect.set(0, 0, width, graphY70)
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_ffce52_alpha_80)
        canvas.drawRect(backgroundRect, mPaintBackground)

        // 전체중 하위 70% ~ 80% 백그라운드 컬러
        backgroundRect.set(0, 0, width, graphY80)
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_ff9e16_alpha_80)
        canvas.drawRect(backgroundRect, mPaintBackground)

        // 전체중 하위 80% ~ 90% 백그라운드 컬러
        backgroundRect.set(0, 0, width, graphY90)
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_ff6716_alpha_80)
        canvas.drawRect(backgroundRect, mPaintBackground)
    }

    // 심박수 라인 그리기
    fun drawHeartRateLine(canvas : Canvas) {

        // 심박수 라인 스타일 설정
        mPaintBar.strokeWidth = DisplayUtil.convertDpToPixel(2f).toFloat()
        mPaintBar.color = ContextCompat.getColor(context, R.color.color_fe6565)
        mPaintLine.strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        mPaintLine.color = ContextCompat.getColor(context, R.color.color_fe6565)
        mPaintLine.pathEffect = DashPathEffect(floatArrayOf(100f, 100f), 0f)

        // realtime
        if (mIsSummaryView == "realtime") {
            path.reset()
            if (this::realTimeHeartGraphList.isInitialized && realTimeHeartGraphList.isNotEmpty()) {
                for (i in realTimeHeartGraphList.indices) {
                    // Samples spread over 79% of the width from startX. With width 1000 and 4
                    // samples, the x offsets are 197.5, 395, 592.5 and 790 after startX 150.
                    val x = (viewWidth * (0.79 / realTimeHeartGraphList.size * (i + 1))).toFloat()
                    val hrValue = realTimeHeartGraphList[i]["HRM"] as Int
                    // START point
                    if (i == 0) path.moveTo(startX, valueToY(hrValue.toFloat()))
                    path.lineTo(startX + x, valueToY(hrValue.toFloat()))
                }
                canvas.drawPath(path, mPaintBar)
            }
        }

        // summary
        if (mIsSummaryView == "summary") {
            path.reset()
            if (this::realTimeHeartGraphList.isInitialized && realTimeHeartGraphList.isNotEmpty()) {
                for (i in realTimeHeartGraphList.indices) {
                    val x = (viewWidth * (0.79 / realTimeHeartGraphList.size * (i + 1))).toFloat()
                    val hrValue = realTimeHeartGraphList[i]["HRM"] as Int
                    // START point
                    if (i == 0) path.moveTo(startX, valueToY(hrValue.toFloat()))
                    path.lineTo(startX + x, valueToY(hrValue.toFloat()))
                }
                canvas.drawPath(path, mPaintBar)
            }
        }
    }

    // X축(시간) 그리기
    fun drawTimeAxis(canvas : Canvas) {

        // 기준선
        mPaintBar.strokeWidth = 1F
        mPaintBar.color = ContextCompat.getColor(context, R.color.color_e9e9e9)
        canvas.drawLine(0f, baselineY, width.toFloat(), baselineY, mPaintBar)

        // realtime
        if (mIsSummaryView == "realtime") {
            // Labels sit at 90% of the height, below the 83% baseline.
            val textY = (viewHeight * 0.90f)  // Adjust the Y-coordinate as needed

            if (timeList.isNotEmpty()) {
                for (i in timeList.indices) {
                    // Drawn at the same startX spot on every pass, so the origin label appears
                    // once.
                    canvas.drawText("00:00", startX, textY, mPaintText)
                    var x = 0f
                    if (timeList.size < 5) {
                        // Labels share the line's 79% spacing, whatever their count.
                        x = (viewWidth * (0.79 / timeList.size * (i + 1))).toFloat()
                    } else {
                        x = (viewWidth * (0.79 / timeList.size * (i + 1))).toFloat()
                    }
                    // Label i uses the same offset as sample i in drawHeartRateLine, so labels
                    // line up under the points when both lists have the same size.
                    canvas.drawText(timeList[i], startX + x, textY, mPaintText)
                }
            }
            else {
                // With no times, only the start and end strings are drawn, at the two ends of the
                // 79% span.
                canvas.drawText(context.getString(R.string.activity_exercise_start), startX, textY, mPaintText)
                canvas.drawText(context.getString(R.string.activity_exercise_end), startX + (viewWidth * 0.79).toFloat(), textY, mPaintText)
            }
        }

        // summary
        if (mIsSummaryView == "summary") {
            val textY = (viewHeight * 0.90f)  // Adjust the Y-coordinate as needed
            if (timeList.isNotEmpty()) {
                for (i in timeList.indices) {
                    canvas.drawText("00:00", startX, textY, mPaintText)
                    var x = 0f
                    if (timeList.size < 5) {
                        x = (viewWidth * (0.79 / timeList.size * (i + 1))).toFloat()
                    } else {
                        x = (viewWidth * (0.79 / timeList.size * (i + 1))).toFloat()
                    }
                    canvas.drawText(timeList[i], startX + x, textY, mPaintText)
                }
            } else {
                canvas.drawText(context.getString(R.string.activity_exercise_start), startX, textY, mPaintText)
                canvas.drawText(context.getString(R.string.activity_exercise_end), startX + (viewWidth * 0.79).toFloat(), textY, mPaintText)
            }
        }
    }

    // Y축(심박수) 그리기
    fun drawYAxis(canvas : Canvas) {

        // Y축 심박수를 그릴 X축 위치
        val pointX = viewWidth * 0.07f

        // 데이터 중 더 큰 심박수가 있으면 최대값 갱신
        if (this::realTimeHeartGraphList.isInitialized && realTimeHeartGraphList.isNotEmpty()) {
            // This raise happens after drawBackground in onDraw, so the bands of the same pass
            // still use the earlier max; later passes use the raised one.
            for (i in realTimeHeartGraphList.indices) {
                val hrValue = realTimeHeartGraphList[i]["HRM"] as Int
                max = if (max < hrValue) hrValue else max
            }
        }

        // Labels are skipped when max is 0.
        if (max != 0) {

            // Y축 계산용 값
            val minus = min.toFloat()
            // Four labels at min plus 0 to 3 quarters of the range; max itself gets no label. For
            // min 50 and max 160, the quarter is 27.5, giving 50, 78, 105 and 133 after rounding.
            val plus = (max - min) / 4.0f

            // 큰값부터 4값 역순
            canvas.drawText((minus + (plus * 3)).roundToInt().toString(),
                pointX,
                valueToY((minus + (plus * 3)).roundToInt().toFloat()),
                mPaintText
            )
            canvas.drawText((minus + (plus * 2)).roundToInt().toString(),
                pointX,
                valueToY((minus + (plus * 2)).roundToInt().toFloat()),
                mPaintText
            )
            canvas.drawText((min + plus).roundToInt().toString(),
                pointX,
                valueToY((min + plus).roundToInt().toFloat()),
                mPaintText
            )
            canvas.drawText(min.toFloat().roundToInt().toString(),
                pointX,
                valueToY(min.toFloat().roundToInt().toFloat()),
                mPaintText
            )
        }
    }

    // Y좌표 계산
    fun valueToY(value: Float): Float {
        // Top margin of 1% of the height; values at or above max are clipped to it.
        var returnYValue = (viewHeight * 0.01f)
        if (value >= max){
            returnYValue
        }
        else if(value <= 0) {
            returnYValue = baselineY
        }
        else {
            // Linear from baseline (value 0) to top margin (value max). For height 1000 and max
            // 160, value 80 gives 830 - 820 / 160 * 80 = 420.
            returnYValue = baselineY - (baselineY - returnYValue) / max * value
        }

        return returnYValue
    }

    // 초기화(인스턴스 초기화)
    fun initPaints() {

        // 리스트 초기화
        timeList = ArrayList()
        pointList = ArrayList()
        xAxisValue = ArrayList()

        // 배경 그래프 색상
        mPaintBackground = Paint()
        mPaintBackground.isAntiAlias = true
        mPaintBackground.style = Paint.Style.FILL_AND_STROKE
        mPaintBackground.color = ContextCompat.getColor(context, R.color.color_fefdfb)

        // 심박수 그래프 라인 색상
        mPaintBar = Paint()
        mPaintBar.isAntiAlias = true
        mPaintBar.isDither = true
        mPaintBar.strokeCap = Paint.Cap.ROUND
        mPaintBar.strokeJoin = Paint.Join.ROUND
        mPaintBar.style = Paint.Style.STROKE
        // Rounds path corners with a 50 px radius, so sharp jumps between samples appear smoothed.
        mPaintBar.pathEffect = CornerPathEffect(50f)

        // 텍스트 설정
        mPaintText = Paint()
        mPaintText.isAntiAlias = true
        // Centered alignment makes each drawText x the label's middle, so Y labels center on 7% of
        // the width and time labels on their sample x.
        mPaintText.textAlign = Paint.Align.CENTER
        mPaintText.textSize = context.resources.getDimension(R.dimen.graph_one_bar_text_size)
        mPaintText.color = ContextCompat.getColor(context, R.color.color_9b9b9b)

        // 심박수 가이드 라인 색상
        mPaintLine = Paint()
        mPaintLine.style = Paint.Style.STROKE
        mPaintLine.isAntiAlias = true
        mPaintLine.strokeWidth = DisplayUtil.convertDpToPixel(1f).toFloat()
        mPaintLine.color = ContextCompat.getColor(context, R.color.color_fe6565)
        mPaintLine.pathEffect = DashPathEffect(floatArrayOf(10f, 100f), 0f)

        // 경로, 배경 사각형, 가이드 이미지
        path = Path()
        backgroundRect = Rect()
        guideBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_graph_guide)
    }

    // 화면 그려주기
    override fun onDraw(canvas : Canvas) {
        super.onDraw(canvas)

        // 화면 배경
        canvas.drawColor(ContextCompat.getColor(context, R.color.color_fcfcfc))

        // 배경 그래프
        drawBackground(canvas)

        // Y축 심박수 표기
        drawYAxis(canvas)

        // X축 시간축 표기
        drawTimeAxis(canvas)

        // 심박수 그래프 그리기
        drawHeartRateLine(canvas)
    }

    // 화면 크기 설정
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Spec sizes are used as-is regardless of the measure mode, so the view takes the full
        // size its parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)

        // Y축 기준선 설정
        baselineY = viewHeight * 0.83f

        // X축 시작점 설정
        startX = viewWidth * 0.15f
    }

    // 터치 이벤트
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x
        var i = 0
        when (action) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {}
            // On release, the first entry within 100 px either side of the touch wins. For
            // example, touch x 300 matches an entry of 250, since 150 < 300 < 350.
            MotionEvent.ACTION_UP -> while (i < pointList.size) {
                if (x < pointList[i].toFloat() + 100 && x > pointList[i].toFloat() - 100) {
                    if (pointList[i].toFloat() != 0f) {
                        selectedIndex = i
                        performClick()
                        invalidate()
                        break
                    }
                }
                i++
            }
        }
        // Always true, so the view consumes the whole gesture and keeps receiving events through
        // ACTION_UP.
        return true
    }

    // 데이타 세팅
    fun setData(chartHeartRateList : List<HRInfoModel.RS.HeartRateData.ChartHeartrateList>?) {

        // 데이터 리스트 설정
        mHRInfoDetailSecondList = chartHeartRateList

        // 데이터 값 설정
        if (mHRInfoDetailSecondList != null) {
            // Only clears xAxisValue when a non-null list arrives; it does not redraw.
            if (xAxisValue.isNotEmpty()) xAxisValue.clear()
        }
    }

    // 운동 시간 데이터
    fun setExerciseTime(timeList : List<String>) {
        this.timeList = timeList
    }

    // 실시간 심박수 그래프 차트 데이터
    fun setHeartRateGraphData(realTimeHeartGraphList : List<Map<String, Any>>) {
        // Replaces the sample list that drawHeartRateLine and drawYAxis read.
        this.realTimeHeartGraphList = realTimeHeartGraphList

        // 그래프 다시 그려주기
        invalidate()
    }

    // 화면 뷰 모드
    fun setInputMode(inputMode : String) {
        // Only "realtime" and "summary" draw the line and time labels; other values leave just the
        // bands, Y labels and baseline.
        mIsSummaryView = inputMode
    }

    // 데이터 최대값 설정
    fun setMaxValue(maxValue: Int) {
        // No redraw; the new value takes effect at the next onDraw, and drawYAxis may raise it
        // again from the samples.
        max = maxValue
    }

    // 데이터 최소값 설정
    fun setMinValue(minValue: Int) {
        min = minValue
    }

    // 데이터 안정시 심박수 설정
    fun setStabilityHeartbeat(stabilityHeartbeat: Int) {
        this.stabilityHeartbeat = stabilityHeartbeat
    }

    companion object
}
