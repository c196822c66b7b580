/*
 * Wraps one scrollable child placed inside a ViewPager2 and decides, for each gesture, whether the
 * pager or the child gets the drag. Each intercepted event looks up the nearest ViewPager2
 * ancestor. If the child can scroll along the pager's axis, ACTION_DOWN records the start point
 * and stops ancestors from intercepting. Later ACTION_MOVE events hand the gesture back when the
 * drag runs across that axis or the child cannot scroll further that way. The intercept result
 * itself comes from FrameLayout.
 */
package care.shp.library.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var touchSlop = 0
    private var initialX = 0f
    private var initialY = 0f

    init {
        // Movement below this distance is not yet treated as a drag.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private val parentViewPager: ViewPager2?
        get() {
            var v = parent
            while (v != null) {
                if (v is ViewPager2) {
                    return v
                }
                v = v.parent
            }
            return null
        }

    fun canScrollOrientation(
        @ViewPager2.Orientation orientation: Int,
        delta: Float,
    ): Boolean {
        // The content moves against the finger, so a positive delta (the finger moving right or
        // down) tests direction -1, toward the start of the content.
        val direction = -sign(delta).toInt()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction)
                ?: false
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction)
                ?: false
            else -> throw IllegalArgumentException()
        }
    }

    fun handleTouchEvent(e: MotionEvent) {
        val parentViewPager = parentViewPager ?: return

        val orientation = parentViewPager.orientation

        // Testing both signs asks whether the child can scroll at all along this axis; if not, the
        // pager intercepts as usual.
        if (canScrollOrientation(orientation, -1f) ||
            canScrollOrientation(orientation, 1f)
        ) {
            if (e.action == MotionEvent.ACTION_DOWN) {
                initialX = e.x
                initialY = e.y
                // This reaches every ancestor, so the pager cannot take the gesture until a move
                // decides.
                parent.requestDisallowInterceptTouchEvent(true)
            } else if (e.action == MotionEvent.ACTION_MOVE) {
                val dx: Float = e.x - initialX
                val dy: Float = e.y - initialY
                val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // Movement along the pager's axis is halved. For a horizontal pager, dx = 40 and
                // dy = 25 give scaleDx = 20 and scaleDy = 25.
                val scaleDx = abs(dx) * if (isVpHorizontal) .5f else 1f
                val scaleDy = abs(dy) * if (isVpHorizontal) 1f else .5f

                if (scaleDx > touchSlop || scaleDy > touchSlop) {
                    // The drag runs across the pager's axis, as in the example 25 > 20, so the
                    // pager may take it. A drag counts as along the axis only when it is at least
                    // twice as long that way.
                    if (isVpHorizontal == (scaleDy > scaleDx)) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        if (canScrollOrientation(
                                orientation,
                                if (isVpHorizontal) dx else dy
                            )
                        ) {
                            // The child can still scroll in the drag direction, so it keeps the
                            // gesture; at its edge the pager can page instead.
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }
}
