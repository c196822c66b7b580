/*
 * Plays the video at the launching intent's data URI in a VideoView with a custom controller
 * overlay, optionally starting muted, and moves into picture-in-picture when the user leaves the
 * screen. onCreate sets up the listeners: once the player is prepared, the prepared listener keeps
 * the MediaPlayer, closes the loading dialog, seeks to seekPosition and starts only while
 * shouldPlay is true. onPause outside picture-in-picture saves the position and clears shouldPlay,
 * so a later prepared callback seeks back without starting. onResume shows the loading dialog
 * until a MediaPlayer exists. finish returns a VideoTimeModel built from the controller's time and
 * the video's duration.
 */
package care.shp.video

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.VideoView

import care.shp.R
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.DialogUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.model.data.VideoTimeModel

/**
 * care.shp.video.VideoActivity class
 * 동영상 재생 액티비티 클래스
 */
class VideoActivity : Activity() {

    /**
     * 동영상 컨트롤 뷰
     */
    private lateinit var mediaController: VideoControllerView

    /**
     * 동영상 뷰
     */
    private lateinit var videoView: VideoView

    /**
     * mediaPlayer
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * 오디오 매니저
     */
    private lateinit var audioManager: AudioManager

    /**
     * 로딩 다이얼로그
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * 재생 여부
     */
    private var shouldPlay = false

    /**
     * 플레이중인 동영상 위치
     */
    private var seekPosition = 0

    /**
     * 저장된 볼륨값
     */
    private var savedVolume = 0

    /**
     * 뮤트 여부
     */
    private var muted = false

    /**
     * 로딩 다이얼로그 종료 함수
     */
    private fun dismissProgressDialog() {
        // The prepared and error listeners both call this, so the check lets it run harmlessly
        // when the dialog is already closed.
        if (care.shp.library.util.DialogUtil.isShowingDialog(progressDialog)) {
            progressDialog.cancel()
        }
    }

    /**
     * 액티비티 종료 시 동영상 총 시간 값과 해당 동영상 총 시간 값 반환
     */
    override fun finish() {
        // The result is set only when the duration is known (positive); otherwise the caller gets
        // the default result.
        if (videoView.duration > 0) {
            // The controller's pending time-handler messages are removed before its total time is
            // read into the result.
            mediaController.videoTimeHandlerRemoveMessage()

            // Both values are passed as strings: playTime from the controller's returnTotalTime
            // and totalTime from the VideoView duration, e.g. "42000" for a 42-second video.
            val videoTimeModel = VideoTimeModel(
                playTime = mediaController.returnTotalTime().toString(),
                totalTime = videoView.duration.toString()
            )

            // The caller reads the model from the "videoTimeModel" extra.
            setResult(
                RESULT_OK,
                Intent().putExtra("videoTimeModel", videoTimeModel)
            )
        }
        super.finish()
    }

    /**
     * 저장된 볼륨 변경 함수
     */
    private fun restoreVolume() {
        // This only acts while muted with a non-zero saved volume; muted is never cleared, so
        // resetting savedVolume to 0 below is what stops later volume presses from applying it
        // again.
        if (savedVolume != 0 && muted) {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

            // Float division turns the stream level into the player's 0..1 scale, e.g. saved 5 of
            // max 15 gives 0.333 on both channels; integer division would give 0.
            val volume = savedVolume.toFloat() / maxVolume.toFloat()

            mediaPlayer?.setVolume(volume, volume)

            savedVolume = 0
        }
    }

    /**
     * 컨트롤 뷰 표시/숨김 전환 함수
     */
    private fun toggleControls() {
        if (mediaController.isShowing) {
            mediaController.hide()
        } else {
            // Every place that shows the controls in this activity passes 0.
            mediaController.show(0)
        }
    }

    /**
     * onCreate 함수
     * 엑티비티 상태 초기화 함수
     * 동영상 플레이어 초기화 함수
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the display awake for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        findViewById<CustomSubActionBar>(R.id.custom_actionbar).apply {
            setThemeBlack(R.color.color_000000)

            // The back arrow goes through finish, so it also returns the play-time result.
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    finish()
                }
            })
        }

        // The dialog is shown from onResume, not here, and is closed on prepare or error.
        progressDialog = ProgressDialog(this)

        // 자동 재생
        shouldPlay = true

        // 동영상 URL
        val url = intent.data

        // 뮤트 여부
        muted = intent.getBooleanExtra("is_mute", false)

        videoView = findViewById(R.id.video_view)

        audioManager = getSystemService(AudioManager::class.java)

        // The controller is attached to the anchor layout and drives the VideoView directly.
        mediaController = VideoControllerView(this).apply {
            setAnchorView(
                findViewById<ViewGroup>(R.id.video_control_anchor)
            )

            setMediaPlayer(videoView)
        }

        // 커스텀 컨트롤 뷰 표시
        findViewById<View>(R.id.root).apply {
            // A touch-down toggles the controls, and a touch-up calls performClick for
            // accessibility; returning true consumes every touch on the root view.
            setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    toggleControls()
                } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                    view.performClick()
                }

                true
            }
        }

        // 동영상 뷰에 focus
        videoView.requestFocus()
        // The intent data URI may be null, in which case there is nothing to load.
        videoView.setVideoURI(url)

        // 동영상 뷰 설정
        videoView.setOnPreparedListener { mediaPlayer ->
            this.mediaPlayer = mediaPlayer
            // 로딩 다이얼로그 종료
            dismissProgressDialog()

            // 재생 설정 (이전에 플레이중인 위치)
            mediaPlayer.seekTo(seekPosition)

            // 자동 재생
            if (shouldPlay) {
                // On first launch shouldPlay is true, so the video starts; after a pause it stays
                // paused at the restored position.
                videoView.start()
            }

            // Only the player's volume is zeroed; the music stream keeps its level, which is
            // stored so restoreVolume can scale it back.
            if (muted) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                this@VideoActivity.mediaPlayer?.setVolume(0.0f, 0.0f)
            }

            mediaController.show(0)
        }

        // 동영상 재생 완료
        videoView.setOnCompletionListener { mediaPlayer ->
            seekPosition = 0

            // Rewinds to the start and shows the controls so the user can replay.
            mediaPlayer.seekTo(0)

            mediaController.show(0)
        }

        // 동영상 에러
        videoView.setOnErrorListener { _: MediaPlayer, _: Int, extra: Int ->
            // 로딩 다이얼로그 종료
            dismissProgressDialog()

            mediaController.show(0)

            // -1005: 네트워크 연결 끊김
            if (extra == -1005) {
                // Both dialogs finish the activity from their left button.
                DialogUtil.showFailDialog(
                    this@VideoActivity,
                    code = "E1001",
                    object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    }
                )
            } else {
                DialogUtil.showAlertDialog(
                    this@VideoActivity,
                    message = resources.getString(R.string.common_dialog_error_01),
                    object: IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    }
                )
            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            true
        }
    }

    /**
     * onKeyDown 함수
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The player volume is restored before the key is passed on, so the stream volume still
        // changes as usual.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            restoreVolume()
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * 액티비티 onPause 상태 지정
     */
    override fun onPause() {
        super.onPause()

        // In picture-in-picture the video keeps playing; only a normal pause stops it and saves
        // the position.
        if (!isInPictureInPictureMode) {
            // 자동 재생 비활성화
            shouldPlay = false
            // 동영상 재생 일시 정지
            videoView.pause()
            // 현재 실행 중인 위치 값 담기
            seekPosition = videoView.currentPosition
        }
    }

    /**
     * 액티비티 onPictureInPictureModeChanged
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // PIP 모드와 일반 모드 구분
        if (isInPictureInPictureMode) {
            mediaController.hide()
            // While in picture-in-picture, the controller is hidden and detached from the player,
            // and it is reattached and shown on return.
            mediaController.setMediaPlayer(null)
        } else {
            mediaController.setMediaPlayer(videoView)
            mediaController.show(0)
        }
    }

    /**
     * onResume 상태 지정
     */
    override fun onResume() {
        super.onResume()

        // Only before the first prepare, when mediaPlayer is still null, does resuming show the
        // loading dialog.
        if (!care.shp.library.util.DialogUtil.isShowingDialog(progressDialog) && mediaPlayer == null) {
            progressDialog.show()
        }
    }

    /**
     * onUserLeaveHint 상태 지정
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        val params = PictureInPictureParams.Builder()

        // Seamless resizing is set only on Android S and later; earlier versions use the default
        // params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setSeamlessResizeEnabled(true)
        }

        // Every time the user leaves through a hint such as the Home key, the activity moves into
        // picture-in-picture.
        enterPictureInPictureMode(params.build())
    }
}
