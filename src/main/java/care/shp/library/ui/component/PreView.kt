/*
 * A loading placeholder that slides two full-size gradient views sideways in an endless loop. Each
 * measure pass records the measured width and calls startAnimator. On first use, startAnimator
 * creates a ValueAnimator that runs from 0 to twice that width over 2 s. The update listener turns
 * each value into translations for both views, so one gradient follows the other. Detaching
 * cancels and drops the animator, so the next measure builds a new one from the current width.
 */
package care.shp.library.ui.component

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

class PreView(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val firstView = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private val secondView = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private var currentWidth = 0
    private var animator: ValueAnimator? = null

    init {
        addView(firstView)
        addView(secondView)

        ViewCompat.setBackground(
            firstView,
            GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.GRAY, Color.LTGRAY)
            )
        )

        ViewCompat.setBackground(
            secondView,
            GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.LTGRAY, Color.GRAY)
            )
        )
    }

    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val totalWidth = currentWidth
        val dx = animation.animatedValue as Int
        firstView.translationX = computeFirstTranslation(totalWidth, dx)
        secondView.translationX = computeSecondTranslation(totalWidth, dx)
    }

    /**
     * The first view starts one width to the left and moves right: dx 0 gives -w, dx w gives 0, dx
     * 2w gives w.
     */
    fun computeFirstTranslation(width: Int, dx: Int): Float {
        return (-width + dx).toFloat()
    }

    /**
     * With w = 100, dx 50 gives 50 and dx 150 gives -50. The second view leaves at the right edge
     * and comes back from the left while the first view covers the rest.
     */
    fun computeSecondTranslation(width: Int, dx: Int): Float {
        return if (dx <= width) dx.toFloat() else (-width * 2 + dx).toFloat()
    }

    fun startAnimator() {
        currentWidth = measuredWidth
        if (animator == null) {
            // The range is taken only at creation; later measure passes reuse it even if the width
            // has changed.
            animator = ValueAnimator.ofInt(0, currentWidth * 2)
        }
        animator?.apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = 2000
            addUpdateListener(updateListener)
        }
        animator?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Setting the field to null makes the next startAnimator create a new animator.
        animator?.cancel()
        animator = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The animator starts only after a measure pass, since its range needs the measured width.
        startAnimator()
    }

    companion object
}
