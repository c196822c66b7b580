/*
 * Draws a horizontal pill-shaped bar: a rounded track in the unfilled color, then a rounded fill
 * from the left edge whose width is progress out of 100. onMeasure records the width and resets
 * the rectangle to the view bounds. The setters change progress or colors and call invalidate, and
 * onDraw rewrites the rectangle's right edge on each pass.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import care.shp.R

class MealThreeNutrientProgressView : View {
    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initialize()
    }

    private var viewWidth: Int = 0

    fun setProgress(progress: Int) {
        this.progress = progress
        // Values above 100 wrap around instead of clamping: 130 draws as 30, while exactly 100
        // stays full.
        if (progress > maxProgress) {
            this.progress = progress % maxProgress
        }
        invalidate()
    }

    fun setProgress(progress: Float) {
        setProgress(progress, false)
    }

    /**
     * limitBoundary chooses between clamping (130 becomes 100) and the same wraparound as the Int
     * setter (130 becomes 30); fractions are truncated first.
     */
    fun setProgress(progress: Float, limitBoundary: Boolean) {
        this.progress = progress.toInt()
        if (this.progress > maxProgress) {
            if(limitBoundary) {
                this.progress = maxProgress
            } else {
                this.progress %= maxProgress
            }
        }
        invalidate()
    }

    private lateinit var paint: Paint

    private lateinit var rectF: RectF

    private var maxProgress: Int = 100
    private var progress: Int = 0
    private var fillColor: Int = 0
    private var unFillColor: Int = 0

    fun initialize() {
        paint = Paint().apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
        rectF = RectF()
        maxProgress = 100
        // The bar starts at 70, not 0, because this runs in the constructor body after the
        // property initializers.
        progress = 70
        unFillColor = ContextCompat.getColor(context, R.color.color_e7e7e7)
        fillColor = ContextCompat.getColor(context, R.color.color_62c0ce)
    }

    override fun onDraw(canvas: Canvas) {
        // With progress 70 and a 300 px width, the fill ends at 210 px.
        val progressWidth = progress.toFloat() / maxProgress * width
        rectF.right = viewWidth.toFloat()
        paint.color = unFillColor

        // The track is drawn before the fill, so the fill paints on top; a 100 px corner radius
        // fully rounds both ends for heights up to 200 px.
        canvas.drawRoundRect(rectF, 100F, 100F, paint)
        rectF.right = progressWidth
        paint.color = fillColor

        canvas.drawRoundRect(rectF, 100F, 100F, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        rectF.set(0F, 0F, width.toFloat(), height.toFloat())

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
    fun setFillColor(fillColor: Int) {
        this.fillColor = fillColor
        invalidate()
    }

    fun setUnFillColor(color: Int) {
        unFillColor = color
        invalidate()
    }
}
