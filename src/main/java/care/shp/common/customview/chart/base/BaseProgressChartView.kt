/*
 * Base for progress charts drawn as a background track, a data stroke and an optional label, with
 * subclasses supplying the three abstract draw methods. Styling and the starting value come from
 * XML attributes in init, while progress is clamped in its setter and shown at once without
 * animation. updateLayout, run from initCanvas with the measured size, turns the anchor into pixel
 * coordinates and pins maxProgress to 1 for percentage charts. startAnimation drives
 * animationValue from 0 up to the progress, and subclasses cap what they draw through getDataValue
 * or limitToAnimation. onDraw paints background, then data, then the label.
 */
package care.shp.common.customview.chart.base

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import care.shp.R
import care.shp.common.customview.chart.progress.ProgressChartDataType
import care.shp.library.util.DisplayUtil

abstract class BaseProgressChartView(context: Context, attribute: AttributeSet? = null) :
    BaseChartView(context, attribute), IBaseChart {
    var progress = minProgress
        set(value) {
            // Zero and negatives become 0; any other value is raised to a floor of 0.05 for
            // percentage charts, or 5% of maxProgress otherwise, so a small non-zero progress
            // stays visible. With maxProgress 100, setting 2 stores 5; a percentage chart given
            // 0.01 stores 0.05.
            val progress = if (value <= minProgress) {
                minProgress
            } else if (dataType == ProgressChartDataType.PERCENTAGE) {
                0.05f.coerceAtLeast(value)
            } else {
                0.05f.times(maxProgress).coerceAtLeast(value)
            }
            field = progress
            // Setting progress cancels any running animation and redraws at the new value straight
            // away; call startAnimation afterwards to animate instead.
            updateViewDirect()
        }
    private val drawingProgress: Float
        get() = progress.coerceAtLeast(minProgress)
    val minProgress: Float
        get() = 0f

    private var anchorX = 0
    private var anchorY = 0
    override var anchor = ChartAnchorType.CENTER
    var bgColor = R.color.color_f5f5f5
    var labelColor = R.color.color_4a4a4a
    var dataType = ProgressChartDataType.PERCENTAGE
    var maxProgress = 100f
    var bgPaint = Paint()
    override var dataPaint = Paint()
    private var labelPaint = TextPaint()
    var dataStrokeSize = 0f
    var isShowingLabel = false

    init {
        val typedArray = context.obtainStyledAttributes(
            attribute,
            R.styleable.BaseProgressChartView,
            0, 0
        )

        // attribute indices within R.styleable.BaseProgressChartView; the data (progress) colour
        // is index 7, as index 2 is the data type
        if (typedArray.hasValue(7)) {
            dataColor = typedArray.getResourceId(7, dataColor)
        }

        if (typedArray.hasValue(0)) {
            bgColor = typedArray.getResourceId(0, bgColor)
        }

        if (typedArray.hasValue(4)) {
            labelColor = typedArray.getResourceId(4, labelColor)
        }

        if (typedArray.hasValue(1)) {
            dataStrokeSize = typedArray.getDimensionPixelSize(
                1, dataStrokeSize.toInt()
            ).toFloat()
        }

        if (typedArray.hasValue(3)) {
            isShowingLabel = typedArray.getBoolean(
                3, isShowingLabel
            )
        }

        if (typedArray.hasValue(2)) {
            this.dataType = ProgressChartDataType.fromId(
                typedArray.getInt(
                    2,
                    dataType.id
                )
            )
        }

        // dataType is read before progress, so the setter's floor follows the XML type, while
        // maxProgress is read after it, so a non-percentage floor set from XML uses the default
        // maxProgress of 100.
        if (typedArray.hasValue(6)) {
            this.progress = typedArray.getFloat(
                6,
                this.progress
            )
        }

        if (typedArray.hasValue(5)) {
            this.maxProgress = typedArray.getFloat(
                5,
                this.maxProgress
            )
        }
        typedArray.recycle()
        readLayoutAnchor(attribute)
        // Any click on the view calls updateView.
        setOnClickListener { updateView() }
    }

    override fun drawData(canvas: Canvas) {
        drawData(canvas, drawingProgress, dataPaint)
    }

    abstract fun drawBG(canvas: Canvas, paint: Paint)

    abstract fun drawData(canvas: Canvas, progress: Float, paint: Paint)

    abstract fun drawLabel(canvas: Canvas, paint: TextPaint)

    override fun updateLayout(width: Float, height: Float) {
        super.updateLayout(width, height)

        // Coordinates are truncated to whole pixels, so a width of 301 gives a CENTER anchorX of
        // 150; an anchor not listed leaves the previous values.
        when (anchor) {
            ChartAnchorType.START_TOP ->{
                anchorX = 0
                anchorY = 0
            }
            ChartAnchorType.START_CENTER ->{
                anchorX = 0
                anchorY = (height / 2).toInt()
            }
            ChartAnchorType.START_BOTTOM ->{
                anchorX = 0
                anchorY = height.toInt()
            }
            ChartAnchorType.CENTER_TOP ->{
                anchorX = (width / 2).toInt()
                anchorY = 0
            }
            ChartAnchorType.CENTER ->{
                anchorX = (width / 2).toInt()
                anchorY = (height / 2).toInt()
            }
            ChartAnchorType.CENTER_BOTTOM ->{
                anchorX = (width / 2).toInt()
                anchorY = height.toInt()
            }
            ChartAnchorType.END_TOP ->{
                anchorX = width.toInt()
                anchorY = 0
            }
            ChartAnchorType.END_CENTER ->{
                anchorX = width.toInt()
                anchorY = (height / 2).toInt()
            }
            ChartAnchorType.END_BOTTOM ->{
                anchorX = width.toInt()
                anchorY = height.toInt()
            }
            else -> Unit
        }

        // Percentage charts treat progress as a fraction of 1, overriding any maxProgress from XML
        // each time the layout is updated.
        if (dataType == ProgressChartDataType.PERCENTAGE) {
            maxProgress = 1f
        }
    }

    fun drawBackground(canvas: Canvas) {
        drawBG(canvas, bgPaint)
    }

    fun drawLabels(canvas: Canvas) {
        drawLabel(canvas, labelPaint)
    }

    /**
     * During startAnimation a value is drawn no larger than the animator has reached so far.
     */
    fun limitToAnimation(value: Float): Float {
        return minOf(value, animationValue.toFloat())
    }

    /**
     * The progress to draw now: before any animation the value itself, while animating no more
     * than the animator has reached.
     */
    fun getDataValue(progress: Float): Float = if (animationValue < 0) progress else limitToAnimation(progress)

    override fun initCanvas() {
        super.initCanvas()
        // Uses measuredWidth and measuredHeight, which are 0 until the view has been measured.
        updateLayout(measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    override fun initPaints() {
        super.initPaints()

        // Background stroke base in dp. The data stroke is narrower by twice dataStrokeSize, which
        // is read in px and taken here in dp, so 2dp gives 10 - 4 = 6 before dp conversion.
        val strokeWidth = 10f

        bgPaint.apply {
            style = Paint.Style.STROKE
            isDither = true

            this.strokeWidth = DisplayUtil.convertDpToPixel(strokeWidth).toFloat()
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // The corner radius takes the dp figure as a pixel value, unlike the stroke width,
            // which is converted.
            pathEffect = CornerPathEffect(strokeWidth)
            isAntiAlias = true
            color = context.getColor(bgColor)
        }

        // Dividing by density brings the pixel dataStrokeSize to dp before subtracting; at density
        // 3, 6px is 2dp.
        val stroke = strokeWidth - dataStrokeSize / resources.displayMetrics.density * 2

        dataPaint.apply {
            style = Paint.Style.STROKE
            isDither = true
            this.strokeWidth = DisplayUtil.convertDpToPixel(stroke).toFloat()
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            pathEffect = CornerPathEffect(stroke)
            isAntiAlias = true
            color = context.getColor(dataColor)
        }

        labelPaint.apply {
            style = Paint.Style.FILL
            color = context.getColor(labelColor)
            textSize = DisplayUtil.convertDpToPixel(24f).toFloat()
            typeface = Typeface.create("pretendard_regular", Typeface.BOLD)
        }
    }

    /**
     * super.onDraw runs last, so anything the parent draws lands on top of these layers.
     */
    override fun onDraw(canvas: Canvas) {
        drawBackground(canvas)

        drawData(canvas)

        if (isShowingLabel) {
            drawLabels(canvas)
        }

        super.onDraw(canvas)
    }

    /**
     * The previous animator is stopped and its listeners removed first, so an older animation
     * cannot keep writing animationValue. The new one runs linearly from 0 to the current progress
     * over 500 ms, redrawing each frame.
     */
    override fun startAnimation() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
        animator = ValueAnimator.ofFloat(minProgress, drawingProgress)
        animator?.duration = 500
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener {
            animationValue = (it.animatedValue as Float).toDouble()
            invalidate()
        }
        animator?.start()
    }

    /**
     * Sets animationValue straight to progress, so getDataValue and limitToAnimation no longer cut
     * the drawing short.
     */
    override fun updateViewDirect() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
        animationValue = progress.toDouble()
        invalidate()
    }
}
