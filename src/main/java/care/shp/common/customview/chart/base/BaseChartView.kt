/*
 * Base view for animated charts that measures itself, maps chart coordinates from an anchor point,
 * and has subclasses build the data path. Measuring and layout call updateLayout to record the
 * chart size, the anchor point and a default rowSize. Each layout pass then runs updateView, which
 * refreshes the paints and restarts a one-second ValueAnimator. The animator writes animationValue
 * and invalidates, and subclasses pass their values through applyAnimation to cap them by that
 * progress. Setting data only recomputes the layout and redraws.
 */
package care.shp.common.customview.chart.base

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import care.shp.R
import care.shp.library.util.DisplayUtil
import kotlin.math.min

abstract class BaseChartView constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), IBaseChart {
    /**
     * Smaller of the width and height, set in updateLayout.
     */
    var canvasMinimumSize = 0.0
    var chartWidth = 0f; private set
    var chartHeight = 0f; private set
    /**
     * Position in 0..1 that the animation spreads out from; at 0 values grow from the start only.
     */
    open var animationStartPositionRatio = 0f
    /**
     * Current animator, cancelled and replaced by startAnimation and cleared by updateViewDirect.
     */
    var animator: ValueAnimator? = null

    /**
     * Origin used by transformX and transformY, set from the anchor in updateLayout.
     */
    private var anchorX = 0
    private var anchorY = 0

    /**
     * The new list is stored before initCanvas runs, so the rowSize fallback in updateLayout sees
     * the new item count. Setting data redraws but does not restart the animation.
     */
    var data: List<Double> = listOf()
        set(value) {
            field = value
            initCanvas()
            invalidate()
        }

    open var anchor = ChartAnchorType.START_BOTTOM

    /**
     * Colour resource id, not a colour value; initPaints resolves it.
     */
    open var dataColor: Int = R.color.color_63c2d0

    open var backgroundDataColor: Int = R.color.color_ebebeb

    open var dataPaint: Paint = Paint()

    /**
     * Reused path, reset at the start of each drawData.
     */
    open var dataPath: Path = Path()

    open var backgroundDataPaint: Paint = Paint()

    /**
     * Animation progress. It stays at -1 until an animator runs, so values are drawn in full, and
     * updateViewDirect sets it straight to the end value.
     */
    var animationValue = -1.0

    /**
     * Width per item in pixels, taken from the layout or derived in updateLayout.
     */
    open var rowSize = 0.0

    val itemCount: Int
        get() = data.size

    val itemIndices: IntRange
        get() = data.indices

    /**
     * Styled attributes are read by position in the BaseChartView styleable: 0 is the anchor, 1
     * the start ratio, 2 the data colour and 3 the row size. Any attribute that is absent keeps
     * its default.
     */
    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.BaseChartView, 0,
                0
            )

            if (typedArray.hasValue(0)) {
                anchor = ChartAnchorType.fromId(
                    typedArray.getInt(
                        0,
                        ChartAnchorType.START_BOTTOM.id
                    )
                )
            }

            if (typedArray.hasValue(2)) {
                dataColor = typedArray.getResourceId(
                    2,
                    dataColor
                )
            }

            if (typedArray.hasValue(1)) {
                animationStartPositionRatio = typedArray.getFloat(
                    1,
                    animationStartPositionRatio
                )
            }

            if (typedArray.hasValue(3)) {
                // The dimension is rounded to whole pixels before being stored as a Double.
                rowSize = typedArray.getDimensionPixelSize(
                    3,
                    rowSize.toInt()
                ).toDouble()
            }

            typedArray.recycle()
        }
    }

    /**
     * Reads the layout's anchor and animation start ratio again, for a subclass whose own defaults
     * for them are set after this class's init has read the layout.
     */
    protected fun readLayoutAnchor(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseChartView, 0, 0)
        // Unlike init, the current value is the fallback here, so an absent attribute keeps the
        // subclass default.
        anchor = ChartAnchorType.fromId(typedArray.getInt(R.styleable.BaseChartView_chart_anchor, anchor.id))
        animationStartPositionRatio = typedArray.getFloat(R.styleable.BaseChartView_chart_animation_start_ratio, animationStartPositionRatio)
        typedArray.recycle()
    }

    /**
     * Subclasses add the data shape to the given, already reset path and return the path to draw.
     */
    abstract fun createDataPath(dataPath: Path, dataList: List<Number>): Path

    open fun transformX(x: Float): Float {
        return when (anchor) {
            // End anchors mirror x so the chart grows leftward from the right edge; e.g. width 300
            // and x 40 give 260.
            ChartAnchorType.END_TOP, ChartAnchorType.END_CENTER, ChartAnchorType.END_BOTTOM -> {
                anchorX - x
            }

            else -> anchorX + x
        }
    }

    open fun transformY(y: Float): Float {
        return when (anchor) {
            // Bottom anchors flip y so the chart grows upward; e.g. height 200 and y 50 give 150.
            ChartAnchorType.START_BOTTOM, ChartAnchorType.CENTER_BOTTOM, ChartAnchorType.END_BOTTOM -> {
                anchorY - y
            }

            else -> anchorY + y
        }
    }

    /**
     * Hook drawn after the data path with the same paint; it does nothing by default.
     */
    open fun drawOverlay(canvas: Canvas, dataList: List<Number>, paint: Paint) {}

    override fun drawData(canvas: Canvas) {
        if (data.isEmpty()) {
            return
        }

        // Clears the shape from the previous frame before the subclass rebuilds it.
        dataPath.reset()

        val path = createDataPath(dataPath, data)

        canvas.drawPath(path, dataPaint)

        drawOverlay(canvas, data, dataPaint)

        dataPath.close()
    }

    // Limits the value by the current animation progress; -1 means no animation is running
    open fun applyAnimation(percent: Double): Double {
        // With no animation running, the value is returned unchanged.
        return if (animationValue == -1.0) {
                percent
            } else if (animationStartPositionRatio == 0f) {
                // Growing from the start, each value is capped at the progress; e.g. at progress
                // 0.4 a value of 0.7 shows as 0.4.
                if (percent >= animationValue) {
                    animationValue

                } else {
                    percent
                }
            } else {
                // Otherwise values spread both ways from the ratio; e.g. with ratio 0.5 and
                // progress 0.2, 0.1 shows as 0.3, 0.9 as 0.7, and 0.6 is unchanged.
                if (percent < animationStartPositionRatio) {
                    if (percent > animationStartPositionRatio - animationValue) {
                        percent
                    } else {
                        animationStartPositionRatio - animationValue
                    }
                } else {
                    if (percent < animationStartPositionRatio + animationValue) {
                        percent
                    } else {
                        animationStartPositionRatio + animationValue
                    }
                }
            }
    }

    /**
     * Uses the last measured size, which is zero before the first measure.
     */
    override fun initCanvas() {
        updateLayout(
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
        )
    }

    override fun initPaints() {
        dataPaint.style = Paint.Style.FILL
        // getColor expects a resource id, which is why the colour fields hold ids.
        dataPaint.color = context.getColor(dataColor)
        dataPaint.strokeCap = Paint.Cap.ROUND

        backgroundDataPaint.style = Paint.Style.FILL
        backgroundDataPaint.color = context.getColor(backgroundDataColor)
        backgroundDataPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        drawData(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Every layout pass refreshes the view and restarts the animation through updateView.
        updateView()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize: Int = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(widthMeasureSpec)
            }

            // AT_MOST ignores the given limit and uses a fixed 72dp.
            MeasureSpec.AT_MOST -> {
                DisplayUtil.convertDpToPixel(72f)
            }

            else -> {
                // For UNSPECIFIED, whose mode bits are zero, the raw spec equals its size.
                widthMeasureSpec
            }
        }

        val heightSize: Int = when (heightMode) {
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(heightMeasureSpec)
            }

            MeasureSpec.AT_MOST -> {
                DisplayUtil.convertDpToPixel(72f)
            }

            else -> {
                // An unspecified height falls back to the width, making the view square.
                widthSize
            }
        }
        setMeasuredDimension(widthSize, heightSize)
        // Paints and layout are refreshed on every measure, so they are ready before onDraw.
        initPaints()
        updateLayout(
            widthSize.toFloat(),
            heightSize.toFloat(),
        )
    }

    open fun updateLayout(width: Float, height: Float) {
        canvasMinimumSize = min(width, height).toDouble()
        chartWidth = width
        chartHeight = height

        // Anchor coordinates are truncated to whole pixels; e.g. CENTER on 301x201 gives 150, 100.
        when (anchor) {
            ChartAnchorType.START_TOP -> {
                anchorX = 0
                anchorY = 0
            }

            ChartAnchorType.START_CENTER -> {
                anchorX = 0
                anchorY = (height / 2).toInt()
            }

            ChartAnchorType.START_BOTTOM -> {
                anchorX = 0
                anchorY = height.toInt()
            }

            ChartAnchorType.CENTER_TOP -> {
                anchorX = (width / 2).toInt()
                anchorY = 0
            }

            ChartAnchorType.CENTER -> {
                anchorX = (width / 2).toInt()
                anchorY = (height / 2).toInt()
            }

            ChartAnchorType.CENTER_BOTTOM -> {
                anchorX = (width / 2).toInt()
                anchorY = height.toInt()
            }

            ChartAnchorType.END_TOP -> {
                anchorX = width.toInt()
                anchorY = 0
            }

            ChartAnchorType.END_CENTER -> {
                anchorX = width.toInt()
                anchorY = (height / 2).toInt()
            }

            ChartAnchorType.END_BOTTOM -> {
                anchorX = width.toInt()
                anchorY = height.toInt()
            }

            else -> {}
        }
        // A positive rowSize is kept, so once derived it does not follow later width or data
        // changes; e.g. 300px and 5 items give 60. With no items rowSize is left as it is.
        rowSize = if (rowSize > 0 || data.isEmpty()) {
            rowSize
        } else {
            chartWidth.toDouble() / data.size
        }
    }

    override fun startAnimation() {
        // The old animator's listeners are removed before cancelling so it stops writing
        // animationValue.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
        // Empty data starts no animation, and animationValue keeps its last value.
        if (data.isNotEmpty()) {
            // Animates up to the larger distance from the ratio so both sides reach their ends;
            // e.g. ratio 0.3 ends at 0.7, covering 0 to 1.
            val animator = ValueAnimator.ofFloat(
                0f,
                if (animationStartPositionRatio > 0.5) {
                    animationStartPositionRatio
                } else {
                    1f - animationStartPositionRatio
                }
            ).apply {
                duration = 1000
                // A null animated value is treated as 0.0 progress.
                addUpdateListener { animation ->
                    this@BaseChartView.animationValue = (animation.animatedValue as Float?)?.toDouble() ?: 0.0
                    this@BaseChartView.invalidate()
                }
            }
            this.animator = animator
            animator.start()
        }
    }

    /**
     * Size comes first, then the paints, then the animation that draws with them.
     */
    override fun updateView() {
        initCanvas()
        initPaints()
        startAnimation()
    }

    /**
     * Shows the finished state at once: it stops any animator and sets the progress to the end
     * value, but does not call invalidate itself.
     */
    open fun updateViewDirect() {
        initCanvas()
        initPaints()

        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null

        animationValue = if (animationStartPositionRatio > 0.5) {
            animationStartPositionRatio
        } else {
            1f - animationStartPositionRatio
        }.toDouble()
    }
}
