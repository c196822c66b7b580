/*
 * Plays a list of exercise videos through a VodControllerPanel and times the workout, leaving out
 * paused time. onCreate reads the intent extras, stops with an alert if the list is empty,
 * restores saved state, enables an orientation listener and then calls setActionBar, which leads
 * to initView and setControllerPanel. The panel calls back through onPlay, which starts the clock
 * on the first video, and onMediaState, which adds up pauses. On exit the user confirms first. If
 * at least two minutes were played, a progress dialog waits for the exercise callback's
 * stopExercise, which uploads a summary and opens the result screen; otherwise the activity just
 * finishes.
 */
package care.shp.services.vod.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.model.ExerciseSaveModel
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.ExerciseCallback
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.mission.MissionManager
import care.shp.services.vod.CustomGestureDetector
import care.shp.services.vod.component.VodControllerPanel
import care.shp.services.vod.model.VODLogModel
import care.shp.services.vod.model.VodExerciseSaveModel
import care.shp.services.vod.model.data.VodInfo

import java.util.Date
import java.util.Locale

class VodPlayerActivity : BaseActivity(), VodControllerPanel.MediaControllerListener {
    /**
     * Restored from saved state and given to the panel only when the panel is first created.
     */
    private var mCurrentPlayTime : Long = 0
    /**
     * Set by the full-screen button. The orientation listener keeps it set only while the sensor
     * orientation matches prevScreenOrientation.
     */
    private var isFullScreenModeOn = false
    private var isLandScape = false
    /**
     * Shared by lifecycle pauses (onPause) and player pauses; isPlayerPaused is set only by player
     * pauses.
     */
    private var isPaused = false
    private var isPlayerPaused = false
    /**
     * Stays 0 until the first onPlay. Checks on startTime keep the app from counting time before
     * playback, when mExerciseTime would be measured from the epoch.
     */
    private var startTime = 0L
    private lateinit var exrcsRcmndSeq: String
    private var firstPlayVideo = true
    private var exitExercise = false
    private var totalPauseTime = 0L
    /**
     * 0 means no pause is in progress; onMediaState adds each finished pause to totalPauseTime.
     */
    private var pauseStartTime = 0L
    /**
     * Set to 1 or 0 by the full-screen button and compared with getOrientation results. It is -1
     * when restored from a bundle that lacks the key.
     */
    private var prevScreenOrientation = 0
    private lateinit var data: ArrayList<VodInfo>
    private var playIndex = 0
    private lateinit var llVideoWrapper: FrameLayout
    private lateinit var mVideoView: VideoView
    private var progressDialog: ProgressDialog? = null
    private lateinit var vodControllerPanel: VodControllerPanel
    private lateinit var type: String
    private var exrSet = 1
    private lateinit var exerciseId: String
    private var orientationEventListener: OrientationEventListener? = null
    private var exrcsTitle: String? = null


    /**
     * Links the exercise session to the player: heart rate goes to the panel, pause and resume
     * requests go to the player, and stop ends the session.
     */
    private val mExerciseCallback: ExerciseCallback = object : ExerciseCallback() {
        override fun onDataUpdate(exerciseTime: Long, calories: Double, distance: Double, hrm: Double, speed: Double) {
            vodControllerPanel.setHeartRate(hrm)
        }

        override fun pauseExercise(result: Boolean) {
            onPauseMediaPlayer()
        }

        override fun resumeExercise(result: Boolean) {
            onResumeMediaPlayer()
        }

        override fun stopExercise(activityExerciseSaveModel: ActivityExerciseSaveModel?) {
            dismissProgressDialog()
            // Uses the first saved entry from the callback's model if there is one; otherwise it
            // builds a summary from this activity's own timing.
            val summary = activityExerciseSaveModel?.rq?.exerciseSaveList?.get(0) ?: exerciseSaveModel
            // vodPlayTime is in whole minutes, so 119,999 ms gives 1, which is not > 1, and the
            // activity closes without uploading.
            if (vodPlayTime > 1L) {
                requestUploadBandExercise(summary)
            } else {
                finish()
            }
        }
    }

    /**
     * Opens the result screen for the saved exercise as a "realtime" type and then finishes this
     * activity through the superclass finish.
     */
    private fun goExerciseSummaryActivity(exerciseSaveModel: ExerciseSaveModel) {
        val intent = Intent(this, ExerciseResultActivity::class.java)
        intent.putExtra("exerciseId", exerciseSaveModel.exerciseId)
        intent.putExtra("dateTime", exerciseSaveModel.startDateTime)
        intent.putExtra("exerciseType", "realtime")
        startActivity(intent)
        super@VodPlayerActivity.finish()
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.show()
    }

    /**
     * Clears the reference even when the dialog was never shown, so it is safe to call more than
     * once.
     */
    private fun dismissProgressDialog() {
        if (null != progressDialog && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
    }

    /**
     * Pauses playback and shows a confirm dialog from inside the DateUtil time callback. The left
     * button resumes and the right button ends the exercise. The message shows the elapsed time
     * only when the session will be saved.
     */
    private fun finishExerciseActivity() {
        DateUtil.getTime(mExerciseTime) { h, m, s ->
            val msg = if (vodPlayTime > 1L && startTime > 0) {
                getString(R.string.vod_alert_exercise_exit, String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s))
            } else {
                getString(R.string.vod_alert_exercise_no_save_exit)
            }
            DialogUtil.showConfirmDialog(this@VodPlayerActivity, msg, object : IDialogButtonListener() {
                override fun onLeftClick() {
                    onResumeMediaPlayer()
                }

                override fun onRightClick() {
                    onPostFinishExercise()
                }
            })

            onPauseMediaPlayer()
        }
    }

    /**
     * Sends the mission-complete request when a mission mapping exists. It clears
     * mMissionDetailInfo on success so the popup is not shown again.
     */
    fun checkMissionItem() {
        mMissionDetailInfo?.prgMssnMppnSeq?.let {
            MissionManager.requestMissionCompleteAPI(it, {
                showMissionCompletePopup(this)
                mMissionDetailInfo = null
            })
        }
    }
    /**
     * Builds a new model on each access, so the end time and minute count reflect the moment it is
     * read.
     */
    private val exerciseSaveModel: ExerciseSaveModel
        get() {
            val model = ExerciseSaveModel()
            model.startDateTime = formattedStartTime
            model.endDateTime = formattedEndTime
            model.exerciseMinute = vodPlayTime.toInt()
            model.exerciseId = exerciseId
            model.exrcsRcmndSeq = exrcsRcmndSeq
            return model
        }

    private val formattedStartTime: String
        get() = DateUtil.format(Date(startTime), "yyyyMMddHHmmss")
    private val formattedEndTime: String
        get() = DateUtil.format(Date(System.currentTimeMillis()), "yyyyMMddHHmmss")

    /**
     * Does nothing until the panel exists, such as when onCreate returned early because the video
     * list was empty.
     */
    private fun onPauseMediaPlayer() {
        if (::vodControllerPanel.isInitialized) {
            isPaused = true
            isPlayerPaused = true
            vodControllerPanel.pause()
        }
    }

    /**
     * The analytics play time is in seconds and is 0 before the first play. exitExercise is set
     * before stopping so that any later resume request is ignored. With enough play time the
     * dialog stays up until stopExercise dismisses it.
     */
    fun onPostFinishExercise() {
        AnalyticsUtil.trackingEvent("page_exit", "play_clss", arrayOf(Pair("shp_play_time", (if (startTime > 0) mExerciseTime / 1000 else 0L).toString()), Pair("type", type)))

        exitExercise = true
        mVideoView.pause()
        vodControllerPanel.clear()

        vodControllerPanel.stop()

        if (startTime != 0L && vodPlayTime > 1L) {
            showProgressDialog()
        } else {
            finish()
        }
    }

    /**
     * Resumes only a panel that was paused by the player or the lifecycle, and never after the
     * user has chosen to exit.
     */
    fun onResumeMediaPlayer() {
        if (exitExercise) return
        if (::vodControllerPanel.isInitialized && (isPaused || isPlayerPaused)) {
            isPaused = false
            isPlayerPaused = false
            vodControllerPanel.play()
        }
    }

    /**
     * Styles the action bar white on a transparent background, then sets up the views and the
     * panel through initView.
     */
    private fun setActionBar() {
        initSubPageActionBar(exrcsTitle)
        (customActionBar as CustomSubActionBar).apply {
            val leftImage = ivMenuLeft
            leftImage.setColorFilter(Color.WHITE)
            leftImage.setImageResource(R.drawable.icon_button_close_black)
            textLeftTitle.setTextColor(Color.WHITE)
            getChildAt(0).setBackgroundColor(Color.TRANSPARENT)
        }
        initView()
    }

    /**
     * Creates the panel once with the loop limit, the restored play time and the video list. Each
     * later call, on every configuration change, only moves it to the layout for the current
     * orientation.
     */
    private fun setControllerPanel() {
        if (!::vodControllerPanel.isInitialized) {
            vodControllerPanel = VodControllerPanel(this, exrcsTitle, exerciseId).apply {
                this@apply.setMediaPlayListener(this@VodPlayerActivity)
                this@apply.setLimitLoopCount(exrSet)
                this@apply.setCurrentPlayTime(mCurrentPlayTime)
                this@apply.setVideoUrlList(data)
                this@apply.setProgramName(exrcsTitle)
                this@apply.setExerciseCallback(mExerciseCallback)
            }
        }

        val portraitLayout = findViewById<RelativeLayout>(R.id.layout_portrait)
        val landscapeLayout = findViewById<RelativeLayout>(R.id.layout_landscape)
        val currentOrientation = DisplayUtil.getScreenOrientation(this)

        // screen rotation 1 and 3 are the landscape rotations
        if (isLandScape || currentOrientation == 1 || currentOrientation == 3) {
            portraitLayout.visibility = View.GONE
            landscapeLayout.visibility = View.VISIBLE
            vodControllerPanel.setView(landscapeLayout, isLandScape)
            DisplayUtil.hiddenStatusView(this@VodPlayerActivity)
        } else {
            portraitLayout.visibility = View.VISIBLE
            landscapeLayout.visibility = View.GONE
            vodControllerPanel.setView(portraitLayout, isLandScape)
            DisplayUtil.showStatusBar(this@VodPlayerActivity)
        }

        // Rebinds the video view at the current playIndex so the layout can switch without losing
        // the clip position in the list.
        vodControllerPanel.setVideoView(mVideoView, playIndex)
            .setInfoView(findViewById<LinearLayout>(R.id.info_layout))
            .setInfo()
    }

    /**
     * Maps sensor degrees to 1 or 0. 90 and 270 give 1. 180 and anything below 25 or above 335
     * give 0. Other angles, such as 140, give 1 unless prevScreenOrientation is 1, in which case
     * they give 0.
     */
    fun getOrientation(orientation: Int): Int {
        if (orientation <= 335 && orientation >= 25 && (orientation in 66..114 || orientation !in 156..204 && (orientation in 246..294 || prevScreenOrientation != 1))) {
            return 1
        }
        return 0
    }

    /**
     * Returns early, clearing isPaused, when a pause is pending. Otherwise it wires up the views
     * and gestures before creating the panel.
     */
    @SuppressLint("WrongViewCast")
    fun initView() {
        if (isPaused) {
            isPaused = false
            return
        }
        llVideoWrapper = findViewById(R.id.ll_video_wrapper)
        // Rescales the media each time the wrapper's bounds change, for example after a rotation.
        llVideoWrapper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            vodControllerPanel.scaleMedia()
        }

        mVideoView = findViewById<View>(R.id.videoView) as VideoView
        // Passes the video view's current bounds to the panel after every layout pass so it can
        // place the info layout.
        mVideoView.viewTreeObserver.addOnGlobalLayoutListener {
            vodControllerPanel.setInfoLayoutVisibility(
                mVideoView.left,
                mVideoView.top,
                mVideoView.right,
                mVideoView.bottom
            )
        }

        // The left tap area seeks backward and the right tap area seeks forward; both detectors
        // can also show the controller.
        val backwardGestureDetector = CustomGestureDetector(this, {vodControllerPanel.showController()}, {vodControllerPanel.backward()})
        val forwardGestureDetector = CustomGestureDetector(this, {vodControllerPanel.showController()}, {vodControllerPanel.forward()})
        backwardGestureDetector.setView(findViewById(R.id.leftTabView))
        forwardGestureDetector.setView(findViewById(R.id.rightTabView))
        setControllerPanel()
    }

    /**
     * Hides the action bar in landscape while keeping its space, then moves the panel to the
     * matching layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isLandScape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
        if (null != customActionBar) {
            customActionBar!!.visibility = if (isLandScape) View.INVISIBLE else View.VISIBLE
        }

        setControllerPanel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_player)
        setDarkTheme()
        // A missing list becomes empty, which triggers the alert below.
        data = intent.getSerializableExtra("data") as ArrayList<VodInfo>? ?: ArrayList()

        // Both this extra and type become "" when missing.
        exrcsRcmndSeq = if (intent.getStringExtra("exrcsRcmndSeq") != null)
            intent.getStringExtra("exrcsRcmndSeq") ?: ""
        else ""

        type = if (intent.getStringExtra("type") != null)
            intent.getStringExtra("type") ?: ""
        else ""

        // Number of loops passed to the panel as its loop limit; defaults to 1.
        exrSet = intent.getIntExtra("exrcsSet", 1);
        exerciseId = intent.getStringExtra("exerciseId") ?: ""
        exrcsTitle = intent.getStringExtra("title") ?: ""


        // Returns before the listener and the panel are set up, which is why the lifecycle methods
        // check whether the panel is initialized.
        if (0 == data.size) {
            DialogUtil.showAlertDialog(this, "can not loaded video list.", object : IDialogButtonListener() {
                override fun onLeftClick() {
                    finish()
                }
            })
            return
        }

        if (savedInstanceState != null) {
            mCurrentPlayTime = savedInstanceState.getLong("play_time")
            playIndex = savedInstanceState.getInt("play_index")
            isFullScreenModeOn = savedInstanceState.getBoolean("isFullScreenModeOn", false)
            prevScreenOrientation = savedInstanceState.getInt("prevScreenOrientation", -1)
        }

        // After full screen in portrait, prevScreenOrientation is 0 and landscape is forced. While
        // the sensor reads 0 the lock stays. Once it reads 1 the flag clears, and the next event
        // requests full-sensor rotation.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                getOrientation(orientation)
                if (isFullScreenModeOn) {
                    isFullScreenModeOn = prevScreenOrientation == getOrientation(orientation)
                    return
                }
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
        }
        orientationEventListener!!.enable()
        setActionBar()
    }

    /**
     * Tags the summary with this session's ids and sends it from the UI thread. If the response
     * has no detail data, nothing further happens; on failure the activity just finishes.
     */
    private fun requestUploadBandExercise(summary: ExerciseSaveModel) {
        summary.exerciseId = exerciseId
        summary.exrcsRcmndSeq = exrcsRcmndSeq
        val model = VodExerciseSaveModel(listOf(summary))
        runOnUiThread {
            requestManager.sendRequest(this, model, object: IHTTPListener(){
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    (result as VodExerciseSaveModel.RS).exerciseDetailData?.let { goExerciseSummaryActivity(it) }
                }

                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    this@VodPlayerActivity.finish()
                }
            })
        }
    }

    /**
     * The panel's finish event follows the same path as a confirmed exit.
     */
    override fun onFinish() {
        onPostFinishExercise()
    }

    override fun onControllerVisible(visible: Int) {
    }

    override fun onHandleBackPressed() {
        finishExerciseActivity()
    }

    /**
     * Marks the pause so onResume restarts the panel only when this activity paused it.
     */
    override fun onPause() {
        if (::vodControllerPanel.isInitialized) {
            isPaused = true
            vodControllerPanel.setMediaState(1)
        }
        super.onPause()
    }

    override fun onResume() {
        if (::vodControllerPanel.isInitialized && isPaused) {
            isPaused = false
            vodControllerPanel.setMediaState(0)
        }
        super.onResume()
    }

    /**
     * Stops orientation events, releases the panel, and clears the wearable manager's VOD flag.
     */
    override fun onDestroy() {
        DeLog.d(VodPlayerActivity::class.java.name, "onDestroy()")

        if (null != orientationEventListener) {
            orientationEventListener!!.disable()
        }
        if (::vodControllerPanel.isInitialized){
            vodControllerPanel.clear()
        }
        SHPApplication.getInstance().mWearableManager.isVod = false

        super.onDestroy()
    }

    /**
     * Saves the panel's live play position rather than mCurrentPlayTime, so a recreated panel
     * resumes where playback was.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::vodControllerPanel.isInitialized) {
            outState.putLong("play_time", vodControllerPanel.mCurrentPlayTime)
        }

        outState.putInt("play_index", playIndex)
        outState.putBoolean("isFullScreenModeOn", isFullScreenModeOn)
        outState.putInt("prevScreenOrientation", prevScreenOrientation)
        super.onSaveInstanceState(outState)
    }

    /**
     * Full screen forces the opposite orientation and records the current one as 1 (landscape) or
     * 0 (portrait) for the orientation listener.
     */
    override fun onPanelButtonClicked(id: Int) {
        when (id) {
            R.id.btn_full_screen -> {
                isFullScreenModeOn = true

                requestedOrientation = if (isLandScape) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                if (isLandScape) {
                    prevScreenOrientation = 1
                } else {
                    prevScreenOrientation = 0
                }
            }

            R.id.btn_back, R.id.btn_close -> finishExerciseActivity()
        }
    }

    /**
     * State 1 marks the start of a pause and state 0 adds its length. For example, pausing at
     * 10,000 ms and resuming at 25,000 ms adds 15,000. A second 1 before a 0 moves the start
     * forward.
     */
    override fun onMediaState(state: Int) {
        when (state) {
            1 -> pauseStartTime = System.currentTimeMillis()
            0 -> if (pauseStartTime != 0L) {
                totalPauseTime += System.currentTimeMillis() - pauseStartTime
                pauseStartTime = 0
                DeLog.d(
                    VodPlayerActivity::class.java.name,
                    "totalPauseTime = $totalPauseTime"
                )
            }
        }
    }

    /**
     * The first call starts the session clock and, for a mission, sends a VOD log whose response
     * is ignored. Every call updates the titles from data[index].
     */
    override fun onPlay(index: Int, item: VodInfo, loopCount: Int) {
        if (firstPlayVideo) {
            firstPlayVideo = false
            startTime = System.currentTimeMillis()

            mMissionDetailInfo?.prgMssnMppnSeq?.let {

                val vodLogModel = VODLogModel(exrcsRcmndSeq)
                requestManager.sendRequest(this, vodLogModel, object : IHTTPListener() {

                })
            }
        }

        playIndex = index
        val exrcsNm = data[index].exrcsNm
        initSubPageActionBar(exrcsNm)
        vodControllerPanel.setProgramName(exrcsNm)
    }

    /**
     * Elapsed time minus finished pauses. For example, 600,000 ms elapsed with 60,000 paused gives
     * 540,000, so vodPlayTime is 9. A pause still in progress is not subtracted until it ends.
     */
    private val mExerciseTime: Long
        private get() = System.currentTimeMillis() - startTime - totalPauseTime
    private val vodPlayTime: Long
        private get() = mExerciseTime / 60000
}
