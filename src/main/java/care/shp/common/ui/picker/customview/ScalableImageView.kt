/*
 * Displays a drawable that the user can pinch to zoom, drag to pan and double-tap to reset.
 * onTouchEvent and the inner ScaleListener only change the shared scale, offsetX and offsetY
 * fields and call invalidate. onDraw then recomputes the fit-to-view minScale and maxScale from
 * the measured size, clamps scale and offsets, and installs them as the image matrix. Each event
 * goes first to the scale detector and the optional dispatcher. The registered scaling callback
 * gets true while the image is zoomed past the threshold or being pinched, and false when the
 * gesture ends.
 */
package care.shp.common.ui.picker.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class ScalableImageView : AppCompatImageView {
    companion object {
        /**
         * These are only starting bounds; every onDraw overwrites minScale and maxScale with
         * values derived from the view and drawable sizes.
         */
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 5f
        /**
         * Factor above minScale at which the image counts as zoomed for scaleCallback; with
         * minScale 0.5 the callback fires only above 0.55.
         */
        private const val THRETHOLD_SCALE = 1.1f
    }

    /**
     * Time of the last single-pointer ACTION_UP, compared against the next up to detect a double
     * tap.
     */
    private var lastTapTime = 0L

    private var minScale = MIN_SCALE
    private var maxScale = MAX_SCALE

    /**
     * Zoom factor applied to the drawable's intrinsic size; onDraw clamps it to [minScale,
     * maxScale].
     */
    private var scale: Float = MIN_SCALE
    private var previousScale = scale

    /**
     * Translation in view pixels of the drawable's top-left corner; drags add to it and onDraw
     * clamps it.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Last position of the tracked pointer; drag deltas and the zoom focus in ScaleListener are
     * measured from it.
     */
    private var touchX = 0f
    private var touchY = 0f

    private var drawReady: Boolean = true

    /**
     * Id of the pointer whose movement pans the image, or -1 when none is tracked, in which case
     * ACTION_MOVE is ignored.
     */
    private var pointerId: Int = -1

    private var dispatcher: ((MotionEvent) -> Unit)? = null
    private var scaleCallback: ((Boolean) -> Unit)? = null
    private var downCallback: (() -> Unit)? = null

    /**
     * Fed every touch event first so it can recognise pinches and call ScaleListener.onScale.
     */
    private var scaleDetector = ScaleGestureDetector(context, ScaleListener())

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setDispatcher(dispatcher: (MotionEvent) -> Unit) {
        this.dispatcher = dispatcher
    }

    fun setOnScalingCallback(onScaleCallback: (Boolean) -> Unit) {
        scaleCallback = onScaleCallback
    }

    fun onActionDown(onDown: () -> Unit) {
        downCallback = onDown
    }

    /**
     * Resets zoom to 1 and redraws; onDraw then clamps 1 into the current [minScale, maxScale], so
     * a small image lands on its fit scale.
     */
    private fun initializer() {
        scale = MIN_SCALE
        invalidate()
    }

    /**
     * Only orientation changes trigger a redraw, and the next onDraw recomputes the fit scale from
     * the new measured size.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            invalidate()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is recalculated or drawn when there is no drawable or it is hidden.
        drawable
            ?.run {
                if (!this.isVisible) {
                    return
                }
            }
            ?: return

        val viewWidth = measuredWidth
        val viewHeight = measuredHeight

        val drawable = drawable
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight

        // Fit the image to the side that limits it.
        minScale = if (intrinsicWidth.toFloat() / viewWidth > intrinsicHeight.toFloat() / viewHeight) {
            viewWidth.toFloat() / intrinsicWidth
        } else {
            viewHeight.toFloat() / intrinsicHeight
        }
        // With a 2000x1000 image in a 1000x1000 view the width ratio 2 beats the height ratio 1,
        // so minScale is 0.5 and maxScale 2.5.
        maxScale = minScale * 5f

        scale = scale.coerceAtMost(maxScale).coerceAtLeast(minScale)

        val x: Float = intrinsicWidth * scale
        val y: Float = intrinsicHeight * scale
        // dx and dy are the space left over once the scaled image is placed; a positive value
        // means the image is smaller than the view on that axis.
        var dx = viewWidth - x
        var dy = viewHeight - y

        // Center the image when smaller than the view, otherwise keep its edges inside the view.
        if (dx != 0f) {
            // When smaller, every branch leaves dx at half the free space whatever offsetX was;
            // the 0.5-scaled image above is 500 high, so dy 500 becomes a top offset of 250.
            if (dx > 0) {
                dx /= 2
                if (offsetX < dx) {
                } else if (offsetX > dx) {
                } else {
                    dx = offsetX
                }
            } else if (offsetX < dx) {
            } else if (offsetX > 0) {
                // When larger, offsetX is clamped to [dx, 0] so no gap opens at either edge; with
                // dx -500, an offset of -700 stays at -500 and an offset of 30 becomes 0.
                dx = 0f
            } else {
                dx = offsetX
            }
        } else {
            // An exact fit leaves no room to pan on this axis.
            dx = 0f
        }
        // Writing the clamped value back stops later drags from accumulating past the edges.
        offsetX = dx
        if (dy != 0f) {
            if (dy > 0) {
                dy /= 2
                if (offsetY < dy) {
                } else if (offsetY > dy) {
                } else {
                    dy = offsetY
                }
            } else if (offsetY < dy) {
            } else if (offsetY > 0) {
                dy = 0f
            } else {
                dy = offsetY
            }
        } else {
            dy = 0f
        }
        offsetY = dy

        if (!drawReady) {
            drawReady = true
            return
        }
        // Translate applied after scale, so a drawable point p is drawn at offset + p * scale.
        val matrix = Matrix()
        matrix.setTranslate(offsetX, offsetY)
        matrix.preScale(scale, scale)
        imageMatrix = matrix
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(ev)
        dispatcher?.invoke(ev)

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // The threshold is relative to minScale, the fit-to-view scale.
                if (scale > minScale * THRETHOLD_SCALE) {
                    scaleCallback?.invoke(true)
                }
                downCallback?.invoke()
                // For ACTION_DOWN the action index is that of the first pointer, which becomes the
                // tracked one.
                ev.actionIndex.also { pointerIndex ->
                    touchX = ev.getX(pointerIndex)
                    touchY = ev.getY(pointerIndex)
                    pointerId = ev.getPointerId(0)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val id = pointerId
                if (id == -1) {
                    return true
                }
                // The tracked id is mapped to its current index because indices shift as other
                // fingers go down and up.
                val pointerIndex = ev.findPointerIndex(id)
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)
                // While pinching, panning is skipped and ScaleListener moves the offsets instead.
                if (scaleDetector.isInProgress) {
                    scaleCallback?.invoke(true)
                } else {
                    offsetX += (x - touchX)
                    offsetY += (y - touchY)
                    invalidate()
                    if (scale > minScale * THRETHOLD_SCALE) {
                        scaleCallback?.invoke(true)
                    }
                }
                // Updated on every move so each delta covers only the last step, and the pinch
                // focus follows the finger.
                touchX = x
                touchY = y
            }

            MotionEvent.ACTION_CANCEL -> {
                pointerId = -1
                scaleCallback?.invoke(false)
            }

            MotionEvent.ACTION_UP -> {
                val time = System.currentTimeMillis()
                // Ups at 1000 ms and 1200 ms differ by 200, under 300, so the second one resets
                // the zoom.
                val diff = time - lastTapTime
                // A second tap within 300 ms resets the scale.
                if (diff < 300L) {
                    initializer()
                    return true
                } else {
                    pointerId = -1
                    if (ev.pointerCount == 1) {
                        lastTapTime = time
                    }
                    scaleCallback?.invoke(false)
                }
            }

            // If the lifted finger was the tracked one, tracking moves to index 1 when index 0
            // lifted, else to index 0. Deltas then restart from that finger's position so the
            // image does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                ev.actionIndex.also { pointerIndex ->
                    val touchedUpId = ev.getPointerId(pointerIndex)
                    if (touchedUpId == pointerId) {
                        var newIndex = 0
                        if (pointerIndex == 0) {
                            newIndex = 1
                        }
                        touchX = ev.getX(newIndex)
                        touchY = ev.getY(newIndex)
                        pointerId = ev.getPointerId(newIndex)
                    }
                }
            }
        }
        // Consumes every event so the view keeps receiving the rest of each gesture.
        return true
    }

    /**
     * Multiplies scale by the detector's step factor, clamps it, and shifts the offsets so the
     * drawable point under touchX and touchY stays under it.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleCallback?.invoke(true)
            previousScale = scale
            scale *= detector.scaleFactor
            scale = scale.coerceAtMost(maxScale).coerceAtLeast(minScale)
            if (previousScale != scale) {
                // (touchX - offsetX) / previousScale is the drawable point under the finger;
                // scaling it by the new scale and subtracting its old distance gives the shift.
                // Touch 100, offset 0, scale 1 to 2 moves offset to -100, and -100 + 100 * 2 is
                // still 100.
                offsetX -= (touchX - offsetX) / previousScale * scale - (touchX - offsetX)
                offsetY -= (touchY - offsetY) / previousScale * scale - (touchY - offsetY)
                previousScale = scale
            }
            // Clamping the offsets to the edges happens in the following onDraw.
            invalidate()
            return true
        }
    }

}
