/*
 * Demo driver for GroundView: a main-thread tick every 100 ms advances a test distance and passes
 * its position within each 1000-unit lap to the view as progress from 0 to 100.
 */
package care.shp.proto.game

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import care.shp.R
import care.shp.common.base.activity.BaseActivity

class GameActivity : BaseActivity() {

    private var groundView : GroundView?= null
    /**
     * Accumulated test distance, kept across pause so the chain resumes where it stopped.
     */
    var mTestDistance = 0f
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_game)
        groundView = findViewById<GroundView>(R.id.groundView).apply {
            joinUser()
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onPause() {
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    private fun refresh() {
        update(mTestDistance)
    }

    /**
     * Re-posts itself every 100 ms on the main thread, adding 3 each tick, until the activity is
     * destroyed. onPause stops the chain and onResume starts it again.
     */
    fun update(distance : Float) {
        mHandler.postDelayed({
            println(distance)
            // Takes the remainder modulo 1000 and scales it to 0–100: distance 2345 gives 345,
            // then progress 34.5. It uses the value captured when the tick was posted, one step
            // behind mTestDistance.
            val meter = distance - (distance / 1000).toInt() * 1000
            groundView?.updateDistance(meter / 10)

            mTestDistance += 3f
            if (isDestroyed) {
                return@postDelayed
            }
            update(mTestDistance)
        },100)
    }
}
