/*
 * Shows a full-screen pause screen during an exercise, with the elapsed time and four summary
 * values, and lets the user stop or resume through the constructor callbacks. If setSensorState
 * ran before show, show starts a 30-second countdown. That countdown ends early once the sensor
 * reports connected; otherwise it calls stop with SENSOR_CONNECTION_TIMEOUT. The connected state
 * captured in setSensorState decides whether the resume button resumes or reconnects. dismiss
 * always cancels the countdown first.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.SHPApplication
import care.shp.ble.sensor.SensorConnector
import care.shp.common.utils.ToastUtil
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.adapter.ExerciseValueGridAdapter

class ExercisePauseDialog(
    context: Context,
    val stop: (type: Int) -> Unit,
    private val resume: () -> Unit
) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), View.OnClickListener {

    /**
     * The cast throws at construction unless the context is an ActivityExerciseDetailActivity,
     * which resume needs to show the connecting dialog.
     */
    private val exerciseDetailActivity = context as ActivityExerciseDetailActivity
    private var exerciseValueGridAdapter: ExerciseValueGridAdapter? = null
    private lateinit var gridView: GridView

    companion object {
        const val SENSOR_CONNECTION_TIMEOUT = 1
        const val SENSOR_CLICK_STOP_EXERCISE = 2
    }

    private val countDownMillis = 30000L
    private val tickIntervalMillis = 1000L
    private var sensorConnector: SensorConnector? = null
    private var isSensorConnected = false
    private var isSensorStateSet = false
    private var isTimerRunning = false
    /**
     * Checks the connector every second; a connected sensor cancels the countdown, so onFinish
     * runs only if the sensor stays unconnected for 30 seconds.
     */
    private val countDownTimer = object : CountDownTimer(countDownMillis, tickIntervalMillis) {
        override fun onTick(millisUntilFinished: Long) {
            sensorConnector?.let {
                if (it.isConnected()) cancelTimer()
            }
        }

        override fun onFinish() {
            stop.invoke(SENSOR_CONNECTION_TIMEOUT)
            isTimerRunning = false
        }
    }

    fun cancelTimer() {
        // The flag avoids cancelling a timer that show never started, as when no sensor state was
        // set.
        if (isTimerRunning) {
            countDownTimer.cancel()
            isTimerRunning = false
        }
    }

    override fun dismiss() {
        cancelTimer()
        super.dismiss()
    }

    override fun onBackPressed() {
        // Back calls the resume callback directly, skipping the reconnect check in the member
        // resume, and then the default handling closes the dialog.
        resume.invoke()
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_pause_stop -> {
                stop.invoke(SENSOR_CLICK_STOP_EXERCISE)
                dismiss()
            }
            // This resolves to the member function resume, not the callback property of the same
            // name, so a disconnected sensor leads to a reconnect.
            R.id.btn_pause_resume -> resume()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exercise_lockmode)

        exerciseValueGridAdapter = ExerciseValueGridAdapter(context)
        gridView = findViewById(R.id.gridView)
        gridView.adapter = exerciseValueGridAdapter
        findViewById<Button>(R.id.btn_pause_stop).setOnClickListener(this)
        findViewById<Button>(R.id.btn_pause_resume).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_lock_mode).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_pause).visibility = View.VISIBLE
    }

    fun resume() {
        // isSensorConnected is the value captured in setSensorState. Reconnect uses the
        // application service's connector and leaves this dialog open; if that service or
        // connector is null, nothing happens.
        if (isSensorStateSet && !isSensorConnected) {
            SHPApplication.instance.mRealtimeExerciseService?.sensorConnector?.let {
                // 재연결
                it.reconnect()
                exerciseDetailActivity.showDeviceConnectingDialog()
            }
        } else {
            resume.invoke()
            dismiss()
        }
    }

    fun show(
        time: CharSequence,
        calorie: CharSequence,
        distance: CharSequence,
        averageSpeed: CharSequence,
        currentSpeed: CharSequence
    ) {
        // super.show runs onCreate on the first show, so the views and adapter below already
        // exist.
        super.show()
        findViewById<TextView>(R.id.tv_exercise_time).text = time
        if (isSensorStateSet) {
            countDownTimer.start()
            isTimerRunning = true
        }
        exerciseValueGridAdapter?.apply {
            // Grid positions 0 to 3 receive calorie, distance, average speed and current speed, in
            // that order.
            setValue(0, calorie.toString())
            setValue(1, distance.toString())
            setValue(2, averageSpeed.toString())
            setValue(3, currentSpeed.toString(), true)
        }

        if (isSensorStateSet) {
            // The button reads replay or reconnect to match the branch resume will take.
            val buttonRes =
                if (isSensorConnected) R.drawable.button_exercise_replay else R.drawable.button_exercise_reconnect
            val textRes =
                if (isSensorConnected) R.string.exercise_pause_mode_btn_resume else R.string.exercise_pause_mode_btn_reconnect

            findViewById<Button>(R.id.btn_pause_resume).setBackgroundResource(buttonRes)
            findViewById<TextView>(R.id.tv_pause_resume).text =
                context.getString(textRes)
            ToastUtil.toast(context, R.string.exercise_pause_info_toast_msg)
        }
    }

    /**
     * Must run before show to enable the countdown and reconnect button; the connected state is
     * read only here.
     */
    fun setSensorState(sensorConnector: SensorConnector) {
        this.sensorConnector = sensorConnector
        this.isSensorConnected = sensorConnector.isConnected()
        this.isSensorStateSet = true
    }
}
