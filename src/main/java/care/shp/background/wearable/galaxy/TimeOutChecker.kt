/*
 * Keeps one CountDownTimer per request label in a shared singleton, so a wearable request can run
 * a callback when no answer comes in time. getTimer builds and registers a timer but does not
 * start it; the caller must call start(). stopTimer cancels the timer registered for a label.
 */
package care.shp.background.wearable.galaxy

import android.os.CountDownTimer

class TimeOutChecker {
    private val timerMap = HashMap<String, CountDownTimer?>()
    /**
     * The timer runs 2000 ms by default and ticks every 500 ms. A new timer under an existing
     * label replaces the map entry without cancelling the older timer.
     */
    fun getTimer(label: String, delay: Long = 2000, callback: () -> Unit): CountDownTimer {
        val timer = object : CountDownTimer(delay, 500) {
            override fun onFinish() {
                println("wearable request waiting for label:$label ==> onFinish()")
                callback()
                // The identity check stops an older timer that finishes after being replaced from
                // cancelling the newer timer under the same label.
                if (timerMap[label] === this) stopTimer(label)
            }

            override fun onTick(millisUntilFinished: Long) {
                println("wearable request waiting for label:$label ==> $millisUntilFinished")
            }
        }
        // A new start_exercise timer cancels any pending stop_exercise timer, but only if a
        // start_exercise entry was already in the map.
        if ("start_exercise" == label) {
            if (timerMap.containsKey("start_exercise")) {
                timerMap["stop_exercise"]?.cancel()
            }
        }
        timerMap[label] = timer
        return timer
    }

    fun stopTimer(label: String) {
        timerMap[label]?.cancel()
    }

    companion object {
        private val MANAGER: TimeOutChecker = TimeOutChecker()
        fun getInstance(): TimeOutChecker {
            return MANAGER
        }
    }
}
