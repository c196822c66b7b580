/*
 * Implements a slide-to-trigger control in which a round lock view sits centred over a pair of
 * arrow hints that fade in and out in an endless loop. Dragging the lock moves it horizontally
 * within the view. Releasing it within the outer fifth at either end calls the registered
 * SlideButtonListener; otherwise it bounces back to the centre and the arrows reappear. The views
 * must be built before the touch listener is bound, and both constructors keep that order.
 */
package care.shp.services.dashboard.activity.customview

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import care.shp.R
import care.shp.library.util.DisplayUtil

class SlideButtonView : RelativeLayout {

    private lateinit var lockView: View
    private lateinit var llArrow: LinearLayout
    private var slideListener : SlideButtonListener?= null

    constructor(context: Context?) : super(context) {
        initViews()
        bindTouchListener()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initViews()
        bindTouchListener()
    }

    // Initial View
    private fun initViews()  {
        val lockImage = View(context)
        val lockLayoutParams = LayoutParams(DisplayUtil.convertDpToPixel(72f), DisplayUtil.convertDpToPixel(72f))
        lockLayoutParams.addRule(CENTER_IN_PARENT)
        lockImage.layoutParams = lockLayoutParams
        lockImage.background = lockImage.context.getDrawable(R.drawable.button_activity_lock_big_white)
        lockImage.id = ViewCompat.generateViewId()
        lockView = lockImage

        val arrowLayout = LinearLayout(context)
        val arrowLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        }
        arrowLayout.layoutParams =  arrowLayoutParams
        this.llArrow = arrowLayout

        val arrowLeft = View(context)
        // The right arrow's 104dp left margin places the arrows on either side of the centred 72dp
        // lock.
        val arrowLeftlayoutParams = LayoutParams(DisplayUtil.convertDpToPixel(32f),DisplayUtil.convertDpToPixel(24f))
        arrowLeft.layoutParams = arrowLeftlayoutParams
        arrowLeft.background = arrowLeft.context.getDrawable(R.drawable.icon_unlock_arrow_left)

        val arrowRight = View(context)
        val arrowRightlayoutParams = LayoutParams(DisplayUtil.convertDpToPixel(32f),DisplayUtil.convertDpToPixel(24f)).apply {
            setMargins(DisplayUtil.convertDpToPixel(104f),0,0,0)
        }
        arrowRight.layoutParams = arrowRightlayoutParams
        arrowRight.background = arrowRight.context.getDrawable(R.drawable.icon_unlock_arrow_right)

        llArrow.addView(arrowLeft)
        llArrow.addView(arrowRight)
        // The arrows are added first so that the lock is drawn above them.
        addView(llArrow)
        addView(lockView)
        // Starts the fade loop; since the arrows begin fully opaque, the first 500 ms pass keeps
        // them visible before they fade out.
        fadeArrow(1f)
    }

    // On Touch event for lock view
    private fun onLockTouch(v: View?, motionEvent: MotionEvent) : Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                llArrow.visibility = GONE
            }
            MotionEvent.ACTION_MOVE -> {
                // Uses the screen X of the touch minus the lock width, and ignores moves that
                // would put the lock past either edge of the track.
                val currentX = (motionEvent.rawX - lockView.width)
                if ((currentX >= 0) and (currentX <= (this.measuredWidth - lockView.width))) {
                    lockView.animate().x(currentX).setDuration(0L).start()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Position as a fraction of the track: a width of 1000 and a lock of 200 give a
                // track of 800, so x 100 is 0.125 and triggers, while x 400 is 0.5 and bounces
                // back.
                val percent = lockView.x / (this.measuredWidth - lockView.width)
                if ((percent <= PERCENT_LOW) or (percent >= PERCENT_HIGH)) {
                    onSlideComplete()
                } else {
                    lockView.animate().x(((this.measuredWidth - lockView.width) / 2).toFloat()).setDuration(150L).setInterpolator(
                        BounceInterpolator()
                    ).start()
                    llArrow.visibility = VISIBLE
                }
            }
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true
    }

    // Update event for Arrow Animation
    private fun onArrowFadeUpdate(endValue: Float, valueAnimator: ValueAnimator) {
        // The animator's value runs from 0 to 1, so this fires once at the end of each pass and
        // starts the opposite fade, which keeps the loop going.
        if (valueAnimator.animatedValue == 1f) {
            if (endValue == 1f) {
                fadeArrow(0f)
            } else {
                fadeArrow(1f)
            }
        }
    }

    // When the slide button is released near either end
    private fun onSlideComplete() {
        // Cancelling the arrow animation ends the fade loop; the lock is left where it was
        // released and the arrows stay hidden.
        llArrow.animate().cancel()
        slideListener?.handleSlide()
    }

    // Bind the OnTouch Listener for Lock View
    private fun bindTouchListener() {
        lockView.setOnTouchListener { v, event ->
            onLockTouch(v, event)
        }
    }

    // Fade the arrows in and out repeatedly
    private fun fadeArrow(endValue : Float) {
        llArrow.animate().setDuration(500L).alpha(endValue).setUpdateListener {
            onArrowFadeUpdate(endValue, it)
        }.start()
    }

    fun setSlideButtonListener(listener : SlideButtonListener) {
        this.slideListener = listener
    }


    interface SlideButtonListener{
        fun handleSlide()
    }

    companion object {
        const val PERCENT_LOW = 0.2
        const val PERCENT_HIGH = 0.8
    }
}
