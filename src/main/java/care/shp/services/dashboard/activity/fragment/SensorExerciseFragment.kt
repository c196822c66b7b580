/*
 * Shows a live exercise screen for a connected sensor, coloring the header by heart-rate zone and
 * switching between a bouncing heart and a three-dot loading indicator. The base exercise fragment
 * drives it through lifecycle hooks: initView binds views, startMode/resumeMode/pauseMode send
 * sensor commands, handleMessage reacts to connection codes, and updateHeartRateList pushes new
 * readings. Both animations re-arm themselves from their own update listeners and stop only when
 * their view is GONE, so the visibility set in updateHeartRateList is what chooses which loop
 * keeps running. mMaxHrm, read in initView, must be set before readings arrive because it is the
 * zone divisor.
 */
package care.shp.services.dashboard.activity.fragment

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.ble.record.SensorRecord
import care.shp.ble.sensor.SensorConnector
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.SpanUtil
import care.shp.model.server.SensorExerciseModel
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity

class SensorExerciseFragment(sensorConnector: SensorConnector) : BaseExerciseFragment() {
    /**
     * Maximum heart rate from ExerciseUtil, used as the 100% reference for zones; it stays 0.0
     * until initView runs.
     */
    private var mMaxHrm = 0.0
    /**
     * Nullable so every command call can skip quietly; startMode treats null as missing connection
     * data and closes the screen.
     */
    private var mSensorConnector: SensorConnector? = sensorConnector
    // View
    private lateinit var rlTopMain: RelativeLayout
    private lateinit var llBandState: LinearLayout
    private lateinit var tvBandState: TextView
    private lateinit var btnBandReconnect: Button
    private lateinit var rlHeartRate: RelativeLayout
    private lateinit var llBandLoading: LinearLayout
    private lateinit var imgHeartRate: ImageView
    private lateinit var llBandBanner: LinearLayout
    private lateinit var tvZone: TextView
    private lateinit var tvHrm: TextView
    private lateinit var llSensorChange: LinearLayout

    /**
     * Latest list handed in by updateHeartRateList; null until the first update.
     */
    private var hrmList: ArrayList<Map<String, Any>>? = null
    /**
     * Guards the server record request in startMode so it is sent at most once per fragment
     * instance; it is never reset.
     */
    private var isRunningTreadmillExercise = false

    override fun getHeartRateList(): ArrayList<Map<String, Any>> {
        // Returns a fresh empty list rather than null before any reading has arrived.
        return hrmList ?: ArrayList()
    }

    /**
     * Only the codes below change the view; any other value is handled by super alone.
     */
    override fun handleMessage(act: ActivityExerciseDetailActivity, what: Int) {
        super.handleMessage(act, what)
        when (what) {
            // Hides the reconnect button while the wait message is shown so it cannot be pressed
            // again meanwhile.
            1 -> {
                btnBandReconnect!!.visibility = View.INVISIBLE
                tvBandState!!.setText(R.string.setting_wearable_connect_toast_wait)
            }

            2 -> {
                rlHeartRate!!.visibility = View.VISIBLE
                llBandState!!.visibility = View.GONE
            }

            // Both codes lead to the same disconnected layout: banner and heart-rate area hidden,
            // state text and reconnect button shown.
            0,
            133 -> {
                llBandBanner!!.visibility = View.GONE
                rlHeartRate!!.visibility = View.GONE
                llBandState!!.visibility = View.VISIBLE
                btnBandReconnect!!.visibility = View.VISIBLE
                tvBandState!!.setText(R.string.setting_wearable_state_disconnected)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sensor_exercise_detail, container, false)
    }

    override fun initView() {
        super.initView()
        // Loaded here, before any reading can be processed, because updateHeartRateList divides by
        // it.
        mMaxHrm = ExerciseUtil.getMaxHrm(requireActivity())

        rlTopMain = findViewById(R.id.rl_top_main)
        llBandState = findViewById(R.id.ll_band_reconnect)
        tvBandState = findViewById(R.id.tv_band_state)
        btnBandReconnect = findViewById(R.id.btn_band_reconnect)
        btnBandReconnect?.setOnClickListener(this)
        rlHeartRate = findViewById(R.id.rl_heart_rate)
        llBandLoading = findViewById(R.id.ll_band_loading)
        imgHeartRate = findViewById(R.id.img_heart_rate)

        llBandBanner = findViewById(R.id.ll_band_banner)
        tvZone = findViewById(R.id.tv_zone)
        tvHrm = findViewById(R.id.tv_hrm)

        llSensorChange = findViewById(R.id.ll_sensor_change)
        findViewById<Button>(R.id.btn_change_sensor).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sensor_name).text = mSensorConnector?.mDevice?.name

        // For users without a wearable, the banner stays visible and its existing text gets color
        // spans, with a text size added on the second span; wearable users never see the banner.
        if (!shpApplication!!.mWearableManager.isWearableUser()) {
            findViewById<TextView>(R.id.tv_banner_dept).let {
                it.text = SpanUtil.getSpan(
                    it.text.toString(),
                    SpanUtil.SpanData(
                        ContextCompat.getColor(requireContext(), R.color.color_63c2d0),
                        0,
                        4,
                        SpanUtil.SpanType.COLOR
                    ),
                    SpanUtil.SpanData(
                        ContextCompat.getColor(requireContext(), R.color.color_63c2d0),
                        18f,
                        20,
                        34,
                        SpanUtil.SpanType.COLOR,
                        SpanUtil.SpanType.TEXT_SIZE
                    )
                )
            }

        } else {
            llBandBanner!!.visibility = View.GONE
        }
    }

    /**
     * Steps 0→1→2→3 form one heartbeat (grow to 1.2, dip to 1.12, grow to 1.2, settle to 1.0),
     * then the cycle restarts at 0 with a 500 ms pause. Example: step 0 waits 500 ms and scales to
     * 1.2 over 110 ms, then step 1 takes 50 ms.
     */
    private fun showHeartRateAnimation(step: Int) {
        // The only exit from the loop: once the heart image is GONE, no further step is scheduled.
        if (imgHeartRate!!.visibility == View.GONE) {
            return
        }

        val scale: Float
        val duration: Long
        val delay: Long
        when (step) {
            0 -> {
                scale = 1.2f
                duration = 110
                delay = 500
            }

            1 -> {
                scale = 1.12f
                duration = 50
                delay = 0
            }

            2 -> {
                scale = 1.2f
                duration = 50
                delay = 0
            }

            else -> {
                scale = 1f
                duration = 110
                delay = 0
            }
        }

        // View.animate() returns the same animator for the view, so this delay applies to the
        // animation configured on the next line.
        imgHeartRate!!.animate().setStartDelay(delay)
        imgHeartRate!!.animate().scaleX(scale).scaleY(scale).setDuration(duration)
            .setInterpolator(OvershootInterpolator(1f))
            .setUpdateListener { animation ->
                if (animation.animatedValue == 1f) {
                    var newStep = step
                    newStep = if (step == 3) {
                        0
                    } else {
                        step + 1
                    }
                    showHeartRateAnimation(newStep)
                }
            }
            .start()
    }

    /**
     * Starts one dot every 100 ms: step 0 schedules 1, step 1 schedules 2, step 2 schedules
     * nothing. The loop restarts from stopAnimation when dot 2 has landed.
     */
    private fun showLoadingAnimation(step: Int) {
        // The loop ends once the loading row is GONE, checked before each dot is scheduled.
        if (llBandLoading!!.visibility == View.GONE) {
            return
        }

        Handler(Looper.getMainLooper()).postDelayed(
            {
                startAnimation(step)
                when (step) {
                    0 -> {
                        showLoadingAnimation(1)
                    }

                    1 -> {
                        showLoadingAnimation(2)
                    }
                }
            },
            100
        ) // 0.1초 후에 실행
    }

    /**
     * Lifts the dot at index step by 8 dp over 200 ms, then drops it back via stopAnimation. The
     * row is expected to have at least three children, since indexes 0 to 2 are used.
     */
    private fun startAnimation(step: Int) {
        val translationY: Int = DisplayUtil.convertDpToPixel(8f)
        val imgCircle: View = llBandLoading.getChildAt(step)
        imgCircle.animate().setInterpolator(LinearInterpolator())
        imgCircle.animate().translationY(-translationY.toFloat()).setDuration(200)
            .setUpdateListener { animation ->
                val changeValue = animation.animatedValue as Float
                if (changeValue == 1f) {
                    stopAnimation(step)
                }
            }
            .start()
    }

    /**
     * Returns the dot to its resting position with a slight overshoot. Only the last dot (index 2)
     * triggers the 180° to 360° spin of the whole row, which then calls showLoadingAnimation(0) to
     * repeat the sequence.
     */
    private fun stopAnimation(index: Int) {
        val imgCircle: View = llBandLoading.getChildAt(index)
        imgCircle.animate().setInterpolator(OvershootInterpolator(0.5f))
        imgCircle.animate().translationY(0f)
            .setUpdateListener { animation ->
                if (index == 2) {
                    val changeValue = animation.animatedValue as Float
                    if (changeValue == 1f) {
                        llBandLoading.rotation = 180f
                        llBandLoading.animate().rotation(360f).setDuration(250)
                            .setUpdateListener { rotationAnimation ->
                                // checks the value of the rotation animation
                                val changeValue = rotationAnimation.animatedValue as Float
                                if (changeValue == 1f) {
                                    showLoadingAnimation(0)
                                }
                            }
                            .start()
                    }
                }
            }
            .start()
    }

    /**
     * Only the last entry's "HRM" value is shown, and it is cast to Int. UI changes are posted to
     * the UI thread because updates may come from another thread.
     */
    override fun updateHeartRateList(hrmList: ArrayList<Map<String, Any>>) {
        this.hrmList = hrmList

        if (ArrayUtil.isNotNullAndEmpty(hrmList)) {
            hrmList.last()["HRM"]?.let { it ->
                activity?.runOnUiThread {
                    val dr: Drawable =
                        ContextCompat.getDrawable(requireActivity(), R.drawable.background_exercise_layout_heartrate)!!
                    // The layered background holds one GradientDrawable per zone, looked up by
                    // layer id below; it is set first and then replaced by the chosen single
                    // layer.
                    val bgDrawable = dr as LayerDrawable
                    rlTopMain!!.background = bgDrawable

                    val hrm = it as Int
                    // Example: hrm 152 with mMaxHrm 190 gives 80.0, which selects ZONE 4; hrm 0
                    // gives 0 and the default layer with an empty label.
                    val rate = (hrm / mMaxHrm) * 100

                    // A zero reading means no value yet: it shows the loading dots and hides the
                    // heart, and the heart loop stops on its next visibility check.
                    if (hrm == 0) {
                        llBandLoading!!.visibility = View.VISIBLE
                        imgHeartRate!!.visibility = View.GONE
                        showLoadingAnimation(0)
                    } else {
                        llBandLoading!!.visibility = View.GONE
                        imgHeartRate!!.visibility = View.VISIBLE
                        showHeartRateAnimation(0)
                    }

                    val id: Int
                    val zone: String
                    // Thresholds are checked from highest to lowest, so each rate falls into the
                    // first band it reaches; anything below 50 uses the default background.
                    if (rate >= 90) {
                        id = R.id.sensor_heartrate_zone_5
                        zone = "ZONE 5"
                    } else if (rate >= 80) {
                        id = R.id.sensor_heartrate_zone_4
                        zone = "ZONE 4"
                    } else if (rate >= 70) {
                        id = R.id.sensor_heartrate_zone_3
                        zone = "ZONE 3"
                    } else if (rate >= 60) {
                        id = R.id.sensor_heartrate_zone_2
                        zone = "ZONE 2"
                    } else if (rate >= 50) {
                        id = R.id.sensor_heartrate_zone_1
                        zone = "ZONE 1"
                    } else {
                        id = R.id.sensor_heartrate_default
                        zone = ""
                    }

                    val gradientDrawable = dr.findDrawableByLayerId(id) as GradientDrawable
                    rlTopMain!!.background = gradientDrawable

                    tvZone!!.text = zone
                    tvHrm!!.text = hrm.toString()
                }
            }
        }
    }

    /**
     * Nothing here switches between map and banner; the method is intentionally left empty.
     */
    override fun toggleMapAndBanding(isOutdoor: Boolean) {}

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_change_sensor) {
            // Only the change-sensor button is handled here; other clicks, such as the reconnect
            // button, are left to super.
            DialogUtil.showConfirmDialog(
                requireContext(),
                R.string.common_dialog_title,
                getString(R.string.dialog_confirm_treadmill_sensor_change),
                getString(R.string.common_dialog_btn_msg05),
                getString(R.string.common_dialog_btn_msg09),
                object : IDialogButtonListener() {
                    // Confirming ends the current exercise through the hosting activity and shows
                    // a loading progress in the meantime.
                    override fun onRightClick() {
                        shpApplication!!.showLoadingProgress()
                        baseActivity?.onExerciseEnd()
                    }
                }
            )
        }
    }

    override fun startMode() {
        super.startMode()

        // The sensor can no longer be changed once the exercise has started.
        llSensorChange!!.visibility = View.GONE
        showLoadingAnimation(0)

        mSensorConnector?.let { connector ->
            connector.sendCommand(SensorRecord.cmdStartExercise())

            // The request model carries the device name, so mDevice must be set on the connector
            // at this point.
            val model = SensorExerciseModel(connector.mDevice!!.name)
            // The start command is sent on every startMode call (and again on resuming, resumeMode).
            // The server record is requested only once for this fragment.
            if (!isRunningTreadmillExercise) {
                requestManager!!.sendRequest(activity, model, object : IHTTPListener() {
                    override fun <RQ : Any?, RS : Any?> onSuccess(
                        request: IBaseRequest<RQ, RS>?,
                        result: Any?,
                        refreshToken: Boolean
                    ) {
                        // When the response flags a token refresh, the same request is sent once
                        // more and its result is ignored.
                        if (refreshToken) {
                            requestManager!!.sendRequest(activity, model, object : IHTTPListener() {
                                override fun <RQ : Any?, RS : Any?> onSuccess(
                                    request: IBaseRequest<RQ, RS>?,
                                    result: Any?,
                                    refreshToken: Boolean
                                ) {

                                }
                            })
                        }
                    }
                })

                // Set as soon as the request is sent, not when it succeeds, so a failed request is
                // not retried by later startMode calls.
                isRunningTreadmillExercise = true
            }
        } ?: run { DialogUtil.showAlertDialog(requireContext(), "센서연결 정보 없음", object : IDialogButtonListener() { override fun onLeftClick() { requireActivity().finish() } })}
    }

    override fun resumeMode() {
        super.resumeMode()
        // Resuming starts the sensor again (03); its answer adds the pause to mPauseTimeMillis.
        mSensorConnector?.sendCommand(SensorRecord.cmdStartExercise())
    }

    override fun pauseMode() {
        super.pauseMode()

        // Pausing only tells the sensor to pause; with no connector, nothing is sent.
        mSensorConnector?.let { connector ->
            connector.sendCommand(SensorRecord.cmdPauseExercise())
        }
    }
}
