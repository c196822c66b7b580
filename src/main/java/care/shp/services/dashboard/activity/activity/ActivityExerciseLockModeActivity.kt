/*
 * Shows live exercise figures on a screen that can appear over the lock screen, fed by the
 * RealtimeExerciseService held by the application object. Each onResume fetches the service,
 * creates a new TextToSpeech engine and calls setView. setView fills the grid from the service's
 * current data and registers a lock-mode callback; each callback stores the figures in fields,
 * then updateTime and updateExerciseData run. For the treadmill sensor exercise, the activity also
 * takes sensor callbacks, and onUpdateData overwrites distance and speeds. updateTime calls
 * speakOut when elapsed time hits a multiple of the guide interval.
 */
package care.shp.services.dashboard.activity.activity

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.WindowManager
import android.widget.GridView
import android.widget.TextView

import care.shp.R
import care.shp.background.model.MeasureSensorDataModel
import care.shp.background.model.RealtimeExerciseData
import care.shp.background.service.RealtimeExerciseService
import care.shp.ble.sensor.SensorConnector
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.dashboard.activity.adapter.ExerciseValueGridAdapter
import care.shp.services.dashboard.activity.customview.SlideButtonView

import java.util.Locale

class ActivityExerciseLockModeActivity : BaseActivity(), TextToSpeech.OnInitListener, SensorConnector.SensorCallback {
    private var realtimeExerciseService: RealtimeExerciseService? = null
    private var mProgressDialog: ProgressDialog? = null
    private var mAdapter: ExerciseValueGridAdapter? = null
    private lateinit var tvTime: TextView
    private lateinit var mGridView: GridView

    /**
     * Set in onCreate and defaults to "I" when the extra is missing; only "O" adds the distance
     * and speed sentences in speakOut.
     */
    private lateinit var mInputType: String //입력 유형 I: 입력, O: 출력
    private var mExerciseInfoModel: ExerciseListItemModel? = null
    private var mTime = "00:00:00"
    private var mCalories = 0.0
    private var mDistance = 0.0
    private var mAvgSpeed = 0.0
    private var mCurrentSpeed = 0.0
    private var mHeartRate = 0
    private var mTtsExerciseGuide: TextToSpeech? = null
    private var mUtteranceId: String? = null
    /**
     * Set in setView by comparing the exercise id with the treadmill id resource; when true, the
     * service snapshot's distance and speeds are not copied and sensor updates are registered.
     */
    private var isSensorMode = false //트레드밀 기기 사용시
    private fun initView() {
        tvTime = findViewById(R.id.tv_exercise_time)
        mAdapter = ExerciseValueGridAdapter(this)
        // The heart-rate cell is enabled only when a device name is stored in preferences.
        if (StringUtil.isNotNullAndEmpty(PreferencesUtil.getDeviceName(this))) mAdapter!!.enableHrm()
        mGridView = findViewById(R.id.gridView)
        mGridView.adapter = mAdapter
        val buttonView = findViewById<SlideButtonView>(R.id.sbv_unlock)
        // Sliding the unlock control turns off the service's sleep mode before this screen closes.
        buttonView.setSlideButtonListener(object : SlideButtonView.SlideButtonListener {
            override fun handleSlide() {
                realtimeExerciseService?.isSleepMode(false)
                finish()
            }
        })
    }

    /**
     * Does nothing when the application has no service, and runs on every onResume, so the
     * lock-mode callback is registered again each time.
     */
    private fun setView() {
        if (realtimeExerciseService != null) {
            isSensorMode = getString(R.string.treadmill_sensor_exercise_id) == mExerciseInfoModel?.exrcsId
            if (isSensorMode) {
                realtimeExerciseService!!.sensorConnector?.setSensorCallback(this)
            }
            mTime = realtimeExerciseService!!.startTime
            // While playType equals "play_type_init", the figure fields keep their defaults and no
            // grid refresh happens here.
            if (realtimeExerciseService!!.playType != "play_type_init") {
                val sCalories = MathUtil.toMathFloor(realtimeExerciseService!!.mRealtimeExerciseData.calories, "#,###", "-")
                mCalories = realtimeExerciseService!!.mRealtimeExerciseData.calories
                if (mAdapter != null) mAdapter!!.setValue(0, sCalories, true)
                if (!isSensorMode) {
                    mDistance = realtimeExerciseService!!.mRealtimeExerciseData.distance
                    mAvgSpeed = realtimeExerciseService!!.mRealtimeExerciseData.avgSpeed
                    mCurrentSpeed = realtimeExerciseService!!.mRealtimeExerciseData.speed
                }
                // This overwrites the floored calorie text at index 0 with toNumFormatObject
                // output and writes mHeartRate to index 4.
                updateExerciseData()
            }
            val sHeartRate = MathUtil.toNumFormatObject(realtimeExerciseService!!.mRealtimeExerciseData.heartRate, "#,###", "-")
            // Runs after updateExerciseData so the service's heart rate replaces the value just
            // written from mHeartRate.
            if (mAdapter != null) mAdapter!!.setValue(4, sHeartRate, true)


            // 실시간 운동 데이터 리스너
            val service = realtimeExerciseService!!
            service.setLockModeCallback(this) { iRealtimeExerciseData: RealtimeExerciseData ->
                mCalories = iRealtimeExerciseData.calories
                mDistance = iRealtimeExerciseData.distance
                mAvgSpeed = iRealtimeExerciseData.avgSpeed
                mCurrentSpeed = iRealtimeExerciseData.speed
                mHeartRate = iRealtimeExerciseData.heartRate
                // mExerciseTime becomes totalTime for the interval check, and startTime is the
                // text shown in tvTime.
                updateTime(service.startTime, service.mExerciseTime)
                updateExerciseData()
            }
        }


    }


    /**
     * 음성안내 (음성 안내 텍스트 등록)
     */
    private fun speakOut(exerciseMinute: Int) {
        if (mTtsExerciseGuide != null) {
            // QUEUE_FLUSH drops any pending speech; every later sentence uses QUEUE_ADD so they
            // play in this order.
            mTtsExerciseGuide!!.speak(getString(R.string.activity_playing_exercise), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId)
            val exerciseVoiceAlarm = ExerciseUtil.getExerciseVoiceAlarm(this)
            // When voice guidance is off, only the opening sentence above is spoken.
            if (!PreferencesUtil.getIsVoiceGuideSetting(this)) return
            if (exerciseVoiceAlarm.exerciseTime) {
                // 75 minutes is spoken as 1 hour and 15 minutes; below 60, the minute count is
                // used as is.
                if (exerciseMinute >= 60) mTtsExerciseGuide!!.speak(String.format(
                        getString(R.string.activity_play_finish_exercise_time_include_hour),
                        exerciseMinute / 60,
                        exerciseMinute % 60
                    ), TextToSpeech.QUEUE_ADD, null, mUtteranceId) else mTtsExerciseGuide!!.speak(String.format(
                        getString(R.string.activity_play_finish_exercise_time), exerciseMinute
                    ), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
            }
            // Calories are truncated to a whole number, so 123.9 is spoken as 123.
            if (exerciseVoiceAlarm.consumedCalorie) mTtsExerciseGuide!!.speak(String.format(
                    getString(R.string.activity_play_finish_consumed_calorie), mCalories.toInt()
                ), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
            if ("O" == mInputType) {
                if (exerciseVoiceAlarm.exerciseDistance) mTtsExerciseGuide!!.speak(String.format(
                        getString(R.string.activity_play_finish_exercise_distance), mDistance
                    ), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                if (exerciseVoiceAlarm.exerciseSpeed) mTtsExerciseGuide!!.speak(String.format(
                        getString(R.string.activity_play_finish_exercise_speed), mAvgSpeed
                    ), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                if (exerciseVoiceAlarm.currentSpeed) mTtsExerciseGuide!!.speak(String.format(
                        getString(R.string.activity_play_finish_exercise_current_speed), mCurrentSpeed
                    ), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
            }
            mTtsExerciseGuide!!.speak(getString(R.string.activity_playing_comment), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
        }
    }

    /**
     * Grid cells are indexed 0 calories, 1 distance, 2 average speed, 3 current speed and 4 heart
     * rate; calories and heart rate use "#,###" and the rest "#.##".
     */
    private fun updateExerciseData() {
        if (mAdapter != null) {
            val sCalories = MathUtil.toNumFormatObject(mCalories, "#,###", "-")
            val sDistance = MathUtil.toNumFormatObject(mDistance, "#.##", "-")
            val sAvgSpeed = MathUtil.toNumFormatObject(mAvgSpeed, "#.##", "-")
            val sCurrentSpeed = MathUtil.toNumFormatObject(mCurrentSpeed, "#.##", "-")
            val sHeartRate = MathUtil.toNumFormatObject(mHeartRate, "#,###", "-")
            mAdapter!!.setValue(0, sCalories)
            mAdapter!!.setValue(1, sDistance)
            mAdapter!!.setValue(2, sAvgSpeed)
            mAdapter!!.setValue(3, sCurrentSpeed)
            mAdapter!!.setValue(4, sHeartRate)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    private fun updateTime(startTime: String, totalTime: Int) {
        tvTime.text = startTime
        if (PreferencesUtil.getIsVoiceGuideSetting(this)) {
            val exerciseVoiceAlarm = ExerciseUtil.getExerciseVoiceAlarm(this)
            if (!PreferencesUtil.getIsVoiceGuideSetting(this)) return
            val intervalMinute = exerciseVoiceAlarm.exerciseGuideInterval
            // The zero checks prevent a modulo by zero and a call at time zero.
            if (intervalMinute != 0 && totalTime != 0) {
                // For example, totalTime 1200 with interval 600 gives 1200 % 600 == 0, so
                // speakOut(20) is called.
                if (totalTime % intervalMinute == 0) {
                    speakOut(totalTime / 60)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the window show over the keyguard, turn the screen on and keep it on.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.layout_exercise_lockmode)
        val intent = intent
        if (intent != null) {
            mInputType = intent.getStringExtra("INPUT_EXERCISE_TYPE") ?: "I"
            // The result can be null, and then isSensorMode ends up false in setView.
            mExerciseInfoModel = intent.getSerializableExtra("fitnessInfoModel") as ExerciseListItemModel?
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (mProgressDialog == null) mProgressDialog = ProgressDialog(this, null)
        // A new engine is made each time because onPause shuts the previous one down; onInit fires
        // when it is ready.
        mTtsExerciseGuide = TextToSpeech(this, this)
        realtimeExerciseService = shpApplication!!.mRealtimeExerciseService
        setView()
    }

    override fun onDestroy() {
        // Passes nulls to drop this activity's lock-mode listener from the service.
        realtimeExerciseService?.setLockModeCallback(null, null)
        super.onDestroy()
    }

    override fun onPause() {
        if (mTtsExerciseGuide != null) {
            // stop halts current speech, and shutdown releases the engine's resources.
            mTtsExerciseGuide!!.stop()
            mTtsExerciseGuide!!.shutdown()
        }
        super.onPause()
    }

    override fun onInit(status: Int) {
        // The language is set to Korean only when initialization did not return ERROR.
        if (status != TextToSpeech.ERROR) {
            if (mTtsExerciseGuide != null) mTtsExerciseGuide!!.language = Locale.KOREAN
        }
    }

    //Sensor
    override fun onConnected() {
        super.onConnected()
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }

    override fun onReady(errorCode: Int) {
        super.onReady(errorCode)
    }

    override fun onUpdateData(mMeasureSensorDataModel: MeasureSensorDataModel) {
        super.onUpdateData(mMeasureSensorDataModel)
        // runOnUiThread puts the field writes and grid refresh on the UI thread; calories and
        // heart rate are left unchanged.
        runOnUiThread {
            mDistance = mMeasureSensorDataModel.distance
            mAvgSpeed = mMeasureSensorDataModel.avgSpeed
            mCurrentSpeed = mMeasureSensorDataModel.speed
            updateExerciseData()
        }
    }

    override fun onStop(errorCode: Int) {
        // The qualified super calls the sensor callback's onStop(Int), not the activity's
        // lifecycle onStop().
        super<SensorConnector.SensorCallback>.onStop(errorCode)
    }

    override fun onError() {
        super.onError()
    }

    override fun onETC(errorCode: Int) {
        super.onETC(errorCode)
    }
}
