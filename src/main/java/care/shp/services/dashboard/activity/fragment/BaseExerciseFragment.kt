/*
 * Base fragment for the exercise detail screen. It binds the start, lock and music buttons and the
 * time, calorie, distance and speed text views. It maps play-mode strings to button and
 * pause-dialog states on the UI thread, and sends button taps as command strings to the hosting
 * ActivityExerciseDetailActivity. The current play mode is kept in mPlayMode and copied into the
 * activity's mPlayType, which onResume reads back to restore the UI. initView runs from
 * onViewCreated and must come before any update or mode method, because the views are lateinit.
 * The map, heart-rate and location hooks are empty open methods that subclasses override.
 */
package care.shp.services.dashboard.activity.fragment

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import care.shp.R
import care.shp.background.service.RealtimeExerciseService
import care.shp.common.base.fragment.BaseFragment
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity

open class BaseExerciseFragment: BaseFragment()  {

    /**
     * IS_BAND_EXERCISING is a mode string for setExerciseMode, where it disables the buttons. The
     * Int constants are view-mode codes of the kind stored by topDisplayViewMode.
     */
    companion object VIEW_MODE {
        const val IS_BAND_EXERCISING = "is_exercised"

        /**
         * 운동 시작할 때
         */
        const val START_EXERCISE = 2

        /**
         * 운동 다시시작할 때
         */
        const val RESUME_EXERCISE = 3

        /**
         * map 운동
         */
        const val MAP = 11

        /**
         * band graph
         */
        const val BAND_GRAPH = 12

        /**
         * heart rate graph
         */
        const val HEART_RATE = 13

        /**
         * band connect guide
         */
        const val BAND_CONNECT_GUIDE = 14
    }


    //클래스 내부에서 Activity호출 시 사용
    val baseActivity: ActivityExerciseDetailActivity?
        get() {
            // A safe cast to a nullable type, so this is null while the fragment is detached. A
            // host of another activity type makes it throw ClassCastException.
            return activity as ActivityExerciseDetailActivity?
        }

    /**
     * When there is no host activity, the command is dropped without notice.
     */
    private fun sendExerciseCommand(exerciseMode: String) {
        baseActivity?.sendExerciseCommand(exerciseMode)
    }

    /**
     * Assigned only in initView. Reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btnLock: ImageButton
    private lateinit var btnStart: CheckBox
    private lateinit var btnMusic: ImageButton
    private lateinit var tvTime: TextView
    private lateinit var tvCalorie: TextView
    private lateinit var tvDistance: TextView
    private lateinit var tvAverageSpeed: TextView
    private lateinit var tvCurrentSpeed: TextView

    /**
     * Holds the last mode applied by setPlayMode. Cancel and unknown strings are stored here too.
     */
    private var mPlayMode = "play_type_init"
    private var mExerciseMode: String? = null

    /**
     * 상단 밴드/지도 표시 Mode
     */
    var mTopDisplayMode = 0

    //실내운동인 경우 true
    private var isIndoor = false


    /**
     * 운동버튼 활성화여부
     */
    fun setEnableBtn(isEnable: Boolean) {
        // Start and lock are always switched together. The music button stays as it is.
        btnStart.isEnabled = isEnable
        btnLock.isEnabled = isEnable
    }

    /**
     * Returns the displayed text, so the result is already formatted or is "-", not a number.
     */
    fun getCalorie() = tvCalorie.text.toString()




    open fun getHeartRateList(): ArrayList<Map<String, Any>> {
        return arrayListOf()
    }




    /**
     * outdoorMode or indoorMode
     */
    open fun setExerciseMode(exerciseMode: String) {
        // The mode is stored even when it matches no branch. An unknown string leaves the buttons
        // and isIndoor unchanged.
        mExerciseMode = exerciseMode
        when (exerciseMode) {
            IS_BAND_EXERCISING -> {
                setEnableBtn(false)
            }
            "O" -> {
                outdoorMode()
            }
            "I" -> {
                indoorMode()
            }
        }
    }

    open fun cancelLocationPermission() {

    }



    /**
     * 실내운동인 경우 호츨 Indoor Setting
     */
    open fun indoorMode() {
        isIndoor = true
    }

    /**
     * 실외운동인 경우 호출
     */
    open fun outdoorMode() {
        isIndoor = false
    }




    /**
     * 운동의 시작, 일시정지, 중단등 모드 변경시 호출
     */
    open fun setPlayMode(mode: String) {
        // While detached, the mode is neither applied nor recorded. Only a console line is
        // printed.
        if (activity != null) {
            // Posting to the UI thread lets service or background callbacks call this safely for
            // the views.
            requireActivity().runOnUiThread {
                if("play_type_init" == mode) {
                    initMode()
                } else if("play_type_ready" == mode) {
                    readyMode()
                } else if("play_type_start" == mode) {
                    startMode()
                } else if("play_type_pause" == mode) {
                    pauseMode()
                } else if("play_type_resume" == mode) {
                    resumeMode()
                } else if("play_type_stop" == mode) {
                   stopMode()
                } else if("play_type_cancel" == mode || "background" == mode) {
                    /**
                     *  background 상태에서 운동 취소
                     */
                    baseActivity?.showFinishDialog(true)
                }

                // This runs for every mode, including unmatched ones, so the activity's mPlayType
                // always follows the last requested string.
                mPlayMode = mode
                baseActivity?.mPlayType = mPlayMode
            }

        } else {
            println("setPlayMode ==> activity is null.")
        }
    }

    open fun initView() {
        // Each clickable view uses this fragment as its listener, so all taps go through onClick.
        btnLock = findViewById(R.id.btn_lock)
        btnLock.setOnClickListener(this)

        btnStart = findViewById(R.id.btn_start)
        btnStart.setOnClickListener(this)


        //퀵메뉴 Music 버튼
        btnMusic = findViewById(R.id.btn_music)
        btnMusic.setOnClickListener(this)

        tvTime = findViewById(R.id.tv_exercise_time)
        tvCalorie = findViewById(R.id.text_calorie)
        tvDistance = findViewById(R.id.tv_move_distance)
        tvAverageSpeed = findViewById(R.id.tv_avg_speed)
        tvCurrentSpeed = findViewById(R.id.tv_current_speed)
    }

    open fun updateTime(time: String?) {
        tvTime.text = time
    }

    open fun updateCalorie(calorie: String) {
        tvCalorie.text = calorie
    }

    /**
     * Distance and speeds use the "#.##" pattern here (two decimals), but setView uses "#.#" (one
     * decimal). Calories use the grouped integer pattern "#,###".
     */
    open fun updateExerciseData(time: String?, calorie: Double, distance: Double, aSpeed: Double, cSpeed: Double) {
        tvTime.text = StringUtil.defString(time, "00:00:00")
        tvCalorie.text = MathUtil.toMathFloor(calorie, "#,###", "-")
        tvDistance.text = MathUtil.toNumFormatObject(distance, "#.##", "-")
        tvAverageSpeed.text = MathUtil.toNumFormatObject(aSpeed, "#.##", "-")
        tvCurrentSpeed.text = MathUtil.toNumFormatObject(cSpeed, "#.##", "-")
    }


    // 실시간 운동 데이터만 셋팅
    fun setView(realtimeExerciseService: RealtimeExerciseService, isSensorMode: Boolean) {
        // In sensor mode the time text is left for another caller, such as updateTime, to set.
        if(!isSensorMode) {
            tvTime.text = realtimeExerciseService.startTime
        }

        // Before an exercise starts, every metric shows "-" rather than the service's stored
        // values.
        if("play_type_init" == realtimeExerciseService.playType) {
            tvCalorie.text = "-"
            tvDistance.text = "-"
            tvCurrentSpeed.text = "-"
            tvAverageSpeed.text = "-"
        } else {
            // Values come from the service's current realtime snapshot, read once per call.
            val realtimeData = realtimeExerciseService.mRealtimeExerciseData

            tvCalorie.text = MathUtil.toMathFloor(realtimeData.calories, "#,###", "-")
            tvDistance.text = MathUtil.toNumFormatObject(realtimeData.distance, "#.#", "-")
            tvCurrentSpeed.text = MathUtil.toNumFormatObject(realtimeData.speed, "#.#", "-")
            tvAverageSpeed.text = MathUtil.toNumFormatObject(realtimeData.avgSpeed, "#.#", "-")
        }
    }


    open fun lockMode() {
        baseActivity?.lockMode()
    }

    open fun updateHeartRateList(hrmList: ArrayList<Map<String, Any>>) {

    }

    open fun setMapViewData() {

    }

    open fun updateLocation(location: Location, playType: String) {

    }

    //상단과 하단을 교체한다.
    open fun toggleMapAndBanding(isOutdoor: Boolean) {

    }



    /**
     * Init looks the same as ready: buttons enabled and start unchecked.
     */
    open fun initMode() = readyMode()

    /**
     * Ready and pause uncheck the start button, while start and resume check it. The button's
     * checked state is what onClick reads next.
     */
    open fun readyMode() {
        setEnableBtn(true)
        btnStart.isChecked = false

        baseActivity?.dismissPauseDialog()
    }

    open fun startMode() {
        setEnableBtn(true)
        btnStart.isChecked = true

        baseActivity?.dismissPauseDialog()
    }

    open fun pauseMode() {
        // While paused, the start and lock buttons are disabled, so the pause dialog's controls
        // are the way to resume or stop.
        setEnableBtn(false)
        btnStart.isChecked = false

        // Passes the text now on screen to the dialog, so the dialog shows the values from the
        // moment of pausing.
        baseActivity?.showPauseDialog(tvTime.text, tvCalorie.text, tvDistance.text, tvAverageSpeed.text, tvCurrentSpeed.text)
    }

    open fun resumeMode() {
        setEnableBtn(true)
        btnStart.isChecked = true

        baseActivity?.dismissPauseDialog()
    }

    open fun stopMode() {

    }


    open fun topDisplayViewMode(mode: Int) {
        mTopDisplayMode = mode
    }


    open fun handleMessage(act: ActivityExerciseDetailActivity, what: Int) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_start -> {
                // isChecked is read after the tap has toggled it. A tap that checks the button
                // sends "play_type_ready", not a start command, and a tap that unchecks it sends a
                // pause.
                if (btnStart.isChecked) {
                    sendExerciseCommand("play_type_ready")
                } else {
                    sendExerciseCommand("play_type_pause")
                }
            }
            R.id.btn_pause_resume -> {
                sendExerciseCommand("play_type_resume")
            }
            R.id.btn_pause_stop -> {
                // Stopping from the pause dialog asks for confirmation through the finish dialog
                // instead of sending a command.
                baseActivity?.showFinishDialog(true)
            }
            R.id.btn_music -> {
                baseActivity?.popMusicPlayerList()
            }
            R.id.btn_band_reconnect, R.id.ll_band_reconnect -> {
                // If the wearable is already connected, the tapped reconnect view is hidden.
                if (shpApplication.mWearableManager.isConnected()) {
                    v.visibility = View.GONE
                } else {
                    // 권한 요청이 필요 없으면 바로 백그라운드 연결
                    if (!baseActivity?.requestPermission(5)!!) {
                        shpApplication.mWearableManager.backgroundConnect()
                    }
                }
            }
            R.id.btn_lock -> {
                lockMode()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val activity = baseActivity
        if (null != activity) {
            // Restores the indoor flag from the activity's input type. Only "I" counts as indoor.
            isIndoor = "I" == activity.mInputType

            // 운동시작, 일시멈춤, 재개
            setPlayMode(activity.mPlayType)

            // location permission check
            activity.checkLocationPermission()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the views as soon as the layout exists, before onResume applies the play mode to
        // them.
        initView()
    }




}
