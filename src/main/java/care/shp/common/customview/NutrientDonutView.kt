/*
 * Draws an animated three-part donut of carbohydrate, protein and fat wedges on a background disc,
 * hollowed into a ring by a center circle. setNutrientValue stores three fractions, turns them
 * into cumulative end angles and starts three parallel animators that grow carbohydrateSweep,
 * proteinSweep and fatSweep from zero. Every wedge starts at 12 o'clock, and onDraw paints the
 * largest cumulative sweep first so that each smaller one overlays it and leaves each nutrient a
 * visible band. Only the fat animator invalidates, so it drives the redraws for all three.
 * Clicking the view replays the animation with the stored fractions.
 */
package care.shp.common.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator

import care.shp.R
import care.shp.library.util.DisplayUtil

class NutrientDonutView : View {

    private lateinit var backgroundPaint: Paint
    private lateinit var donutCenterPaint: Paint
    private lateinit var carbohydratePaint: Paint
    private lateinit var proteinPaint: Paint
    private lateinit var fatPaint: Paint

    /**
     * Multiplier on the measured width for the donut's horizontal extent; at 1 the donut is
     * centered across the whole width.
     */
    private val donutWidthRatio: Float = 1f
    /**
     * Center circle radius as a fraction of the outer radius; for example, an outer radius of 100
     * gives a 60 px hole and a 40 px ring.
     */
    private val innerRadiusRatio: Float = 0.6f

    /**
     * Default fractions that sum to 1; reDrawView replays with these until setNutrientValue
     * replaces them.
     */
    private var carbohydratePercent: Float = 0.59f
    private var proteinPercent: Float = 0.21f
    private var fatPercent: Float = 0.20f

    /**
     * Current animated sweeps in degrees; each is a cumulative end angle, not the width of one
     * segment.
     */
    var carbohydrateSweep: Int = 0
    var proteinSweep: Int = 0
    var fatSweep: Int = 0
    /**
     * Holds the three animators of the latest setNutrientValue call so that the next call can
     * cancel them first.
     */
    private val animators = ArrayList<ValueAnimator>()

    constructor(context: Context) : super(context) {
        initPaints()
        setOnClickListener { reDrawView() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaints()
        setOnClickListener { reDrawView() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        initPaints()
        setOnClickListener { reDrawView() }
    }

    private fun getDonutCenterPoint(): PointF {
        // The center x is half the donut width and the center y is half the measured height.
        return PointF(getDonutWidth() / 2, (measuredHeight / 2).toFloat())
    }

    private fun getDonutCenterRadius(): Float {
        return (getDonutWidth().coerceAtMost(measuredHeight.toFloat()) / 2) * innerRadiusRatio
    }

    private fun getDonutRadius(): Float {
        return getDonutWidth().coerceAtMost(measuredHeight.toFloat()) / 2
    }

    private fun getDonutRect(): RectF {
        val rect = RectF()
        val center = getDonutCenterPoint()
        val radius = getDonutRadius()
        rect.set(
            center.x - radius, center.y - radius,
            center.x + radius, center.y + radius,
        )
        return rect
    }

    private fun getDonutWidth(): Float {
        return measuredWidth * donutWidthRatio
    }

    private fun getCarbohydrateAngle(): Float {
        // Angles are cumulative: carbohydrate ends at its own share, protein at carbohydrate plus
        // protein, and fat at the total; for example, 0.59, 0.21 and 0.20 give 212.4, 288 and 360
        // degrees.
        return 360 * carbohydratePercent
    }

    private fun getFatAngle(): Float {
        return 360 * (fatPercent + proteinPercent + carbohydratePercent)
    }

    private fun getProteinAngle(): Float {
        return 360 * (carbohydratePercent + proteinPercent)
    }

    private fun drawBackground(canvas: Canvas) {
        val center = getDonutCenterPoint()
        canvas.drawCircle(center.x, center.y, getDonutRadius(), backgroundPaint)
    }

    private fun drawCarbohydrateArc(canvas: Canvas) {
        // Draw angle for carb
        canvas.drawArc(getDonutRect(), -90f, carbohydrateSweep.toFloat(), true, carbohydratePaint)
    }

    private fun drawDonutCenterCircle(canvas: Canvas) {
        val center = getDonutCenterPoint()
        canvas.drawCircle(
            center.x, center.y,
            getDonutCenterRadius(), donutCenterPaint
        )
    }

    private fun drawFatArc(canvas: Canvas) {
        // Draw angle for fat
        canvas.drawArc(getDonutRect(), -90f, fatSweep.toFloat(), true, fatPaint)
    }

    /**
     * OvershootInterpolator carries fatSweep past its target before settling, and a total above 1
     * also pushes it past 360; the part beyond a full turn is drawn again from the top, over the
     * carbohydrate wedge.
     */
    private fun drawFatOverflow(canvas: Canvas) {
        if (fatSweep > 360) {
            canvas.drawArc(getDonutRect(), -90f, (fatSweep - 360).toFloat(), true, fatPaint)
        }
    }

    private fun drawProteinArc(canvas: Canvas) {
        // Draw angle for protein
        canvas.drawArc(getDonutRect(), -90f, proteinSweep.toFloat(), true, proteinPaint)
    }

    private fun initPaints() {
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.color_f3f4f6)
        }

        donutCenterPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        carbohydratePaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#63c2d0")
        }
        proteinPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#91d4de")
        }

        fatPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#d0edf1")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        // Fat is drawn first, then protein, then carbohydrate, so each later and smaller
        // cumulative wedge covers the start of the earlier one; in the default example, fat shows
        // only between 288 and 360 degrees.
        drawFatArc(canvas)
        drawProteinArc(canvas)
        drawCarbohydrateArc(canvas)
        // Drawn after the carbohydrate wedge so that the overshoot beyond 360 lies on top of it.
        drawFatOverflow(canvas)
        // Drawn last to hollow all the wedges into a ring.
        drawDonutCenterCircle(canvas)
    }

    fun reDrawView() {
        // Restarts all three animations from zero with the fractions already stored.
        setNutrientValue(carbohydratePercent, proteinPercent, fatPercent)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // EXACTLY uses the given size; AT_MOST uses the value DisplayUtil.convertDpToPixel returns
        // for 72f.
        var finalWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> DisplayUtil.convertDpToPixel(72f)
            MeasureSpec.UNSPECIFIED -> widthMeasureSpec
            else -> widthMeasureSpec
        }
        // For modes other than EXACTLY and AT_MOST, the height copies the final width, which makes
        // the view square.
        val finalHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> DisplayUtil.convertDpToPixel(72f)
            MeasureSpec.UNSPECIFIED -> finalWidth
            else -> finalWidth
        }
        setMeasuredDimension(finalWidth, finalHeight)
    }

    fun setNutrientValue(
        carbohydratePercent: Float,
        proteinPercent: Float,
        fatPercent: Float,
    ) {
        this.carbohydratePercent = carbohydratePercent
        this.proteinPercent = proteinPercent
        this.fatPercent = fatPercent
        // Cancels and forgets the previous run so that its animators stop writing the sweep
        // fields.
        animators.forEach { it.cancel() }
        animators.clear()
        // Carb
        ValueAnimator.ofInt(0, getCarbohydrateAngle().toInt()).apply {
            duration = 1000
            interpolator = OvershootInterpolator()
            addUpdateListener { animation ->
                carbohydrateSweep = animation.animatedValue as Int
            }
        }.also { animators.add(it) }.start()
        // Protein
        ValueAnimator.ofInt(0, getProteinAngle().toInt()).apply {
            duration = 1000
            interpolator = OvershootInterpolator()
            addUpdateListener { animation ->
                proteinSweep = animation.animatedValue as Int
            }
        }.also { animators.add(it) }.start()
        // Fat
        ValueAnimator.ofInt(0, getFatAngle().toInt()).apply {
            duration = 1000
            interpolator = OvershootInterpolator()
            addUpdateListener { animation ->
                fatSweep = animation.animatedValue as Int
                // Only this listener invalidates; the carbohydrate and protein listeners only
                // write their fields and rely on this redraw on each frame.
                invalidate()
            }
        }.also { animators.add(it) }.start()
    }
}
