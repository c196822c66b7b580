/*
 * An image view that runs the progress_anim animation from the moment it is attached until it is
 * detached. The frameCount attribute (default 12) sets how many discrete steps make up one cycle.
 * The duration attribute, in milliseconds (default 500), sets how long one cycle lasts.
 */
package care.shp.library.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.appcompat.widget.AppCompatImageView
import care.shp.library.R

class FrameProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var anim: Animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim)
    private var frameCount = 12
    private var duration = 500

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FrameProgressBar)
        try {
            frameCount = typedArray.getInt(R.styleable.FrameProgressBar_frameCount, frameCount)
            duration = typedArray.getInt(R.styleable.FrameProgressBar_duration, duration)
        } catch (e: Exception) {
        } finally {
            typedArray.recycle()
        }

        // With 12 frames, input 0.30 gives floor(3.6) = 3, and 3 / 12 = 0.25. Progress therefore
        // holds at each twelfth until the next step, and a 500 ms cycle advances about every 42
        // ms.
        anim.duration = duration.toLong()
        // Steps the animation in discrete frames instead of a smooth rotation
        anim.interpolator = Interpolator { input -> Math.floor((input * frameCount).toDouble()).toFloat() / frameCount }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starting here and clearing on detach ties the animation to the time the view is in a
        // window.
        this.startAnimation(this.anim)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.clearAnimation()
    }
}
