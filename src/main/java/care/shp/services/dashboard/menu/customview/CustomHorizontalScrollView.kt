/*
 * Lets a caller queue one scroll action that runs on the next layout pass, after the child has its
 * new bounds. Each queue method replaces any pending action, and each action clears itself after
 * running, so it fires only once.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView : HorizontalScrollView {
    private var layoutListener: OnLayoutListener? = null
    private var lastChildRight = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun fullScrollOnLayout() {
        layoutListener = object : OnLayoutListener {
            override fun onLayout() {
                // Setting scrollX to the child's right edge minus this view's width lines the
                // child's right edge up with the view's right edge.
                val rightX = getChildAt(0).right
                // Example: a child right edge of 1000 and a width of 300
                // give 700. The next pass, at 1400, gives 1100.
                scrollX = rightX - width
                lastChildRight = rightX
                layoutListener = null
            }
        }
    }

    fun moveLeftScrollOnLayout() {
        layoutListener = object : OnLayoutListener {
            override fun onLayout() {
                scrollX = 10
                layoutListener = null
            }
        }
    }

    fun moveRightScrollOnLayout() {
        layoutListener = object : OnLayoutListener {
            override fun onLayout() {
                fullScroll(View.FOCUS_RIGHT)
                layoutListener = null
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // super runs first so the child's bounds are current when the pending action reads them.
        super.onLayout(changed, l, t, r, b)
        if (layoutListener != null) {
            layoutListener!!.onLayout()
        }
    }

    internal interface OnLayoutListener {
        fun onLayout()
    }
}
