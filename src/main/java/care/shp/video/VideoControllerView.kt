/*
 * Builds a control bar at the bottom of a FrameLayout, which show adds to the anchor and hide
 * removes. Two main-looper handlers run it. One handles the fade-out and refreshes progress every
 * 500 ms while the bar is shown. The other ticks once a second from construction until
 * videoTimeHandlerRemoveMessage, counting the seconds in which the player reports playing.
 * setAnchorView must come before show, or nothing appears even though isShowing becomes true.
 * setMediaPlayer must be called before the buttons and seek bar do anything.
 */
package care.shp.video

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView

/**
 * Video controls laid over an anchor view: play/pause, elapsed time, seek bar and length, for a
 * MediaPlayerControl such as a VideoView. It also counts the seconds actually played
 * (returnTotalTime), one tick a second while the video plays. It is no view itself (its caller looks
 * up the anchor with findViewById inside apply, which must reach the activity): its bar is.
 */
class VideoControllerView(context: Context) {
    private val root = FrameLayout(context)
    private var player: MediaController.MediaPlayerControl? = null
    private var anchor: ViewGroup? = null
    /**
     * Counts one-second samples in which isPlaying was true, not the playback position.
     */
    private var totalTime = 0
    /**
     * True while the user holds the thumb, so the refresh loop does not pull the thumb back under
     * their finger.
     */
    private var dragging = false

    var isShowing = false
        private set

    private val btnPause = ImageButton(context)
    private val tvCurrent = TextView(context)
    private val tvEnd = TextView(context)
    private val seekBar = SeekBar(context)

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                FADE_OUT -> hide()
                SHOW_PROGRESS -> {
                    if (!dragging) setProgress()
                    // The loop re-posts itself only while shown, so it stops on its own after
                    // hide.
                    if (isShowing) sendEmptyMessageDelayed(SHOW_PROGRESS, 500L)
                }
            }
        }
    }

    // Counts played seconds whether or not the controls are shown.
    private val videoTimeHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Reschedules itself whatever the state, so counting goes on until its messages are
            // removed.
            if (player?.isPlaying == true) totalTime++
            sendEmptyMessageDelayed(0, 1000L)
        }
    }

    init {
        btnPause.setOnClickListener {
            player?.let { if (it.isPlaying) it.pause() else it.start() }
            updatePausePlay()
        }
        tvCurrent.setTextColor(Color.WHITE)
        tvEnd.setTextColor(Color.WHITE)
        // Progress is in thousandths of the duration.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val p = player ?: return
                // setProgress also changes the progress, which calls this listener with fromUser
                // false; that case must not seek.
                if (!fromUser) return
                // For example, a duration of 120000 ms and progress 250 give 30000 ms. Long
                // arithmetic keeps duration times progress from overflowing Int.
                val position = p.duration.toLong() * progress / 1000L
                p.seekTo(position.toInt())
                tvCurrent.text = stringForTime(position.toInt())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                dragging = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                dragging = false
                setProgress()
            }
        })
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Black at half opacity (alpha 0x80).
            setBackgroundColor(0x80000000.toInt())
            addView(btnPause)
            addView(tvCurrent)
            // Zero width with weight 1 gives the seek bar all the width the other views leave.
            addView(seekBar, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(tvEnd)
        }
        root.addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Starts counting played time when the controller is constructed.
        videoTimeHandler.sendEmptyMessage(0)
    }

    fun setAnchorView(view: ViewGroup) {
        anchor = view
    }

    fun setMediaPlayer(player: MediaController.MediaPlayerControl?) {
        this.player = player
        updatePausePlay()
    }

    /**
     * Shows the controls; they hide again after timeout ms, or stay until hide() with 0.
     */
    fun show(timeout: Int) {
        if (!isShowing) {
            // Adds the bar only once; a repeated show just refreshes the bar and restarts its
            // timeout.
            anchor?.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            isShowing = true
        }
        setProgress()
        updatePausePlay()
        handler.sendEmptyMessage(SHOW_PROGRESS)
        // Cancels any pending fade-out, so the new timeout replaces the old one; a timeout of 0
        // leaves the bar up.
        handler.removeMessages(FADE_OUT)
        if (timeout != 0) handler.sendEmptyMessageDelayed(FADE_OUT, timeout.toLong())
    }

    fun hide() {
        anchor?.removeView(root)
        isShowing = false
        handler.removeMessages(SHOW_PROGRESS)
    }

    /** Seconds played so far. */
    fun returnTotalTime(): Int = totalTime

    /** Stops counting played time, so returnTotalTime no longer changes. */
    fun videoTimeHandlerRemoveMessage() {
        // A null token removes every pending tick.
        videoTimeHandler.removeCallbacksAndMessages(null)
    }

    private fun setProgress() {
        val p = player ?: return
        val position = p.currentPosition
        val duration = p.duration
        // The check avoids dividing by zero while the duration is unknown. For example, position
        // 30000 of 120000 gives 250.
        if (duration > 0) seekBar.progress = (1000L * position / duration).toInt()
        // bufferPercentage runs from 0 to 100, so it is scaled to the 0 to 1000 range.
        seekBar.secondaryProgress = p.bufferPercentage * 10
        tvCurrent.text = stringForTime(position)
        tvEnd.text = stringForTime(duration)
    }

    private fun updatePausePlay() {
        btnPause.setImageResource(
            if (player?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    private fun stringForTime(ms: Int): String {
        val seconds = ms / 1000
        // Hours appear only from an hour on. For example, 3725000 ms is 3725 s, shown as
        // "1:02:05"; 65000 ms is shown as "01:05".
        return if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    companion object {
        /**
         * Message codes for the control handler: FADE_OUT hides the bar, SHOW_PROGRESS runs the
         * refresh loop.
         */
        private const val FADE_OUT = 1
        private const val SHOW_PROGRESS = 2
    }
}
