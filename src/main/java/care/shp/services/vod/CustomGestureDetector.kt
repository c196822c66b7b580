/*
 * Turns raw touches on a view into two callbacks. A single tap fires singleTap only once the
 * double-tap window has passed without a second tap; a second tap within that window fires
 * doubleTap instead. setView routes the view's touches through a GestureDetector that reports back
 * to this listener.
 */
package care.shp.services.vod

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * 영상 화면의 좌/우 터치 영역. 한 번 누르면 singleTap(컨트롤러 표시), 두 번 누르면
 * doubleTap(10초 뒤로/앞으로)을 부른다.
 */
class CustomGestureDetector(context: Context, private val singleTap: () -> Unit, private val doubleTap: () -> Unit) :
    GestureDetector.SimpleOnGestureListener() {

    private val detector = GestureDetector(context, this)

    @SuppressLint("ClickableViewAccessibility")
    fun setView(view: View) {
        view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    /**
     * Returning true makes the touch listener report ACTION_DOWN as handled, so the view keeps
     * getting the rest of the gesture and taps can be detected.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        singleTap()
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        doubleTap()
        return true
    }
}
