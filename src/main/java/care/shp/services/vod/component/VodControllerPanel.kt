/*
 * Plays a list of VodInfo videos in one VideoView and drives a custom control panel for it.
 * Playback runs through the whole list, then repeats it until the loop limit is passed, and the
 * listener is told about each video, each pause or resume, and the finish. A main-thread handler
 * refreshes the seek bar and time text once a second and fades the landscape panel away. The panel
 * also shows wearable heart-rate zones with a pulsing heart icon. Callers must call setView before
 * anything that looks up views, and setVideoUrlList (plus setInfoView, if info text is wanted)
 * before setVideoView, because setVideoView loads the first video at once.
 */
package care.shp.services.vod.component

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.IdRes
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.interfaces.ExerciseCallback
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.vod.activity.VodPlayerActivity
import care.shp.services.vod.activity.ZoneInfoActivity
import care.shp.services.vod.model.data.VodInfo
import kotlin.math.roundToInt

/**
 * 커스터마이징된 MediaController
 */
class VodControllerPanel(
    internal val activity: VodPlayerActivity,
    private val exerciseName: String?,
    private val exerciseId: String,
) : View.OnClickListener {

    // member variable
    private lateinit var layout: View  // MediaController CustomView
    /**
     * Set by setView. It selects the landscape behaviour: the fading panel, the title, the
     * fit-to-parent scaling and the dark info colours.
     */
    private var isLandScape: Boolean = false
    private lateinit var listener: MediaControllerListener

    // services
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction, falling back to 35 when the profile or age is absent. Only the
     * zone calculation in setHeartRate uses it.
     */
    private val mUserAge: Int = CommonUtil.getProfile(activity)?.profile?.age ?: 35

    // .xml member variable
    private lateinit var tvPlayTime: TextView
    private lateinit var seekBarPlayTime: SeekBar
    private lateinit var mMediaController: RelativeLayout

    /**
     * Nullable because the title view is looked up only in landscape, so setProgramName writes
     * through it only when it exists.
     */
    private var tvLandScapeTitle: TextView? = null

    private lateinit var mTvVodSet: TextView
    private lateinit var mTvVodCount: TextView

    private lateinit var mHrmZoneView: TextView
    private lateinit var mHrmValueView: TextView
    private lateinit var mHrmIconView: ImageView
    private var mHeartBeatAnimation: ViewPropertyAnimator? = null
    /**
     * Length of each half of the heart pulse, in ms. heartBeatAnimation reads it each time it
     * builds a step, so a new value from setHeartRate takes effect at the next half-beat.
     */
    private var mHeartBeatAnimationDuration = 150L

    // init variable
    private var mTotalPlayTime: Int = 0
    private var mCurrentVideoIndex: Int = 0
    /**
     * One-based pass through the whole list. It is compared with mLimitLoopCount to decide when
     * playback finishes.
     */
    private var mCurrentLoopCount: Int = 1
    /**
     * Position in ms that the next playVideo seeks to. getCurrentVideoIndex resets it to 0 for
     * each new video, and the seek paths set it before seeking.
     */
    var mCurrentPlayTime: Long = 0L
    private var mLimitLoopCount: Int = 1
    private lateinit var mVideoView: VideoView
    private lateinit var mCurrentVideoItem: VodInfo
    private lateinit var mInfoLayout: LinearLayout

    private lateinit var mVideoUrlList: ArrayList<VodInfo>

    // member variable
    private var isStartExercise: Boolean = false
    private lateinit var mMediaPlayer: MediaPlayer
    private var valueAnimator: ValueAnimator? = null
    private var mProgramName: String? = null
    /**
     * onClick ignores every panel button unless this is STATE_PLAYING. It becomes STATE_PLAYING
     * only in prepareListener.
     */
    private var mPlayState: Int = STATE_IDLE  // 미디어 상태, 0 - idle, 1: init, 2: playing

    private var mExerciseCallback: ExerciseCallback? = null

    companion object {
        const val HEART_BEAT_ANIMATION_DEFAULT_FACTOR = 0.2f

        // 미디어 재생상태 값
        const val STATE_IDLE = 0
        const val STATE_INIT = 1
        const val STATE_PLAYING = 2
    }

    interface MediaControllerListener {
        fun onMediaState(state: Int)  // 미디어 상태 bingding, 0: start, 1:pause
        /**
         * Called on every playVideo that stays within the loop limit, so seeks and skips also
         * trigger it.
         */
        fun onPlay(index: Int, item: VodInfo, loopCount: Int)  // 현재 재생 비디오
        fun onControllerVisible(visible: Int)  // 컨트롤러 visible
        fun onPanelButtonClicked(res: Int)  // 버튼 onClickListener
        fun onFinish()  // 재생 종료
    }

    private fun isConnectedWearable(): Boolean {
        val wearableManager = mWearableManager
        return wearableManager.isWearableUser() && wearableManager.isConnected()
    }

    /**
     * Must run before the first setVideoUrl for the count and set texts to appear, since setInfo
     * skips them silently while these views are unset.
     */
    fun setInfoView(layout: LinearLayout): VodControllerPanel {
        mInfoLayout = layout

        mTvVodCount = mInfoLayout.findViewById(R.id.tv_vod_count)
        mTvVodSet = mInfoLayout.findViewById(R.id.tv_vod_set)
        return this
    }

    /**
     * Looks only at the connection, not at whether the user is a wearable user. The value text
     * gets a dash as a placeholder until the first reading arrives.
     */
    private fun initHeartRateView() {

        val wearableManager = mWearableManager
        if (wearableManager.isConnected()) {
            val layoutHrm: RelativeLayout = findViewById(R.id.layout_band_exercise_info)
            layoutHrm.visibility = View.VISIBLE
            val zoneInfo: RelativeLayout = findViewById(R.id.layout_zone_info)
            zoneInfo.setOnClickListener {
                activity.startActivity(Intent(activity, ZoneInfoActivity::class.java))
            }
            mHrmZoneView = findViewById(R.id.tv_band_zone)
            mHrmValueView = findViewById(R.id.tv_band_hrm)
            if (mHrmValueView.text.isNullOrEmpty()) {
                mHrmValueView.text = "-"
            }
        }
    }

    private fun initSeekBar() {
        // The full-screen button is not handled in onClick, so its clicks reach
        // listener.onPanelButtonClicked.
        this.setOnClickListener(R.id.btn_full_screen)
        seekBarPlayTime = findViewById(R.id.seek_bar_play_time)
        seekBarPlayTime.setOnSeekBarChangeListener(onSeekBarChangeListener)
        tvPlayTime = findViewById(R.id.tv_play_time)

        initHeartRateView()
    }

    /**
     * Runs on every setView, so a new layout (for example after an orientation change) gets its
     * listeners and views wired again.
     */
    private fun initView() {
        mMediaController = findViewById(R.id.rl_media_controller)
        mHrmIconView = findViewById<ImageView>(R.id.img_heart).apply {
            scaleX = 1.0f
            scaleY = 1.0f
        }

        setOnClickListener(
            R.id.btn_back,          // landscape
            R.id.btn_close,         // portrait
            R.id.btn_prev,
            R.id.btn_backward,
            R.id.btn_play,
            R.id.btn_forward,
            R.id.btn_next,
        )

        initSeekBar()

        if (isLandScape) {
            findViewById<ImageView>(R.id.btn_vod_landscape_close)
                .setOnClickListener { activity.onHandleBackPressed() }

            tvLandScapeTitle = findViewById(R.id.tv_vod_landscape_title)
            tvLandScapeTitle?.text = mProgramName
        }

        // Starts the self-repeating pulse. setView cancels the previous chain first, so pulses
        // from old layouts do not stack.
        heartBeatAnimation(HEART_BEAT_ANIMATION_DEFAULT_FACTOR)
    }

    private fun progressVisibility(visible: Int) {
        // Assumes the VideoView sits in a FrameLayout whose second child is the loading indicator.
        val parent = mVideoView.parent as FrameLayout
        val progress = parent.getChildAt(1)
        progress.visibility = visible
    }

    fun setMediaPlayListener(listener: MediaControllerListener): VodControllerPanel {
        this.listener = listener
        return this
    }

    fun setLimitLoopCount(limitLoopCount: Int): VodControllerPanel {
        // Clamps the limit to at least 1, so 0 or a negative value means a single pass.
        this.mLimitLoopCount = if (limitLoopCount < 1)  1 else limitLoopCount
        return this
    }

    fun setVideoUrlList(mVideoUrlList: ArrayList<VodInfo>): VodControllerPanel {
        this.mVideoUrlList = mVideoUrlList
        return this
    }

    /**
     * Only the first call wires anything. Later calls return at once and ignore playIndex.
     */
    fun setVideoView(mVideoView: VideoView, playIndex: Int): VodControllerPanel {
        if (this::mVideoView.isInitialized) return this

        this.mVideoView = mVideoView
        // Shows the loading indicator while buffering and hides it once frames render or buffering
        // ends.
        mVideoView.setOnInfoListener { mp, what, extra ->
            when (what) {
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    progressVisibility(View.GONE)
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    progressVisibility(View.VISIBLE)
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    progressVisibility(View.GONE)
                }
            }
            return@setOnInfoListener false
        }

        mVideoView.setOnPreparedListener(prepareListener)

        mVideoView.setOnCompletionListener {
            // When a video ends, the panel moves to the next item. After the last item it starts
            // the next pass at index 0.
            setVideoUrl(getCurrentVideoIndex(true))
        }

        // vod media player error listener
        mVideoView.setOnErrorListener { _, _, _ ->
            progressVisibility(View.GONE)

            DialogUtil.showAlertDialog(
                activity,
                activity.getString(R.string.common_dialog_error_02),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        activity.finish()
                    }
                }
            )
            // Returning true marks the error as handled, so VideoView does not go on to call the
            // completion listener.
            return@setOnErrorListener true
        }

        setVideoUrl(playIndex)
        return this
    }

    /**
     * OnPreparedListener wrapping
     */
    private val prepareListener = MediaPlayer.OnPreparedListener {
        mPlayState = STATE_PLAYING
        mMediaPlayer = it
        mTotalPlayTime = it.duration
        scaleMedia()
        playVideo()
    }

    /**
     * 비디오 설정
     * @param index media item index
     */
    private fun setVideoUrl(index: Int) {
        try {
            // Resets the previous player before a new path is set. Any exception in this method is
            // caught and ignored, which leaves the state at STATE_INIT.
            if (this::mMediaPlayer.isInitialized) mMediaPlayer.reset()
            progressVisibility(View.VISIBLE)

            mPlayState = STATE_INIT
            mTotalPlayTime = 0
            // With an empty list the path and index stay unchanged, but the info text is still
            // refreshed.
            if (mVideoUrlList.size != 0) {
                mCurrentVideoIndex = index
                mCurrentVideoItem = mVideoUrlList[index]
                mVideoView.setVideoPath(mCurrentVideoItem.vdLnk)
            }

            setInfo()
        } catch (e: Exception) {
        }
    }

    /**
     * 비디오 플레이
     */
    private fun playVideo() {
        if (!this::mMediaPlayer.isInitialized) return
        val player = mMediaPlayer

        // Seeks to the stored position: 0 for a freshly selected video, or the target set by a
        // seek control.
        player.seekTo(mCurrentPlayTime.toInt())
        setCurrentPlayTimeAtView()
        onTick()

        if (this::listener.isInitialized) {
            // Worked case: with 3 videos and a limit of 2, the end of the third video in pass 2
            // raises the loop count to 3 at index 0. When that video prepares, this check calls
            // onFinish and returns before playback starts.
            if ( mCurrentLoopCount > mLimitLoopCount ) {
                listener.onFinish()
                return
            }

            listener.onPlay(mCurrentVideoIndex, mCurrentVideoItem, mCurrentLoopCount)
        }

        findViewById<ImageButton>(R.id.btn_play).isSelected = true

        if(player.isPlaying) {
            mVideoView.resume()
        } else {
            player.start()

            // Only the first start of playback readies the wearable, hands over the exercise
            // callback and runs the activity's mission check.
            if (!isStartExercise) {
                readyExercise()

                isStartExercise = true
                mWearableManager.isVod = true
                mWearableManager.setExerciseCallback(mExerciseCallback)
                activity.checkMissionItem()
            }
        }
    }

    /**
     * Read from the application on every access rather than cached.
     */
    private val mWearableManager: WearableManager
        get() = SHPApplication.instance.mWearableManager

    /**
     * Does nothing unless the user is a wearable user and the device is connected. Band managers
     * start an exercise; other managers are woken with a VOD list item model.
     */
    private fun readyExercise() {
        if (mWearableManager.isWearableUser() && mWearableManager.isConnected()) {
            mWearableManager.checkConnectState {
                // 41001: 웨어러블 기기가 이미 운동 중
                if (it == 41001) {
                    DialogUtil.showAlertDialog(
                        activity,
                        activity.getString(R.string.setting_wearable_exercising_comment),
                        null
                    )
                } else {
                    if (mWearableManager is SHPBandManager) {
                        mWearableManager.startExercise()
                    } else {
                        mWearableManager.awake(ExerciseListItemModel.getVodListItemModel(exerciseName, exerciseId))
                    }
                }
            }
        }
    }

    private fun setMediaControllerPanelVisible(isLandScape: Boolean) {
        // Cancels any pending fade first, so a panel that has just been shown is not hidden by an
        // older timer.
        handler.removeCallbacks(mediaControllerAnimationRunnable)

        // In landscape each call toggles the whole panel; showing it restores full opacity and
        // schedules the fade after 3000 ms.
        if (isLandScape) {
            val visible = layout.visibility
            if (visible == View.VISIBLE) {
                layout.visibility = View.GONE
                listener.onControllerVisible(View.GONE)
                AppUtil.hideSystemUIVisibility(activity)
            } else {
                layout.visibility = View.VISIBLE
                listener.onControllerVisible(View.VISIBLE)
                layout.alpha = 1f

                handler.postDelayed(mediaControllerAnimationRunnable, 3000)
            }
        } else {
            // In portrait the outer layout always stays visible, and only the inner controller row
            // toggles.
            layout.visibility = View.VISIBLE
            listener.onControllerVisible(View.VISIBLE)

            val mediaController = mMediaController;
            layout.alpha = 1f
            mediaController.visibility = if (mediaController.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Can be called before or after setView. Before, the name is kept for initView; after, a
     * landscape title shows it at once.
     */
    fun setProgramName(programName: String?) {
        mProgramName = programName

        tvLandScapeTitle?.text = mProgramName
    }

    /**몇세트 몇개 재생*/
    fun setInfo(){

        if (this::mTvVodCount.isInitialized) {
            mTvVodCount.text = "영상갯수 %d/%d".format(mCurrentVideoIndex + 1, mVideoUrlList.size)

            if ( mLimitLoopCount > 1 ) {
                mTvVodSet.text = "세트반복 %d/%d".format(mCurrentLoopCount, mLimitLoopCount)
            } else {
                mTvVodSet.visibility = View.GONE
            }

        }
    }

    fun setView(layout: View, mode: Boolean): VodControllerPanel {
        this.layout = layout
        this.isLandScape = mode

        // The listener is cleared before the reference is dropped, so a cancelled pulse cannot
        // chain another step on the old icon.
        if (mHeartBeatAnimation != null) {
            mHeartBeatAnimation?.let {
                it.cancel()
                it.setListener(null)
            }
            mHeartBeatAnimation = null
        }

        initView()

        // Landscape hides the system UI and schedules the panel fade. Portrait shows the system UI
        // and toggles the inner controller row.
        if (isLandScape) {
            AppUtil.hideSystemUIVisibility(activity)
            handler.postDelayed(mediaControllerAnimationRunnable, 3000)
        } else {
            AppUtil.showSystemUIVisibility(activity)
            setMediaControllerPanelVisible(this.isLandScape)
        }
        return this
    }

    /**
     * Controller Panel 표시
     */
    fun showController() {
        // Uses the live configuration instead of the flag stored by setView.
        val isLandScape: Boolean =
                activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        setMediaControllerPanelVisible(isLandScape)
    }

    private val mediaControllerAnimationRunnable = Runnable {
        mediaControllerAnimation()
    }

    private fun mediaControllerAnimation() {
        // The animator is built once and reused. It fades the panel from alpha 1 to 0 over 2000 ms
        // and hides it when the value reaches 1.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2000
                addUpdateListener {
                    val floatValue = it.animatedValue as Float
                    layout.alpha = 1f - floatValue
                    if (floatValue == 1f) {
                        layout.visibility = View.GONE
                        listener.onControllerVisible(View.GONE)
                        AppUtil.hideSystemUIVisibility(activity)
                    }
                }
            }
        }

        valueAnimator?.start()
    }

    override fun onClick(v: View) {
        if (mPlayState != STATE_PLAYING) {
            ToastUtil.snackBar(activity, R.string.vod_loading_video_message)
            return
        }

        // Seeks start from the last recorded position; for example, 25000 ms goes back to 15000 or
        // forward to 35000.
        val scope = mCurrentPlayTime
        val scopeElapse = 10000
        when(v.id) {
            R.id.btn_play -> {
                if (v.isSelected) {
                    pause()
                } else {
                    play()
                }
            }

            R.id.btn_backward -> {
                mCurrentPlayTime = scope - scopeElapse
                seekTo()
            }

            R.id.btn_forward -> {
                mCurrentPlayTime = scope + scopeElapse
                seekTo()
            }

            R.id.btn_prev -> {
                // Previous is blocked only at the first video of the first pass, and Next only at
                // the last video of the last pass.
                if (mCurrentLoopCount == 1 && mCurrentVideoIndex == 0) {
                    ToastUtil.snackBar(activity, R.string.vod_player_message_first_video)
                    return
                }
                setVideoUrl(getCurrentVideoIndex(false))
            }

            R.id.btn_next -> {
                if (mCurrentLoopCount == mLimitLoopCount && mCurrentVideoIndex == mVideoUrlList.lastIndex) {
                    ToastUtil.snackBar(activity, R.string.vod_player_message_last_video)
                    return
                }
                setVideoUrl(getCurrentVideoIndex(true))
            }

            else -> listener.onPanelButtonClicked(v.id)
        }
    }

    /**
     * 미디어 리스트 이동
     */
    private fun getCurrentVideoIndex(isNext: Boolean): Int {
        var currentIndex = 0

        mCurrentPlayTime = 0
        if ( isNext ) {
            if (mVideoUrlList.size > mCurrentVideoIndex+1) {

                currentIndex = mCurrentVideoIndex + 1
            } else {
                mCurrentLoopCount ++

            }
        } else {

            currentIndex =
            if ( mCurrentVideoIndex == 0 ){
                if (  mCurrentLoopCount != 1 ) {
                    mCurrentLoopCount --
                }

                mVideoUrlList.lastIndex
            } else {
                mCurrentVideoIndex -1
            }
        }

        return currentIndex
    }

    /**비디오 시작*/
    fun play() {
        // Resumes from where the player stands without seeking. The play button's selection
        // follows the player's real state afterward.
        if (this::mMediaPlayer.isInitialized) {
            val player = mMediaPlayer
            player.start()

            if (this::listener.isInitialized) listener.onMediaState(0)

            findViewById<ImageButton>(R.id.btn_play).isSelected = player.isPlaying
        }
    }

    /**비디오 일시 정지*/
    fun pause() {
        try{
            if (this::mMediaPlayer.isInitialized) {
                val player = mMediaPlayer
                // Notifies the listener only when playback was actually running.
                if (player.isPlaying) {
                    player.pause()
                    if (this::listener.isInitialized) listener.onMediaState(1)
                }
                findViewById<ImageButton>(R.id.btn_play).isSelected = player.isPlaying
            }
        } catch (e: Exception){
        }
    }

    /**재생 끝*/
    fun finish() {
        // After this, setVideoUrl no longer changes the path because the list is empty.
        mVideoUrlList.clear()
    }

    /** 10초 씩 앞뒤로 이동*/
    fun backward() {
        mCurrentPlayTime -= 10000
        seekTo()
    }

    /** 10초 씩 앞뒤로 이동*/
    fun forward() {
        mCurrentPlayTime += 10000
        seekTo()
    }

    /** 1초마다 현재 재생 시간 갱신 */
    private val mCurrentPlayTimeRunnable = Runnable {
        mMediaPlayer ?: return@Runnable
        mCurrentPlayTime = getPlayCurrentTime()
        setCurrentPlayTimeAtView()
        onTick()
    }

    private fun getPlayCurrentTime(): Long {
        var result:Long = 0
        if (this::mMediaPlayer.isInitialized) {
            // The timestamp anchor is in microseconds, and dividing by 1000 gives ms; for example,
            // 12345000 gives 12345. It falls back to 0 when no timestamp is available.
            result = (mMediaPlayer.timestamp?.anchorMediaTimeUs ?: 0) / 1000
        }
        return result
    }

    /**
     * Stops only the once-a-second refresh; playback itself is untouched.
     */
    fun clear() {
        handler.removeCallbacks(mCurrentPlayTimeRunnable)
    }

    private fun onTick() {
        handler.postDelayed(mCurrentPlayTimeRunnable, 1000)
    }

    /**
     * 사용자가 직접 컨트롤바를 조작했을 경우 이 메소드가 불림
     */
    private fun seekTo() {
        if (!this::mMediaPlayer.isInitialized) return
        val player = mMediaPlayer

        // Pauses so that playVideo takes its start branch, seeks to mCurrentPlayTime and starts
        // playback again.
        player.pause()
        playVideo()
    }

    /**
     * 현재 비디오 재생시간을 텍스트뷰에 표시
     */
    private fun setCurrentPlayTimeAtView() {
        try{
            // Replaces the stored position with the player's live time before drawing, so the bar
            // and text match the player. Exceptions, such as views not yet looked up, are ignored.
            mCurrentPlayTime = getPlayCurrentTime()

            seekBarPlayTime.max = mTotalPlayTime
            seekBarPlayTime.setProgress(mCurrentPlayTime.toInt(), true)
            val text =
                "%s / %s".format(
                    DateUtil.getTime(mCurrentPlayTime),
                    DateUtil.getTime(mMediaPlayer.duration.toLong())
                )
            tvPlayTime.text = text
        } catch (e:Exception){

        }
    }

    /** 비디오 사이즈 조절 */
    fun scaleMedia() {
        try{

            if (this::mMediaPlayer.isInitialized) {

                if (mVideoView.isPlaying) {
                    var width = 0
                    var height = 0

                    if ( isLandScape ) {

                        val layout = mVideoView.parent as FrameLayout
                        val layout_width = layout.measuredWidth
                        val layout_height = layout.measuredHeight

                        val player = mMediaPlayer
                        val video_width = player.videoWidth
                        val video_height = player.videoHeight

                        var rate_width_ratio = layout_width.toDouble() / video_width.toDouble()
                        val rate_height_ratio = layout_height.toDouble() / video_height.toDouble()

                        rate_width_ratio =
                        if (rate_width_ratio > rate_height_ratio){
                            rate_height_ratio
                        } else {
                            rate_width_ratio
                        }

                        width = (video_width * rate_width_ratio).roundToInt()
                        height = (video_height * rate_width_ratio).roundToInt()

                    } else {
                        width = -2
                        height = -2
                    }

                    if (mVideoView.layoutParams.width != width) {
                        mVideoView.layoutParams.width = width
                        mVideoView.layoutParams.height = height
                        mVideoView.requestLayout()
                    }
                }
            }

        } catch (e:Exception){

        }
    }

    /**
     * Sets where the next playVideo seeks to, for example a position saved earlier.
     */
    fun setCurrentPlayTime(mCurrentPlayTime: Long): VodControllerPanel {
        this.mCurrentPlayTime = mCurrentPlayTime
        return this
    }

    /**
     * Landscape uses a dark translucent tint with white text; portrait uses a white tint with dark
     * text.
     */
    private fun setInfoLayoutColor(){
        var backgroundColor = Color.WHITE
        var textColor = Color.parseColor("#1A1A1A")

        if ( isLandScape ) {
            backgroundColor = Color.parseColor("#CC1A1A1A")
            textColor = Color.WHITE
        }

        mTvVodSet.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        mTvVodSet.setTextColor(textColor)

        mTvVodCount.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        mTvVodCount.setTextColor(textColor)
    }

    /** info Layout 위치 정해 주는 곳*/
    fun setInfoLayoutVisibility(vararg rect: Int){
        if (!isLandScape && rect[1] == 0) return

        val layoutParams: RelativeLayout.LayoutParams = mInfoLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = rect[0]
        layoutParams.topMargin =
        if (isLandScape) {
            rect[1]
        } else {
            rect[1]-DisplayUtil.convertDpToPixel(50f)
        }

        mInfoLayout.layoutParams = layoutParams

        setInfoLayoutColor()

        mInfoLayout.visibility = View.VISIBLE
    }

    /**
     * SeekBar 에 따라 현재 재생 시간 업데이트
     */
    private val onSeekBarChangeListener = object: SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        // Only the end of a drag seeks, using the bar progress in ms, whose maximum is the video
        // duration.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seekBar?.let {
                mCurrentPlayTime = it.progress.toLong()
                seekTo()
            }
        }
    }

    /**
     * 0 resumes the view and rescales it. 1 marks the panel idle, which disables the buttons,
     * stops the time refresh and pauses playback. Any other value does nothing.
     */
    fun setMediaState(state: Int){
        when(state){
            0 -> {
                mVideoView.resume()

                scaleMedia()
            }

            1 -> {
                mPlayState = STATE_IDLE

                clear()
                if(mVideoView.isPlaying) mVideoView.pause()
            }
        }
    }

    /**
     * 기기와 연결 해제
     * */
    fun stop() {
        // A connected wearable stops its own exercise. Otherwise the callback is told to stop with
        // null.
        if ( isConnectedWearable() ) {
            mWearableManager.stopExercise()
        } else {
            mExerciseCallback?.stopExercise(null)
        }
    }

    /**
     * Each finished step starts the opposite one, because scaleXBy is relative. Starting from the
     * 1.0 set in initView, the icon swings between 1.0 and 1.2 at the default factor.
     */
    fun heartBeatAnimation(scaleFactor: Float) {
        mHeartBeatAnimation = mHrmIconView.animate().scaleXBy(scaleFactor).scaleYBy(scaleFactor)
            .setDuration(mHeartBeatAnimationDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    heartBeatAnimation(scaleFactor*-1)
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

            })
    }

    fun setHeartRate(value: Double) {
        // The zone uses the rounded rate, while the text shows the truncated one; for example,
        // 72.6 counts as 73 for the zone but displays 72.
        val hr = value.roundToInt()

        val zone = ExerciseUtil.calculateZone(activity, hr, mUserAge)
        val zoneStr: String = if (zone <= 0) {
            "ZONE -"
        } else {
            "ZONE $zone"
        }

        // A higher zone gives a faster pulse; for example, zone 3 gives 110 ms and zone 0 gives
        // 200 ms.
        mHeartBeatAnimationDuration = (200L - 30 * zone)

        mHrmZoneView.text = zoneStr
        mHrmZoneView.setTextColor(when (zone) {
            1 -> activity.getColor(R.color.color_zone1)
            2 -> activity.getColor(R.color.color_zone2)
            3 -> activity.getColor(R.color.color_zone3)
            4 -> activity.getColor(R.color.color_zone4)
            5 -> activity.getColor(R.color.color_zone5)
            else -> activity.getColor(R.color.color_zone)
        })
        mHrmValueView.text = value.toInt().toString()
    }

    /**
     * Falls back to a new detached View when the id is absent from the layout, so setters on it
     * have no visible effect.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(@IdRes id : Int) : T
            = layout.findViewById<T>(id) ?: View(activity) as T

    private fun setOnClickListener(vararg refs: Int) {
        refs.forEach {
            findViewById<View>(it).apply {
                this.setOnClickListener(this@VodControllerPanel)
                // Syncs the play button's selected state with current playback when the button is
                // registered, so a swapped layout shows the right icon.
                if (R.id.btn_play == it) {
                    isSelected = this@VodControllerPanel::mMediaPlayer.isInitialized && mVideoView.isPlaying
                }
            }
        }
    }

    /**
     * Must be set before playback first starts to reach the wearable manager; stop also uses it
     * when no wearable is connected.
     */
    fun setExerciseCallback(callback: ExerciseCallback) {
        mExerciseCallback = callback
    }

}
