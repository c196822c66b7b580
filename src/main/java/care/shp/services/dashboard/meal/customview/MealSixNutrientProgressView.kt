/*
 * Draws a pie-style progress indicator: a full disc in one color, then a sector in a second color
 * whose angle is proportional to progress out of 100. The setters store a clamped integer and call
 * invalidate. onMeasure fits the oval to the view bounds, and onDraw reads both on every pass.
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

class MealSixNutrientProgressView : View {
    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initialize()
    }

    /**
     * Converts progress to a negative sweep, so the sector grows counterclockwise from the 3
     * o'clock position; for example, 25 gives -(0.25 * 360) = -90 degrees.
     */
    private fun getCalculateProgress() = -(progress.toFloat() / 100F * 360).toInt()

    /**
     * Only the upper bound is clamped, so 150 becomes 100; negative values are stored unchanged.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        if (this.progress >= maxProgress) {
            this.progress = maxProgress
        }
        invalidate()
    }

    /**
     * Fractions are truncated by toInt, so 99.9 draws as 99.
     */
    fun setProgress(progress: Float) {
        this.progress = progress.toInt()
        if (this.progress >= maxProgress) {
            this.progress = maxProgress
        }
        invalidate()
    }

    fun setProgress(progress: Double) {
        this.progress = progress.toInt()
        if (this.progress >= maxProgress) {
            this.progress = maxProgress
        }
        invalidate()
    }

    private lateinit var paint: Paint

    private lateinit var rectF: RectF

    private var maxProgress: Int = 100
    private var progress: Int = 0

    fun initialize() {
        paint = Paint().apply { isAntiAlias = true }
        rectF = RectF()
        maxProgress = 100
        progress = 0
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = ContextCompat.getColor(context, R.color.color_f6f4f4)
        canvas.drawArc(rectF, 0F, 360F, true, paint)

        paint.color = ContextCompat.getColor(context, R.color.color_64bcc9)
        canvas.drawArc(rectF, 0F, getCalculateProgress().toFloat(), true, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        rectF.set(0F, 0F, width.toFloat(), height.toFloat())

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
