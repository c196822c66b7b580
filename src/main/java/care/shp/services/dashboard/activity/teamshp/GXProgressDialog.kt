/*
 * Transparent dialog that loops an indicator animation across the children of ll_indicator. start
 * picks the child at currentIndex and posts message 0. The handler then fades that child in and
 * shrinks it into place. When a child's animation ends, the update listener either advances to the
 * next child or, after index 4, posts message 2 to hide every child and restart from 0. dismiss
 * strips the listeners and pending messages so the loop cannot restart.
 */
package care.shp.services.dashboard.activity.teamshp

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import care.shp.R

class GXProgressDialog(context: Context) : Dialog(context, R.style.CardView) {
    private var currentIndex = 0
    private val llIndicator: LinearLayout
    private var currentIndicator: View? = null
    /**
     * The handler is bound to the creating thread's Looper, so the dialog must be built on a
     * thread that has one, such as the main thread; otherwise the !! throws.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object: Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                0 -> {
                    currentIndicator?.run {
                        this.scaleX = 3f
                        this.scaleY = 3f
                        // Each child starts at three times its size and shrinks to normal while
                        // fading to full opacity over 300 ms.
                        this.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setUpdateListener(animatorUpdateListener)
                    }
                }
                2 -> {
                    currentIndex = 0
                    initIndicator()
                }
            }
        }
    }
    private val animatorUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue as Float
        // The animated fraction ends at exactly 1, so this check marks the point where the current
        // child's animation has finished.
        if (1.0 == value.toDouble()) {
            if (currentIndex == 4) {
                handler.sendEmptyMessage(2)
            } else {
                currentIndex += 1
                start()
            }
        }
    }

    init {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_team_shp_progress)
        llIndicator = findViewById(R.id.ll_indicator)
        start()
    }
    private fun clearIndicator() {
        llIndicator.clearAnimation()
        llIndicator.animate().setUpdateListener(null)
        handler.removeCallbacksAndMessages(null)
        for (i in 0 until llIndicator.childCount)
            llIndicator.getChildAt(i).animate().setUpdateListener(null)
    }
    private fun initIndicator() {
        for (i in 0 until llIndicator.childCount)
            llIndicator.getChildAt(i).alpha = 0f
        start()
    }
    private fun start() {
        currentIndicator = llIndicator.getChildAt(currentIndex)
        handler.sendEmptyMessage(0)
    }

    override fun dismiss() {
        clearIndicator()
        super.dismiss()
    }
}
