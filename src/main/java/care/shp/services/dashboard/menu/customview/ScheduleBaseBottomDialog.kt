/*
 * Base for bottom-anchored dialogs that can be dragged down to dismiss. onCreate styles the window
 * as a dimmed full-width bar at the bottom, sets the subclass layout, then calls setView and
 * setData in that order. Touch events move the content with the finger and, on release, slide it
 * out and dismiss or snap it back through animateContentTo.
 */
package care.shp.services.dashboard.menu.customview

import android.animation.TimeInterpolator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import care.shp.R

abstract class ScheduleBaseBottomDialog(
    context: Context
) : Dialog(context, R.style.NoTitleBar_FullScreen) {
    /**
     * Offset between the content's y and the finger's raw y, captured on ACTION_DOWN so the
     * content keeps its position under the finger.
     */
    var dialogMoveDeltaY = 0f
    private lateinit var contentsView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)

        window?.let { window ->
            window.attributes.apply {
                gravity = Gravity.BOTTOM
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.dimAmount = 0.5f
            window.attributes.windowAnimations = R.style.AnimationPopUp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        setContentView(getContentViewResId())
        // onTouchEvent reads this without a check, so it must be set before touches arrive.
        contentsView = findViewById<View>(android.R.id.content)
        setView()
        setData()
    }

    abstract fun setView()
    abstract fun setData()
    abstract fun getContentViewResId(): Int

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                dialogMoveDeltaY = contentsView.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val newY = event.rawY + dialogMoveDeltaY
                // The content follows only once its y would exceed the touch slop, so small
                // jitters and upward drags leave it in place.
                if (newY > ViewConfiguration.get(context).scaledTouchSlop) {
                    contentsView.animate().y(newY).setDuration(0).start()
                }
            }
            MotionEvent.ACTION_UP -> {
                val newY = event.rawY + dialogMoveDeltaY
                // Dismiss once dragged down past 40% of the content height
                if (newY / contentsView.measuredHeight * 100 > 40) {
                    // With 1000 px of content, a release at newY = 450 is 45% and dismisses; at
                    // 300 (30%) it springs back.
                    animateContentTo(-1, null) { dismiss() }
                } else {
                    animateContentTo(0, null, null)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    // -1 moves the content below the parent, 0 aligns it to the parent's bottom
    fun animateContentTo(moveY: Int, interpolator: TimeInterpolator?, endAction: Runnable?) {
        var y = moveY
        // Throws if the parent is not a LinearLayout; any moveY other than -1 or 0 is used
        // directly as the target y.
        val parent = contentsView.parent as LinearLayout
        if (y == -1) {
            y = parent.measuredHeight
        } else if(y == 0) {
            y = parent.measuredHeight - contentsView.measuredHeight
        }

        contentsView.animate().y(y.toFloat()).setDuration(150).setInterpolator(interpolator).withEndAction(endAction).start()
    }
}
