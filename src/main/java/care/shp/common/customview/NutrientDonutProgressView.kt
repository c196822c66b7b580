/*
 * Draws a circular progress donut: a filled background disc, a progress wedge that starts at 12
 * o'clock and runs clockwise with round dots at both ends, white center circles that hollow the
 * wedge into a ring, and an optional centered drawable. setProgress stores a fraction and starts a
 * sweep animation that fills the whole circle. From the sweep's final frame, a second animation
 * shrinks the angle back down to the progress angle. Both animations write animatedAngle and
 * invalidate, and onDraw reads that value. Clicking the view replays the same sequence.
 */
package care.shp.common.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.content.res.AppCompatResources

import care.shp.library.util.DisplayUtil

import kotlin.math.cos
import kotlin.math.sin

class NutrientDonutProgressView : View {

    private lateinit var backgroundPaint: Paint
    private lateinit var centerPaint: Paint
    private lateinit var progressPaint: Paint
    /**
     * Center circle radius as a fraction of the outer radius, so the ring's thickness is the
     * remaining sixth of the radius; for example, radius 60 gives a center of 50 and a 10 px ring.
     */
    private val centerRatio = 25f / 30f
    /**
     * Radius fraction of the second, smaller center circle drawn over the first; at radius 60 it
     * is about 46.7, which lies inside the first circle's 50.
     */
    private val innerRatio = 0.7777778f

    /**
     * Current sweep in whole degrees, written only by the animators; a value of 0 hides the arc
     * and both markers in onDraw.
     */
    private var animatedAngle: Int = 0
    /**
     * Fraction of the full circle set through setProgress; 1 maps to 360 degrees in
     * getProgressAngle.
     */
    private var progress = 0f
    private var centerDrawable: Drawable? = null
    /**
     * The single running animator; each start cancels the previous one, so the sweep and
     * completion animations never run together.
     */
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context) {
        initPaints()
        setOnClickListener { replayAnimation() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaints()
        setOnClickListener { replayAnimation() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaints()
        setOnClickListener { replayAnimation() }
    }

    private fun getCenterDonutRadius(): Float {
        return getDonutRadius() * centerRatio
    }

    private fun getDonutCenterPoint(): PointF {
        return PointF(measuredWidth / 2f, measuredHeight / 2f)
    }

    private fun getDonutRadius(): Float {
        // Half the smaller measured side, so the circle fits inside the view; this is zero before
        // the first measure pass.
        return measuredWidth.toFloat().coerceAtMost(measuredHeight.toFloat()) / 2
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

    private fun getProgressAngle(): Float {
        // For example, progress 0.25 gives 90 degrees; toInt in the completion animation truncates
        // any fractional degrees.
        return 360 * progress
    }

    private fun startCompletionAnimation() {
        animator?.cancel()
        // Runs backwards from a full circle down to the progress angle, so after the sweep the arc
        // retracts to its target, for example from 360 to 90 for progress 0.25.
        animator = ValueAnimator.ofInt(360, getProgressAngle().toInt()).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                animatedAngle = animation.animatedValue as Int
                invalidate()
            }
        }
        animator?.start()
    }

    private fun createDrawableBitmap(drawable: Drawable): Bitmap {
        // The bitmap is square and its side is a fixed fraction of the measured width, not of the
        // radius; the drawable is stretched to fill it, and a new bitmap is made on every draw.
        val width = (measuredWidth * 0.47).toInt()
        val bitmap = Bitmap.createBitmap(
            width, width, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun drawBackground(canvas: Canvas) {
        val center = getDonutCenterPoint()
        canvas.drawCircle(center.x, center.y, getDonutRadius(), backgroundPaint)
    }

    private fun drawCenterCircles(canvas: Canvas) {
        val center = getDonutCenterPoint()
        val firstPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        canvas.drawCircle(center.x, center.y, getCenterDonutRadius(), firstPaint)

        val secondPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#0a000000")
        }
        // Drawn after the first circle and with a smaller radius, so it covers only that circle's
        // inside and leaves a band of the first circle's color between the two radii.
        canvas.drawCircle(center.x, center.y, getDonutRadius() * innerRatio, secondPaint)
    }

    private fun drawCenterDrawable(canvas: Canvas) {
        // Nothing is drawn until setCenterDrawable has supplied a drawable.
        centerDrawable?.let { drawable ->
            val center = getDonutCenterPoint()
            val bitmap = createDrawableBitmap(drawable)
            // Offsets by half the bitmap size so that the bitmap's center lands on the donut
            // center.
            canvas.drawBitmap(
                bitmap,
                center.x - (bitmap.width / 2),
                center.y - (bitmap.height / 2),
                null
            )
        }
    }

    private fun drawProgressArc(canvas: Canvas) {
        // A filled wedge from 12 o'clock (-90) clockwise through animatedAngle; useCenter true
        // fills it to the middle, which the later center circles cover to leave a ring.
        canvas.drawArc(getDonutRect(), -90f, animatedAngle.toFloat(), true, progressPaint)
    }

    private fun drawProgressMarker(canvas: Canvas, angle: Float, paint: Paint) {
        val center = getDonutCenterPoint()
        val donutRadius = getDonutRadius()
        val centerDonutRadius = getCenterDonutRadius()
        // x is the radius of the ring's midline, halfway between the center circle and the outer
        // edge, for example 50 + (60 - 50) / 2 = 55.
        val x = centerDonutRadius + ((donutRadius - centerDonutRadius) / 2)

        // Angles are shifted by -90 so that 0 is at the top, as in drawProgressArc. The dot radius
        // x - centerDonutRadius equals half the ring width (5 in the example), so the dot caps the
        // arc end with a round edge.
        canvas.drawCircle(
            center.x + x * cos(Math.toRadians((angle - 90).toDouble())).toFloat(),
            center.y + x * sin(Math.toRadians((angle - 90).toDouble())).toFloat(),
            x - centerDonutRadius,
            paint
        )
    }

    private fun initPaints() {
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#d0edf1")
        }

        centerPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        progressPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#63c2d0")
        }
    }

    private fun replayAnimation() {
        startSweepAnimation()
    }

    private fun startSweepAnimation() {
        animator?.cancel()
        // Always starts from zero and fills the full circle whatever the progress is; the progress
        // target is reached by the completion animation.
        animator = ValueAnimator.ofInt(0, 360).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                animatedAngle = animation.animatedValue as Int
                invalidate()
                // ofInt ends exactly on 360 on the last frame, so this check chains the completion
                // animation once the sweep finishes; it replaces animator from inside its own
                // update listener.
                if (animatedAngle == 360) {
                    startCompletionAnimation()
                }
            }
        }
        animator?.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)

        if (animatedAngle > 0) {
            // The start marker at 0 degrees is drawn first, then the arc, then the end marker, so
            // both dots sit on the wedge before the center circles are drawn over all three.
            drawProgressMarker(canvas, 0f, progressPaint)
            drawProgressArc(canvas)
            drawProgressMarker(canvas, animatedAngle.toFloat(), progressPaint)
        }
        // Center circles come after the wedge and markers to hollow them into a ring; the drawable
        // comes last so it stays visible.
        drawCenterCircles(canvas)
        drawCenterDrawable(canvas)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // EXACTLY uses the given size; AT_MOST uses the value DisplayUtil.convertDpToPixel returns
        // for 72f, whatever the size limit is.
        val finalWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> DisplayUtil.convertDpToPixel(72f)
            else -> widthMeasureSpec
        }
        // When the height mode is neither EXACTLY nor AT_MOST, the height copies the final width.
        val finalHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> DisplayUtil.convertDpToPixel(72f)
            else -> finalWidth
        }
        setMeasuredDimension(finalWidth, finalHeight)
    }

    fun setCenterDrawable(drawableRes: Int) {
        // Only stores the drawable; it appears on the next redraw, such as an animation frame.
        this.centerDrawable = AppCompatResources.getDrawable(context, drawableRes)
    }

    /**
     * progress is a fraction of a full turn; each call restarts the sweep from zero, even if the
     * value is unchanged.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        startSweepAnimation()
    }
}
