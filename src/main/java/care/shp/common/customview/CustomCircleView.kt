/*
 * Shows progress as a ring or an arc, with an optional marker and text label, by stacking two
 * full-size child views in a FrameLayout. Both children are inner classes, so they read this
 * view's paints, angles, arcRect and padding directly and draw from that shared state. setProgress
 * clamps the value to max and turns it into an angle of sweepAngle, then either animates
 * progressAngle from 0 or sets it at once, and redraws progressView. isHalfCircle or setAngle
 * should come before setProgress, because the target angle is computed from the sweepAngle current
 * at that call.
 */
package care.shp.common.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.util.DisplayUtil

class CustomCircleView : FrameLayout {

    var isEnableDefaultAnimation = false
    private var showInfo = false
    private var startAngle = 0f
    /**
     * Degrees of arc drawn in progress colour, kept as an Int so fractional angles are truncated.
     */
    private var progressAngle = 0

    private var halfCircle = false
    private var animator: ValueAnimator? = null

    private var targetAngle: Double = 0.0
    var max = 1
    private var backgroundPaint = Paint()
    private var progressPaint = Paint()
    private var arcRect = RectF()
    private var sweepAngle = 360.toFloat()
    private var progressStartAngle = 270.toFloat()

    /**
     * Inset in pixels from the view edge to the arc's bounding square. It is used both for the arc
     * and to place the info marker above the arc's top.
     */
    private var circlePadding = DisplayUtil.convertDpToPixel(5f)

    private lateinit var progressView: CircleProgressView
    private lateinit var infoView: CircleInfoView


    /**
     * progressView must be built before initView adds it, and its constructor overwrites both
     * paints with their default stroke and colour values.
     */
    constructor(context: Context) : super(context) {
        progressView = CircleProgressView(context)
        infoView = CircleInfoView(context)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        progressView = CircleProgressView(context)
        infoView = CircleInfoView(context)
        initView()
    }

    fun initView() {
        addView(progressView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(infoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

    }

    /**
     * true gives a top half arc from 180 degrees sweeping 180; false gives a full ring whose
     * progress starts at 270, the 12 o'clock position in canvas angles.
     */
    fun isHalfCircle(isHalfCircle: Boolean) {
        halfCircle = isHalfCircle
        if (isHalfCircle) {
            startAngle = 180f
            sweepAngle = 180f
            progressStartAngle = 180f
        } else {
            startAngle = 0f
            sweepAngle = 360f
            progressStartAngle = 270f
        }
    }

    fun setAngle(startAngle: Float, sweepAngle: Float) {
        this.startAngle = startAngle
        this.progressStartAngle = startAngle
        this.sweepAngle = sweepAngle
    }

    fun setBackgroundStrokeCap(isBackgroundStrokeCap: Boolean) {
        progressView.setBackgroundStrokeCap(isBackgroundStrokeCap)
    }

    fun setBgColor(color: Int) {
        backgroundPaint.color = ContextCompat.getColor(context, color)
    }

    fun setCirclePadding(px: Float) {
        this.circlePadding = DisplayUtil.convertDpToPixel(px)
        progressView.invalidate()
    }

    /**
     * Runs on each animation frame and copies the animated angle into progressAngle. A null
     * animated value falls back to 0.
     */
    private fun updateProgress(updatedCircle: CustomCircleView, animator: ValueAnimator) {
        updatedCircle.run {
            progressAngle = (animator.animatedValue as Float?)?.toInt() ?: 0
            progressView.invalidate()
        }
    }


    /**
     * Sizes infoView to a square of this view's measured width, so this must run after layout;
     * before that the width is 0. The view pivots around its centre, which is the circle's centre.
     * A degree of 90 gives no rotation, so the marker stays at the top.
     */
    fun setInfo(info: String, degree: Float) {
        infoView.layoutParams = (infoView.layoutParams as LayoutParams).apply {
            width = measuredWidth
            height = measuredWidth
        }
        showInfo = true
        infoView.text = info
        infoView.rotation = degree - 90.0f
        infoView.invalidate()
    }


    /**
     * Only the upper bound is clamped. For example, sweepAngle 360, max 1 and prg 0.25 give a
     * targetAngle of 90.
     */
    fun setProgress(prg: Double) {
        var tempProgress = prg
        if (tempProgress >= max) {
            tempProgress = max.toDouble()
        }
        targetAngle = sweepAngle * tempProgress / max
        applyProgress(tempProgress)
    }

    /**
     * Any running animator is cancelled and stripped of listeners first, so an older animation
     * can't keep writing progressAngle over the new one.
     */
    private fun applyProgress(prg: Double) {
        if (isEnableDefaultAnimation) {
            animator?.removeAllUpdateListeners()
            animator?.cancel()
            animator = null
            ValueAnimator.ofFloat(0f, targetAngle.toFloat()).apply {
                duration = 1000
                addUpdateListener { updateProgress(this@CustomCircleView, this) }
            }.also { animator = it }.start()
        } else {
            // Integer division after truncation. For example, prg 2.5, sweepAngle 360 and max 10
            // give 900 / 10 = 90 degrees.
            progressAngle = (prg * sweepAngle).toInt() / max
            progressView.invalidate()
        }
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = ContextCompat.getColor(context, color)
    }

    fun setProgressPoint() {
        backgroundPaint.strokeWidth = DisplayUtil.convertDpToPixel(10f).toFloat()
        backgroundPaint.strokeCap = Paint.Cap.ROUND
    }

    fun setStrokeWidth(strokeWidth: Float) {
        backgroundPaint.strokeWidth = DisplayUtil.convertDpToPixel(strokeWidth).toFloat()
        progressPaint.strokeWidth = DisplayUtil.convertDpToPixel(strokeWidth).toFloat()
    }

    inner class CircleProgressView : View {
        constructor(context: Context) : super(context) {
            backgroundPaint.run {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = DisplayUtil.convertDpToPixel(2f).toFloat()
                color = ContextCompat.getColor(context, R.color.color_efefef)
            }

            progressPaint.run {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = DisplayUtil.convertDpToPixel(10f).toFloat()
                color = ContextCompat.getColor(context, R.color.color_00c65e)
                strokeCap = Paint.Cap.ROUND
            }

            progressAngle = 0
        }

        /**
         * The arc's square is derived only from measuredWidth, so the height is ignored. For
         * example, width 300 and padding 15 give a rect from 15 to 285 on both axes. The
         * background arc is drawn first so the progress arc lies on top.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            arcRect.set(
                circlePadding.toFloat(),
                circlePadding.toFloat(),
                (measuredWidth - circlePadding).toFloat(),
                (measuredWidth - circlePadding).toFloat()
            )
            canvas.drawArc(
                arcRect,
                startAngle,
                sweepAngle,
                false,
                backgroundPaint
            )
            canvas.drawArc(
                arcRect,
                progressStartAngle,
                progressAngle.toFloat(),
                false,
                progressPaint
            )
        }

        /**
         * Changes the shared backgroundPaint, so it also affects the cap set by setProgressPoint.
         */
        fun setBackgroundStrokeCap(isBackgroundStrokeCap: Boolean) {
            backgroundPaint.strokeCap = if (isBackgroundStrokeCap) Paint.Cap.ROUND else Paint.Cap.SQUARE
        }
    }

    inner class CircleInfoView : View {
        var text: String = ""
        var rotate: Float = 0f
            set(value) {
                field = value + 0f
            }

        constructor(context: Context) : super(context) {}

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Draws a vertical tick at the arc's horizontal centre. The tick runs from 12dp above
            // the arc's top edge to 5dp below it. The text is centred on the same x using its
            // measured bounds, with its baseline 5dp above the tick's top.
            if (showInfo) {
                var lineStartY = (circlePadding - DisplayUtil.convertDpToPixel(12f)).toFloat()
                var lineStopY = (circlePadding + DisplayUtil.convertDpToPixel(5f)).toFloat()
                var lineStartX = arcRect.centerX()
                var lineEndX = arcRect.centerX()
                canvas.drawLine(
                    lineStartX,
                    lineStartY,
                    lineEndX,
                    lineStopY,
                    Paint().apply {
                        color = context.getColor(R.color.color_63c2d0)
                        strokeWidth = DisplayUtil.convertDpToPixel(3f).toFloat()
                        style = Paint.Style.STROKE
                    })

                var canvasText = text
                val canvasPaint = Paint().apply {
                    textSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16f,
                        context.resources.displayMetrics
                    )
                    isAntiAlias = true
                    color = context.getColor(R.color.color_63c2d0)
                    isDither = true
                }
                val mBounds = Rect()
                canvasPaint.getTextBounds(canvasText, 0, canvasText.length, mBounds)
                canvas.drawText(
                    canvasText,
                    arcRect.centerX() - mBounds.width() / 2,
                    lineStartY - DisplayUtil.convertDpToPixel(5f),
                    canvasPaint
                )
            }

        }
    }
}
