/*
 * Runs the live exercise screen, indoor or outdoor, with an optional treadmill sensor, band or
 * TeamSHP socket. In onCreate and initExercise it reads extras or takes state from an already
 * running RealtimeExerciseService, picks ExerciseFragment or SensorExerciseFragment, and registers
 * band-state updates. Once checkLocationPermission is called, checkAvailableGooglePlayService
 * starts and binds the service, whose ExerciseCallback feeds the metric fields and the fragment. A
 * stop goes through stopExercise to a save or shoes request; saveExerciseListener then opens
 * ExerciseResultActivity through intentSummary. Callbacks touch `fragment`, so initExercise must
 * have assigned it first.
 */
package care.shp.services.dashboard.activity.activity

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import care.shp.R
import care.shp.background.model.MeasureSensorDataModel
import care.shp.background.model.RealtimeExerciseData
import care.shp.background.service.RealtimeExerciseService
import care.shp.ble.module.MultiGattController
import care.shp.ble.sensor.SensorConnectActivity
import care.shp.ble.sensor.SensorConnector
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.NetworkUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonLoadingDialog
import care.shp.dialog.ExercisePauseDialog
import care.shp.interfaces.ExerciseCallback
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DialogUtil as LibraryDialogUtil
import care.shp.library.util.LocationUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.PermissionUtil
import care.shp.library.util.StringUtil
import care.shp.library.wearable.Payload
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.data.ExerciseSummaryModel
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.model.server.ShoesBasicModel
import care.shp.services.dashboard.activity.fragment.ActivityMapFragment
import care.shp.services.dashboard.activity.fragment.BaseExerciseFragment
import care.shp.services.dashboard.activity.fragment.ExerciseFragment
import care.shp.services.dashboard.activity.fragment.SensorExerciseFragment
import care.shp.services.dashboard.activity.teamshp.GXNetInfoModel
import care.shp.services.dashboard.activity.teamshp.GXProgressDialog
import care.shp.services.dashboard.activity.teamshp.GXSocketData
import care.shp.services.dashboard.activity.teamshp.SocketDataCallback
import care.shp.services.dashboard.activity.teamshp.SocketManager
import care.shp.services.dashboard.home.activity.GroundActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.alronor.wearable.band.sdk.core.ExerciseModeState

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

/**  실내 및 야외 운동 중 */
class ActivityExerciseDetailActivity : BaseActivity(), ActivityMapFragment.OnSendDataListener, TextToSpeech.OnInitListener, SocketDataCallback, SensorConnector.SensorCallback {
    /**
     * Band connection states arrive here as message codes, from the band-state listener and from
     * checkBandConnectionUIUpdate, and are handed to the fragment on the main thread.
     */
    private val mFragmentUIHandler = UIHandler(this)

    /**
     * Built once on first use by showDeviceConnectingDialog and reused after that; cancelling it
     * disconnects the sensor.
     */
    private var mDeviceConnectingDialogCommon: CommonLoadingDialog? = null
    /**
     * Built once by showPauseDialog and reused, so the click handlers from that first construction
     * stay in place for every later show.
     */
    private var mPauseDialog: ExercisePauseDialog? = null

    /**
     * Starts from the INPUT_IS_METS extra or the running service, and is then overwritten by band
     * state updates (true for any state other than 2) and by onRestoreInstanceState; the value is
     * pushed to the service.
     */
    private var mIsNotConnectedBand = false
    private var mBandStateCallback: IBandStateUpdateListener? = null
    private var mIntentGpsService: Intent? = null
    /**
     * Set only by activateGPS while the state is still "play_type_init", and sent along with every
     * command in sendExerciseCommand.
     */
    var mStartLocation: Location? = null
    var mStartLocationTime: Long = 0
    /**
     * These metric fields are written by service callbacks, sensor updates and the lock-screen
     * return. They are read by the fragment updates, the voice guide and the save models, so every
     * writer must keep the same meaning for each field.
     */
    private var mCurrentSpeed = 0.0
    private var mAvgSpeed = 0.0
    private var mDistance = 0.0
    private var mCalorie = 0.0
    /**
     * Elapsed seconds reported by onTimeUpdate. It is divided by 60 to give minutes for the voice
     * guide and the mission log, and it is formatted as minutes and seconds when coming back from
     * the lock screen.
     */
    private var mTotalTime = 0

    private var mTitle: String? = null
    /**
     * Display time string exactly as the service passes it in onTimeUpdate; it is handed to every
     * fragment.updateExerciseData call.
     */
    private var mSTotalTime: String? = null

    var isReadyExercise = false
    /**
     * Stays false until the first fix in activateGPS; startExerciseFromWear refuses to start any
     * non-indoor exercise before then.
     */
    var isReadyGPS = false

    private var mIsShowPlayServiceUpdatePopup = false
    /**
     * Taken from the application in onCreate when a session already exists, replaced when the
     * binding connects, and cleared when it disconnects. Most callers use ?. so calls are skipped
     * while it is null.
     */
    var realtimeExerciseService: RealtimeExerciseService? = null

    private var mIsBindGPSService = false
    /**
     * "O" enables map handling, location forwarding and the GPS check. "I" skips the GPS check and
     * goes straight to voice guide setup.
     */
    var mInputType = "I"
    /**
     * Holds the play-type strings passed between activity, service and fragment; the back, error
     * and permission logic branch on "play_type_init" and "play_type_stop".
     */
    var mPlayType = "play_type_init"
    /**
     * Created only in onFinishConfirmPermission when the voice guide setting is on, and shut down
     * on every onPause; all speak calls check it for null first.
     */
    private var mTtsExerciseGuide: TextToSpeech? = null
    private var mUtteranceId: String? = null

    /**
     * Assigned only in initExercise, and only when an exercise model is known. The UIHandler and
     * onExerciseEnd check isInitialized first, while the other callbacks assume it is set.
     */
    lateinit var fragment: BaseExerciseFragment

    private var mIsNoShowMapView = false
    /**
     * Its exrcsId decides the distance goals in onLocationUpdate, sensor mode, the TeamSHP
     * connection and the voice mode for one band version.
     */
    private var mExerciseInfoModel: ExerciseListItemModel? = null

    /**
     * The launching intent, or the service's stored intent when the screen is rebuilt around a
     * running session; it is handed back to the service on bind.
     */
    private var mIntent: Intent? = null
    private var mExerciseMode: ExerciseModeState? = ExerciseModeState.ETC
    private var mFinishDialog: CommonDialog? = null

    private var mIsAppTaskKilled = false

    /**
     * Shown for ready state 42001 and dismissed when a ready state of 0, 2 or 10 arrives.
     */
    var mIsLoadingDialog: Dialog? = null
    /**
     * Sensor mode dereferences this with !! in initExercise, so a sensor exercise needs an address
     * from the extras, saved state or the service's connector.
     */
    private var mDeviceAddress: String? = null
    /**
     * Only the first model from stopExercise is kept. requestExerciseSaveAPI stores the validated
     * copy so that a token refresh and the cancel-dialog retry resend that same model.
     */
    private var mSaveExerciseModel: ActivityExerciseSaveModel? = null
    private var mIsBindStepService = false

    private var mWearableVersion: String? = null

    private var mGxProgressDialog: GXProgressDialog? = null
    private var isTeamSHP = false

    // 인터벌 달리기 시 목표 거리
    private var mIntervalDistance = 0.0

    /**
     * True when the exercise id equals the treadmill sensor id resource. Sensor readings then
     * replace service speed and distance, and stopping disconnects Bluetooth first.
     */
    private var isSensorMode: Boolean = false
    private var mSensorConnector: SensorConnector? = null

    private var mPermissionDialog: Dialog? = null
    private var isSensorTimeOut = false     // 사용자가 직접 종료한것이 아니라 센서에서 종료된경우

    /**
     * Set when a 5 or 10 distance goal is reached, and passed to the result screen as
     * EXTRA_ACTIVITY_ACHIEVE_GOAL.
     */
    private var mAchieveGoal = false

    /**
     * Set true in onSaveInstanceState and not reset in this class; once it is set, clearFragment
     * stops calling popBackStackImmediate, which is not allowed after state is saved.
     */
    private var isOnSaveInstanceState = false


    /**
     * Main-looper handler that holds the activity only through a WeakReference, so queued
     * band-state messages do not keep a finished activity in memory.
     */
    class UIHandler(act: ActivityExerciseDetailActivity) : Handler(Looper.getMainLooper()) {
        private val ref: WeakReference<ActivityExerciseDetailActivity> = WeakReference(act)
        override fun handleMessage(msg: Message) {
            val activity = ref.get()
            // A message that arrives before initExercise has created the fragment, or after the
            // activity was collected, is dropped, not queued.
            if (activity != null && activity::fragment.isInitialized) {
                activity.fragment.handleMessage(activity, msg.what)
            }
        }
    }


    /**
     * 연결된 서비스로 부터 데이터를 받아오는 콜백
     */
    private var realtimeExerciseCallback: ExerciseCallback? = object : ExerciseCallback() {
        override fun onExerciseDataUpdate(deviceType: Int, realtimeExerciseData: RealtimeExerciseData) {
            // Calories are stored on the callback thread. Speed and distance are stored on the UI
            // thread just before the fragment reads them; in sensor mode they come from onUpdateData.
            mCalorie = realtimeExerciseData.calories

            // Fields are written inside the UI block, so the fragment and the voice guide read
            // values from one consistent update.
            runOnUiThread {
                if (!isSensorMode) {
                    mAvgSpeed = realtimeExerciseData.avgSpeed // 평균페이스
                    mCurrentSpeed = realtimeExerciseData.speed // 현재페이스
                    mDistance = realtimeExerciseData.distance
                }


                // 데이터 업데이트
                fragment.updateExerciseData(mSTotalTime, mCalorie, mDistance, mAvgSpeed, mCurrentSpeed)
                // The heart-rate list the fragment keeps here is what createExerciseSaveModel
                // later reduces to min, max and average.
                fragment.updateHeartRateList(realtimeExerciseData.heartRateArray)

                println("${javaClass.simpleName} :: onExerciseData ==> avgSpeed:$mAvgSpeed, currentSpeed:$mCurrentSpeed")
            }
        }


        // Outside sensor mode, distance and speed are stored on the callback thread and then
        // checked against the distance goals on the UI thread. Location points for the map are
        // forwarded separately, and only for outdoor input.
        override fun onLocationUpdate(playType: String, realtimeExerciseData: RealtimeExerciseData) {
            if (!isSensorMode) {
                mDistance = realtimeExerciseData.distance   // 거리

                mCurrentSpeed = realtimeExerciseData.speed      // 현재페이스
                mAvgSpeed = realtimeExerciseData.avgSpeed       // 평균페이스

                runOnUiThread {
                    // Without a model or exercise id the whole UI block is skipped, including the
                    // fragment data refresh.
                    val model = mExerciseInfoModel ?: return@runOnUiThread
                    val exerciseId = model.exrcsId ?: return@runOnUiThread
                    fragment.updateExerciseData(mSTotalTime, mCalorie, mDistance, mAvgSpeed, mCurrentSpeed)
                    // Example: for EH0364 with mDistance 5.02, the check 5.02 >= 5 passes, so
                    // mAchieveGoal becomes true and a stop is sent. EH0475 uses a strict > against
                    // mIntervalDistance and leaves mAchieveGoal false.
                    when (exerciseId) {
                        // 5k 마라톤
                        "EH0363", "EH0364", "EH0365" -> run {
                            if (mDistance >= 5) {
                                mAchieveGoal = true
                                sendExerciseCommand("play_type_stop")
                            }
                        }
                        // 10k 마라톤
                        "EH0366", "EH0367", "EH0368" -> run {
                            if (mDistance >= 10) {
                                mAchieveGoal = true
                                sendExerciseCommand("play_type_stop")
                            }
                        }
                        // 인터벌 달리기
                        "EH0475" -> run {
                            if (mDistance > mIntervalDistance) {
                                sendExerciseCommand("play_type_stop")
                            }
                        }
                    }
                }
            }

            // This check sits outside the sensor-mode test, so outdoor sensor sessions still pass
            // map points to the fragment.
            if (mInputType == "O") {
                realtimeExerciseData.location?.let { location -> fragment.updateLocation(location, playType) }
            }
        }

        // The voice prompt fires on exact multiples of the guide interval. Example: with an
        // interval of 300 and totalTime 600, 600 % 300 is 0, so speakOut(10) runs; at totalTime 0,
        // or with an interval of 0, nothing is spoken.
        override fun onTimeUpdate(startTime: String, totalTime: Int) {
            if (PreferencesUtil.getIsVoiceGuideSetting(mContext)) {
                val voiceAlarm = ExerciseUtil.getExerciseVoiceAlarm(mContext)
                if (voiceAlarm.exerciseGuideInterval != 0) {
                    if (totalTime != 0 && totalTime % voiceAlarm.exerciseGuideInterval == 0) {
                        speakOut(totalTime / 60)
                    }
                }
            }

            mSTotalTime = startTime
            mTotalTime = totalTime
            // The time fields are stored before the UI post, so a voice prompt or save that runs
            // first already sees the new values.
            runOnUiThread { fragment.updateTime(mSTotalTime) }
        }

        // 운동 시작 (최초 및 리줌)
        override fun startExercise(result: Boolean) {
            // Chooses the resume phrase when the activity's own mPlayType is still
            // "play_type_pause". That field is changed by save failure, onExerciseEnd and the
            // lock-screen return, not by this callback.
            runOnUiThread {
                fragment.setPlayMode("play_type_start")
                PreferencesUtil.setExerciseModeView(mContext, true)
                val resource = if ("play_type_pause" == mPlayType) R.string.activity_play_resume else R.string.activity_play_exercise
                if (mTtsExerciseGuide != null) {
                    mTtsExerciseGuide!!.speak(getString(resource), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId)
                }
            }
        }

        // Marks the exercise view as active again and tells the service to resume its own timing.
        override fun resumeExercise(result: Boolean) {
            runOnUiThread {
                PreferencesUtil.setExerciseModeView(mContext, true)
                fragment.setPlayMode("play_type_resume")
                realtimeExerciseService?.setResumeExercise()
            }
        }

        // The pause phrase flushes any guide speech still queued, then the fragment and the
        // service both enter pause.
        override fun pauseExercise(result: Boolean) {
            runOnUiThread {
                if (mTtsExerciseGuide != null) mTtsExerciseGuide?.speak(getString(R.string.activity_play_pause), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId)

                fragment.setPlayMode("play_type_pause")

                realtimeExerciseService?.setPauseExercise()
            }
        }

        // Ready states 0, 2 and 10 clear the loading dialog, notify TeamSHP and start the
        // exercise, and state 0 also turns off realtime band measuring. State 42001 shows a
        // loading alert that closes the screen. Any other state shows the band-busy dialog and
        // returns the fragment to init.
        override fun readyExercise(state: Int) {
            runOnUiThread {
                isReadyExercise = true

                when (state) {
                    0, 2, 10 -> {
                        // 로딩 다이얼로그 해제
                        if (mIsLoadingDialog != null && mIsLoadingDialog!!.isShowing) mIsLoadingDialog!!.dismiss()

                        // TeamSHP 준비 명령 전송
                        if (isTeamSHP) {
                            val socketManager: SocketManager? = SocketManager.getSocketManager()
                            socketManager?.sendData(mContext.getString(R.string.team_shp_command_ready), 0, 0)
                        }

                        // 밴드 측정 정지
                        if (state == 0) realtimeExerciseService?.isRealtimeExercise = false

                        fragment.setPlayMode("play_type_start")
                        // The start command carries the first GPS fix from activateGPS, which may
                        // still be null for indoor sessions.
                        realtimeExerciseService?.setExerciseCommand("play_type_start", mStartLocation)
                    }

                    41001 -> {
                        // 밴드연동 종료
                        isRunningBandExercise()
                        fragment.setPlayMode("play_type_init")
                    }

                    42001 -> {
                        mIsLoadingDialog = DialogUtil.showAlertDialog(mContext, getString(R.string.setting_wearable_loading_screen), object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                finish()
                            }
                        })
                    }

                    else -> {
                        // 밴드 연동 종료
                        isRunningBandExercise()
                        fragment.setPlayMode("play_type_init")
                    }
                }
            }
        }

        // A cancellation skips saving: onExerciseEnd(true) either returns to the ground screen or
        // simply finishes.
        override fun cancelExercise(result: Boolean) {
            runOnUiThread { onExerciseEnd(true) }
        }

        // A non-empty save list is sent through requestExerciseSaveAPI. Otherwise requestNoSaveAPI
        // sends a shoes request, and the listener builds a local summary from the current fields.
        override fun stopExercise(exerciseSaveModel: ActivityExerciseSaveModel?) {
            runOnUiThread {
                //	운동중지 (결과페이지로 이동)
                showProgress()
                if (mSaveExerciseModel == null) mSaveExerciseModel = exerciseSaveModel
                val exerciseSaveList = mSaveExerciseModel?.rq?.exerciseSaveList
                if (ArrayUtil.isNotNullAndEmpty(exerciseSaveList)) {
                    requestExerciseSaveAPI(mSaveExerciseModel!!)
                } else {
                    requestNoSaveAPI()
                }
            }
        }

        override fun onPlayTypeUpdate(playType: String) {
            runOnUiThread { fragment.setPlayMode(playType) }
        }

        // An outdoor start asked for by a wearable before any GPS fix gets error payload 21 back;
        // otherwise a ready command goes to the service.
        override fun startExerciseFromWear() {
            if (!isReadyGPS && mInputType != "I") {
                shpApplication.mWearableManager.sendMessageToWear(Payload(21, "error_phone_is_still_loading_gps"), false)
            } else {
                sendExerciseCommand("play_type_ready")
            }
        }
    }


    /** front서비스 bind */
    private val realtimeExerciseServiceConnection = object : ServiceConnection {
        // Copies the activity's exercise state into the service, attaches the callback, then
        // pushes the stored heart-rate history to the fragment. Only after that does it publish
        // the service to realtimeExerciseService and hand it to fragment.setView. The cast assumes
        // the binder is the service's in-process LocalBinder.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val exerciseService = (service as RealtimeExerciseService.LocalBinder).getService(mExerciseInfoModel, mInputType)
            if (shpApplication.mWearableManager.isWearableUser() && shpApplication.mWearableManager.isConnected()) {
                exerciseService.isRealtimeExercise = true
            }

            shpApplication.mRealtimeExerciseService = exerciseService
            exerciseService.intent = mIntent
            exerciseService.exerciseInfoModel = mExerciseInfoModel

            exerciseService.setExerciseCommand("play_type_init")
            exerciseService.setExerciseCallback(realtimeExerciseCallback)

            exerciseService.isSleepMode(false)
            exerciseService.isAppForeground(true)
            exerciseService.isNoShowMapView = mIsNoShowMapView
            exerciseService.inputType = mInputType
            exerciseService.setExerciseModeState(mExerciseMode ?: ExerciseModeState.ETC)
            exerciseService.isNotConnectBand(mIsNotConnectedBand)
            exerciseService.sensorConnector = mSensorConnector

            // Only ever raises the service's flag; a session already marked as reopened after a
            // kill is never cleared here.
            if (mIsAppTaskKilled && !exerciseService.isAppTaskKilled) exerciseService.isAppTaskKilled = true

            // 심박그래프
            val list = exerciseService.mRealtimeExerciseData.heartRateArray
            fragment.updateHeartRateList(list)

            realtimeExerciseService = exerciseService
            realtimeExerciseService?.let { fragment.setView(it, isSensorMode) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            realtimeExerciseService = null
        }
    }


    /**
     * 운동데이터, 데이터베이스에 저장하는 콜백
     */
    private val saveExerciseListener: IHTTPListener = object : IHTTPListener() {
        // The result type chooses the branch: ActivityExerciseSaveModel.RS for a real save, and
        // anything else is treated as a ShoesBasicModel.RS from requestNoSaveAPI. When
        // refreshToken is set, the same kind of request is resent to this listener and nothing
        // moves on.
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            val isSaveExercise = result is ActivityExerciseSaveModel.RS

            dismissPauseDialog()
            if (refreshToken) {
                val model = when {

                    // 운동기록 저장
                    isSaveExercise -> {
                        mSaveExerciseModel!!
                    }

                    else -> ShoesBasicModel()
                }
                requestManager.sendRequest(mContext, model, this)
            } else {

                val exerciseSaveMultiResponse: ActivityExerciseSaveModel.RS = when {
                    // 운동기록 저장
                    isSaveExercise -> {
                        val saveResponse = result as ActivityExerciseSaveModel.RS
                        // DB에 저장되어있는 데이터 전송여부를 전송완료 처리
                        if (saveResponse.exerciseDetailData != null) {
                            // Marks locally stored band raw data for this session, keyed by start
                            // time and band version, with status "E" once the server returns
                            // detail data.
                            shpApplication.db.wear.updateBandRawDataSendStatus(PreferencesUtil.getExerciseStartTime(mContext), PreferencesUtil.getBandVersion(mContext), "E")
                        }
                        // The treadmill sensor's readings, which the result reads for its speeds and speed graph.
                        shpApplication.db.setTreadmillSensorExercise(mSensorConnector?.exerciseMeasureSensorDataModelList)
                        saveResponse
                    }

                    // 운동기록 전송 미사용시 임시 데이터 모델 생성해서 전송
                    else -> {
                        // The no-save path builds a response locally, using the detail from
                        // createExerciseSaveModel and the shoes info from the server.
                        ActivityExerciseSaveModel.RS().apply {
                            val exerciseDetailData: ActivityExerciseSaveModel.RS.ExerciseDetailData = createExerciseSaveModel()
                            this.exerciseDetailData = exerciseDetailData
                            shoesInfo = (result as ShoesBasicModel.RS).shoesInfo
                        }
                    }
                }

                // Logs only; mission values are not sent anywhere from here.
                exerciseSaveMultiResponse.exerciseDetailData?.let {
                    val exerciseId = it.exerciseId
                    val distance = it.moveDistance
                    val time = mTotalTime / 60

                    DeLog.d(javaClass.name, "${javaClass.simpleName} :: checkMission ==> exerciseId:$exerciseId, distance:$distance, time:$time")
                }


                // 센서 운동이면 센서 접속 종료후 인텐트전송
                if (isSensorMode) {
                    // In sensor mode the summary screen opens only from the disconnect callback,
                    // so the sensor link is closed first.
                    mSensorConnector?.sendDisconnect { intentSummary(exerciseSaveMultiResponse) }
                }
                else intentSummary(exerciseSaveMultiResponse)
            }
        }


        // isSendServer is set so that the left button of the cancel dialog offers the retry again.
        // Codes 9002 and 9003 show the logout message and close the screen; any other failure
        // pauses the service and shows the retry dialog.
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            realtimeExerciseService?.isSendServer = true
            dismissProgress()

            if ("9002" == code || "9003" == code) {
                DialogUtil.showAlertDialog(mContext, getString(R.string.common_auth_logout_msg), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                })
            } else {
                mPlayType = "play_type_pause"
                if (realtimeExerciseService != null) realtimeExerciseService?.setExerciseCommand(mPlayType)
                showFailToSaveDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shpApplication.dismissLoadingProgress()
        // The intent is kept so onServiceConnected can store it in the service, and initExercise
        // can replace it with the service's copy.
        mIntent = intent

        // 잠금 화면 위에 표시하고 화면을 켜 둔다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_exercise_detail)
        closeSystemDialog()

        // An application-level service instance means a session is already running, so its play
        // type is taken before the extras are read.
        realtimeExerciseService = shpApplication.mRealtimeExerciseService
        mIntent?.let {
            mIsNoShowMapView = it.getBooleanExtra("NO_SHOW_MAPVIEW", false)
            mExerciseInfoModel = it.getSerializableExtra("fitnessInfoModel") as ExerciseListItemModel?
            mInputType = ExerciseUtil.getIOType(it.getStringExtra("INPUT_FITNESS_TYPE"))
            mIsNotConnectedBand = it.getBooleanExtra("INPUT_IS_METS", false)
            realtimeExerciseService?.let { service -> mPlayType = service.playType }
            mDeviceAddress = it.getStringExtra("device_address")
        }

        // 인터벌 달리기 목표 거리
        if ("EH0475" == mExerciseInfoModel?.exrcsId) {
            // The interval target comes from the mission detail entry typed C33005; a null value
            // leaves it at 0.0, so any positive distance then ends the run.
            mMissionDetailInfo?.mssnDtlInfo?.forEach { info ->
                if ("C33005" == info.mssnDtlTypCd) {
                    mIntervalDistance = info.mssnDtlVal?.toDouble() ?: 0.0
                }
            }
        }

        mWearableVersion = PreferencesUtil.getBandVersion(mContext)
        // Runs after the extras are read, because initExercise falls back to the running service
        // only when no exercise model came with the intent.
        initExercise()
    }

    /**
     * Wraps the server response and the treadmill readings into a summary. Unless the band version
     * is C03199, it also copies the service's speed samples for the speed graph.
     */
    private fun createExerciseModel(exerciseSaveMultiResponse: ActivityExerciseSaveModel.RS): ExerciseSummaryModel {
        val exerciseSummaryModel = ExerciseSummaryModel()
        exerciseSummaryModel.isAppTaskKilled = realtimeExerciseService?.isAppTaskKilled == true
        exerciseSummaryModel.exerciseSaveMultiResponse = exerciseSaveMultiResponse

        exerciseSummaryModel.sensorMeasureSensorDataModelList = mSensorConnector?.exerciseMeasureSensorDataModelList
        exerciseSummaryModel.build(this)
        if (realtimeExerciseService != null && mWearableVersion != "C03199") exerciseSummaryModel.setMobileSpeedArray(realtimeExerciseService!!.mRealtimeExerciseData) //속도그래프에 값 넣기
        return exerciseSummaryModel
    }

    /**
     * Used only on the no-save path. Calories become 0 when the fragment still shows the default
     * text. Example: heart rates 90, 101, 120 give min 90, max 120 and an average of 103.67 before
     * rounding; 125 service seconds floor to 2 minutes.
     */
    private fun createExerciseSaveModel(): ActivityExerciseSaveModel.RS.ExerciseDetailData {
        val exerciseDetailData = ActivityExerciseSaveModel.RS.ExerciseDetailData()
        exerciseDetailData.exerciseName = mTitle
        exerciseDetailData.startDateTime = DateUtil.format(PreferencesUtil.getExerciseStartTime(mContext), "yyyyMMddHHmmss")
        exerciseDetailData.ioType = mInputType
        val exerciseId = if (mExerciseInfoModel == null) "" else mExerciseInfoModel!!.exrcsId ?: ""
        exerciseDetailData.exerciseId = exerciseId
        exerciseDetailData.exrcsClsFn = mExerciseInfoModel?.exrcsClsFn
        val result = getString(R.string.common_text_default_value) == fragment.getCalorie()
        exerciseDetailData.calory = if (result) 0 else MathUtil.toMathRoundInt(mCalorie)
        // Min, max and rounded average of the "HRM" values. An empty list gives 0 for all three.
        val heartRates = fragment.getHeartRateList().map { it["HRM"] as Int }
        exerciseDetailData.heartrateMin = heartRates.minOrNull() ?: 0
        exerciseDetailData.heartrateMax = heartRates.maxOrNull() ?: 0
        exerciseDetailData.heartrateAvg = if (heartRates.isEmpty()) 0 else MathUtil.toMathRoundInt(heartRates.average())
        exerciseDetailData.moveDistance = MathUtil.toDoubleDotOne(mDistance)
        exerciseDetailData.avgSpeed = MathUtil.toDoubleDotOne(mAvgSpeed)
        exerciseDetailData.exerciseMinute = MathUtil.toMathFloorInt((realtimeExerciseService?.getTotalTime() ?: 0) / 60.0)
        return exerciseDetailData
    }

    private fun requestNoSaveAPI() {
        // The ShoesBasicModel reply goes through saveExerciseListener's else branch, which builds
        // the local summary.
        runOnUiThread { requestManager.sendRequest(mContext, ShoesBasicModel(), saveExerciseListener) }
    }

    /**
     * Validates the request through ExerciseUtil, overwrites the first entry's speed and distance
     * with sensor values in sensor mode, and adds a prgMssnMppnSeq header when the mission
     * sequence is not 0. The result is stored so a token refresh can resend it.
     */
    private fun requestExerciseSaveAPI(saveModel: ActivityExerciseSaveModel) {
        saveModel.rq = ExerciseUtil.exerciseValidation(this, saveModel.rq!!)
        val exerciseSaveList = saveModel.rq?.exerciseSaveList
        if (exerciseSaveList != null && ArrayUtil.isNotNullAndEmpty(exerciseSaveList)) {
            val exerciseSaveModel = exerciseSaveList[0]
            if (isSensorMode) {
                exerciseSaveModel.avgSpeed = mAvgSpeed
                exerciseSaveModel.moveDistance = mDistance
            }
        }

        val prgMssnMppnSeq = mMissionDetailInfo?.prgMssnMppnSeq ?: 0
        if (prgMssnMppnSeq != 0) {
            saveModel.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
        }
        mSaveExerciseModel = saveModel
        println(ActivityExerciseDetailActivity::class.java.simpleName.toString() + " :: requestExerciseSaveAPI ==> model:" + Gson().toJson(saveModel))
        requestManager.sendRequest(mContext, mSaveExerciseModel, saveExerciseListener)
    }

    /**
     * Opens ExerciseResultActivity with the summary, goal flag, sensor-timeout flag and mission
     * info, then ends the sensor and this screen. When the activity is already destroyed it only
     * runs onExerciseEnd; exceptions from either path are swallowed.
     */
    fun intentSummary(exerciseSaveMultiResponse: ActivityExerciseSaveModel.RS) {
        dismissPauseDialog()

        try {
            if (!isDestroyed) {
                // 모델 담아서 인텐트 이동하기
                val exerciseModel = createExerciseModel(exerciseSaveMultiResponse)
                val intent = Intent(mContext, ExerciseResultActivity::class.java)
                // FLAG_ACTIVITY_FORWARD_RESULT passes any result owed by this screen on to the
                // result screen.
                intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                intent.putExtra("EXTRA_ACTIVITY_ACHIEVE_GOAL", mAchieveGoal)
                intent.putExtra("ACTIVITY_SAVE_MODEL_INTENT", exerciseModel)
                intent.putExtra("isSensorTimeOut", isSensorTimeOut)
                intent.putExtra("mission_detail_info", mMissionDetailInfo)
                startActivity(intent)

                mSensorConnector?.finish()
                onExerciseEnd()

                println(ActivityExerciseDetailActivity::class.java.simpleName.toString() + " :: intentSummary ==> exerciseModel:" + exerciseModel)
            } else onExerciseEnd()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Connected only when the band was not marked as disconnected and the wearable manager reports
     * both a wearable user and a live connection.
     */
    private val isConnectedBand: Boolean
        get() = !mIsNotConnectedBand && shpApplication.mWearableManager.isWearableUser() && shpApplication.mWearableManager.isConnected()

    // 운동연동
    private fun isRunningBandExercise() {
        // The alert's only button closes this screen; it is used by readyExercise for every ready
        // state that does not start the exercise.
        runOnUiThread {
            DialogUtil.showAlertDialog(mContext, getString(R.string.setting_wearable_exercising_comment), object : IDialogButtonListener() {
                override fun onLeftClick() {
                    finish()
                }
            })
        }
    }

    private fun closeSystemDialog() { // 서랍을 닫는다.
        // The system-dialog broadcast is sent only below Android 12 (S).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * When a running service exists and the intent carried no model, the session state is copied
     * back from the service. A fragment is then created from the model; with no model and no
     * sensor connector, the screen goes to GroundActivity, shows a toast and finishes.
     */
    private fun initExercise() {
        if (realtimeExerciseService != null && mExerciseInfoModel == null) {
            mIsNotConnectedBand = realtimeExerciseService!!.isNotConnectBand
            mIntent = realtimeExerciseService!!.intent
            mPlayType = realtimeExerciseService!!.playType
            mExerciseInfoModel = realtimeExerciseService!!.exerciseInfoModel
            mIsNoShowMapView = realtimeExerciseService!!.isNoShowMapView
            mInputType = ExerciseUtil.getIOType(realtimeExerciseService!!.inputType)
            // Band version C03103 keeps the current mode; every other version is forced to
            // WALKING.
            mExerciseMode = if ("C03103" == mWearableVersion) {
                mExerciseMode
            } else {
                ExerciseModeState.WALKING
            }
            realtimeExerciseService?.setExerciseModeState(mExerciseMode ?: ExerciseModeState.ETC)

            mSensorConnector = realtimeExerciseService!!.sensorConnector
            if (mSensorConnector != null) mDeviceAddress = mSensorConnector!!.mAddress
            // Reaching this branch means the screen was rebuilt around a running session, so the
            // service is marked as killed; back and cancel then return to GroundActivity.
            realtimeExerciseService!!.isAppTaskKilled = true

            // A stop request from the notification saves and ends at once; otherwise a service
            // that was in sleep mode sends the user back to the lock screen.
            if (intent.getBooleanExtra("IS_NOTIFICATION_STOP_EXERCISE", false)) {
                showFinishDialog(true)
            } else if (realtimeExerciseService!!.sleepMode) {
                lockMode()
            }
        }

        if (mExerciseInfoModel != null) {
            isSensorMode = getString(R.string.treadmill_sensor_exercise_id) == mExerciseInfoModel!!.exrcsId
            fragment = if (isSensorMode) {
                mSensorConnector = mSensorConnector ?: SensorConnector.getConnector()
                // Sensor mode reuses the service's connector when one exists, otherwise the shared
                // one, and points it at mDeviceAddress, which must not be null here.
                mSensorConnector!!.initDevice(mDeviceAddress!!)
                mSensorConnector!!.setSensorCallback(this)
                SensorExerciseFragment(mSensorConnector!!)
            } else {
                ExerciseFragment()
            }
            // commitAllowingStateLoss lets the fragment be placed even if state was already saved.
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss()
        } else if (mSensorConnector == null) {
            if (!AppUtil.isActivityRunning(this, GroundActivity::class.java)) startActivity(Intent(this, GroundActivity::class.java))
            ToastUtil.toast(this, "연결된 기기가 없습니다.")
            finish()
        }

        // The title and band callback are set up even when the no-device branch above has called
        // finish.
        setTitle()
        registerWearableConnectionCallback()
    }

    private fun dismissDeviceConnectingDialog() {
        if (LibraryDialogUtil.isShowingDialog(mDeviceConnectingDialogCommon)) {
            mDeviceConnectingDialogCommon?.dismiss()
        }
    }

    fun showDeviceConnectingDialog() {
        // Any visible instance is dismissed first so show() does not stack on an open dialog.
        dismissDeviceConnectingDialog()
        if (mDeviceConnectingDialogCommon == null) {
            mDeviceConnectingDialogCommon = CommonLoadingDialog(mContext, R.layout.dialog_device_connecting)
            mDeviceConnectingDialogCommon!!.setCancelable(true)
            mDeviceConnectingDialogCommon!!.setOnCancelListener {
                mSensorConnector?.disconnect()
            }

        }
        mDeviceConnectingDialogCommon!!.show()
    }

    private fun setTitle() {
        if (mExerciseInfoModel != null && StringUtil.isNotEmpty(mExerciseInfoModel!!.exrcsNm)) {
            // Line breaks in the exercise name are removed before it is used as the action-bar
            // title.
            mTitle = mExerciseInfoModel!!.exrcsNm?.replace("\n", "")
            if (StringUtil.isNotEmpty(mTitle)) {
                initActionBar(false, mTitle)
                val customActionBar = customActionBar
                customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                    override fun onClick() {
                        // The action-bar back arrow goes through the same decision logic as the
                        // system back key.
                        onHandleBackPressed()
                    }
                })
            }
        }
    }

    /**
     * Releases the sensor, progress, fragments, the service and the GATT controller, and clears
     * the TeamSHP flag. Any exception is swallowed so super.finish() still runs.
     */
    override fun finish() {
        try {
            mSensorConnector?.finish()
            dismissProgress()
            clearFragment()

            stopNotificationService()
            MultiGattController.getController().onDestroy()
            shpApplication.mWearableManager.isTeamSHP = false
        } catch (e: Exception) {
        }

        super.finish()
    }

    /**
     * On each pass over the fragment list it removes the map/band container fragment, if one is
     * present, and then the current fragment. Back-stack popping is skipped once state has been
     * saved.
     */
    private fun clearFragment() {
        try {
            val fragmentList = supportFragmentManager.fragments
            for (fragment in fragmentList) {
                val f = supportFragmentManager.findFragmentById(R.id.fl_map_and_banding)
                if (f != null) {
                    supportFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
                    println("backStackEntryCount:" + supportFragmentManager.backStackEntryCount)
                    if (!isOnSaveInstanceState) supportFragmentManager.popBackStackImmediate()
                }
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stops the service only through mIntentGpsService, which is set in
     * checkAvailableGooglePlayService. The application reference is cleared whenever the service
     * is running, even if that intent is null.
     */
    private fun stopNotificationService() {
        if (AppUtil.isServiceRunning(mContext, RealtimeExerciseService::class.java)) {
            mIntentGpsService?.let { stopService(it) }
            shpApplication.mRealtimeExerciseService = null
        }
    }

    override fun onDestroy() {
        // Tells the service the app left the foreground before the callback field is cleared.
        realtimeExerciseService?.isAppForeground(false)

        if (LibraryDialogUtil.isShowingDialog(mFinishDialog)) mFinishDialog?.dismiss()

        realtimeExerciseCallback = null
        // The screen resumed below has set its own callback by now.
        shpApplication.mWearableManager.clearBandConnectionStateCallback(mBandStateCallback)
        if (mPauseDialog != null && mPauseDialog!!.isShowing) {
            mPauseDialog?.dismiss()
        }
        super.onDestroy()
    }

    /**
     * The binding is dropped on every pause and rebuilt only by checkAvailableGooglePlayService.
     * TTS is shut down here and recreated only by onFinishConfirmPermission. An
     * IllegalArgumentException from unbinding is ignored.
     */
    override fun onPause() {
        try {
            if (mIsBindGPSService) {
                unbindService(realtimeExerciseServiceConnection)
                mIsBindGPSService = false
            }

            if (mTtsExerciseGuide != null) {
                mTtsExerciseGuide!!.stop()
                mTtsExerciseGuide!!.shutdown()
            }
        } catch (e: IllegalArgumentException) {
        }
        super.onPause()
    }

    //	운동 중지
    fun onExerciseEnd(isCancellation: Boolean = false) {
        // Moves the session to "play_type_stop". With a service present, sensor mode goes back to
        // SensorConnectActivity with the service's extras, a cancelled killed-and-reopened session
        // goes to GroundActivity, and everything else finishes. Without a service it just
        // finishes.
        showProgress()

        // 블루투스 disconnect
        if (isSensorMode) mSensorConnector?.sendDisconnect(null)

        mPlayType = "play_type_stop"
        if (this::fragment.isInitialized) fragment.setExerciseMode(mPlayType)
        realtimeExerciseService?.let { service ->
            service.isAppForeground(false)

            fragment.setPlayMode(mPlayType)
            DeLog.band("Back\ubc84\ud2bc \uc6b4\ub3d9\uc885\ub8cc")
            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")
            DeLog.band("mIsConnectedBand = " + service.isNotConnectBand)
            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

            if (isSensorMode) {
                // 센서 연결 화면으로 이동
                val intent = Intent(this, SensorConnectActivity::class.java)
                shpApplication.mRealtimeExerciseService?.intent?.let { intent.putExtras(it) }
                startActivity(intent)
            } else if (service.isAppTaskKilled && isCancellation) {
                moveGroundActivity()
            } else {
                finish()
            }
        } ?: finish()
    }

    /**
     * Before the start ("play_type_init"), a reopened session returns to GroundActivity, TeamSHP
     * closes its socket and then finishes or asks, and sensor mode cancels without a dialog. Once
     * the exercise has started, back always opens the cancel dialog.
     */
    override fun onHandleBackPressed() {
        if ("play_type_init" == realtimeExerciseService?.playType) {
            if (realtimeExerciseService?.isAppTaskKilled == true) {
                moveGroundActivity()
            } else if (isTeamSHP) {
                SocketManager.getSocketManager()?.close()
                if (mPlayType == "play_type_init") finish()
                else showFinishDialog(false)
            } else if (isSensorMode) {
                onExerciseEnd(true)
            } else {
                showFinishDialog(false)
            }
        } else {
            showFinishDialog(false)
        }
    }

    fun lockMode() {
        // The time the lock screen opened is stored in the service; the lock screen's return is
        // handled under request code 14.
        realtimeExerciseService?.moveSleepTime = System.currentTimeMillis()
        val intent = Intent(this, ActivityExerciseLockModeActivity::class.java)
        intent.putExtra("NO_SHOW_MAPVIEW", mIsNoShowMapView)
        intent.putExtra("INPUT_EXERCISE_TYPE", mInputType)
        intent.putExtra("fitnessInfoModel", mExerciseInfoModel)
        launchActivityForResult(intent, 14)
    }

    fun sendExerciseCommand(command: String) {
        // Nothing is sent while the service is unbound; every command carries the first GPS fix.
        realtimeExerciseService?.setExerciseCommand(command, mStartLocation)
    }


    /**
     * Sets the TeamSHP flag on the activity and the wearable manager, fetches the GX server info,
     * and then opens the socket. A token refresh runs the whole call again; the progress dialog is
     * closed in onConnectionStateChange.
     */
    private fun connectTeamSHP() {
        isTeamSHP = true
        shpApplication.mWearableManager.isTeamSHP = isTeamSHP
        // The centre's GX server (its address and Wi-Fi) is asked before the socket opens.
        requestManager.sendRequest(mContext, GXNetInfoModel(), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) return connectTeamSHP()
                val info = (result as GXNetInfoModel.RS).gxApInfo
                info?.ipAdrs?.let { SocketManager.getSocketManager(this@ActivityExerciseDetailActivity).setServerIP(it) }
                // Off the centre's Wi-Fi the member is asked to join it; back on this screen (onResume) it connects again.
                if (info?.apNm != null && info.apNm != NetworkUtil.getConnectedSSID(mContext)) return NetworkUtil.showWifiSettingDialog(mContext, info.apNm)
                SocketManager.getSocketManager(this@ActivityExerciseDetailActivity).createSocket(this@ActivityExerciseDetailActivity)
                mGxProgressDialog = GXProgressDialog(this@ActivityExerciseDetailActivity)
                mGxProgressDialog?.show()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A second stop request from the notification reaches the running screen here. Outdoor
        // sessions first pass "O" to setExerciseMode, then the exercise is stopped and saved.
        if (intent.getBooleanExtra("IS_NOTIFICATION_STOP_EXERCISE", false)) {
            if ("O" == mInputType) {
                fragment.setExerciseMode(mInputType)
            }
            showFinishDialog(true)
        }
    }

    private fun registerWearableConnectionCallback() {
        // 밴드 연결여부 확인후 UI 변경 콜백 저장
        mBandStateCallback = object : IBandStateUpdateListener {
            // Each state goes to the fragment through mFragmentUIHandler; only state 2 counts as
            // connected, the same code checkBandConnectionUIUpdate sends for a connected band.
            override fun onStateUpdate(state: Int, data: Any?) {
                println("IBandStateUpdateListener ==> onStateUpdate:$state")
                mFragmentUIHandler.sendEmptyMessage(state)

                mIsNotConnectedBand = (state != 2)
                realtimeExerciseService?.isRealtimeExercise = true
            }
        }.also { shpApplication.mWearableManager.setBandConnectionStateCallback(it) }

        // The wearable manager is woken with the current model before the first UI state is sent.
        shpApplication.mWearableManager.awake(mExerciseInfoModel)
        checkBandConnectionUIUpdate()
    }

    /**
     * Sends the band state to the fragment: 2 when connected, 0 when a wearable user is
     * disconnected, and 404 when the user has no wearable. It then pushes the disconnect flag to
     * the service.
     */
    private fun checkBandConnectionUIUpdate() {
        val mWearableManager = shpApplication.mWearableManager
        if (mWearableManager.isWearableUser()) {
            if (mWearableManager.isConnected()) mFragmentUIHandler.sendEmptyMessage(2)
            else mFragmentUIHandler.sendEmptyMessage(0)
        } else {
            mFragmentUIHandler.sendEmptyMessage(404)
        }

        realtimeExerciseService?.isNotConnectBand(mIsNotConnectedBand)
    }

    /**
     * Runs after onCreate, so the saved values overwrite those read from the extras. The
     * disconnect flag is then recomputed from the live band state, and the screen is marked as
     * reopened after a kill.
     */
    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        mIsNoShowMapView = bundle.getBoolean("NO_SHOW_MAPVIEW")
        mExerciseInfoModel = bundle.getSerializable("fitnessInfoModel") as ExerciseListItemModel?
        mInputType = ExerciseUtil.getIOType(bundle.getString("INPUT_FITNESS_TYPE"))
        mIsNotConnectedBand = bundle.getBoolean("INPUT_IS_METS")
        mDeviceAddress = bundle.getString("device_address")

        setTitle()
        setSettingOfType()

        mIsNotConnectedBand = !isConnectedBand
        setWearableCallback()
        mIsAppTaskKilled = true
    }

    override fun onResume() {
        // Runs on every resume, so TeamSHP reconnects each time the user comes back, for example
        // from Wi-Fi settings.
        setWearableCallback()
        super.onResume()
    }

    /**
     * Points wearable events at the service's listener when one is bound, else at the manager's
     * own callback. It refreshes the band mode for version C03103 and sets the TeamSHP flag,
     * opening the socket for the TeamSHP exercise id.
     */
    private fun setWearableCallback() {

        shpApplication.mWearableManager.let { mWearableManager ->

            // 웨어러블 이벤트 리스너
            mWearableManager.setExerciseCallback(realtimeExerciseService?.exerciseInfoListener ?: mWearableManager.mExerciseServiceCallback)
            shpApplication.mWearableManager = mWearableManager
        }

        mExerciseInfoModel?.exrcsId?.let { exerciseId ->
            if ("C03103" == mWearableVersion) {
                mExerciseMode = ExerciseUtil.getModeFromExerciseId(exerciseId)
            }

            shpApplication.mWearableManager.isTeamSHP = (getString(R.string.team_shp_exercise_id) == exerciseId)
            if (shpApplication.mWearableManager.isTeamSHP) {
                connectTeamSHP()
            }
        }
    }

    /**
     * Final step of the permission chain; only creates TTS, with this instance's hash as utterance
     * id, when the voice guide is on.
     */
    private fun onFinishConfirmPermission() {
        mIsBindStepService = true
        if (PreferencesUtil.getIsVoiceGuideSetting(mContext)) {
            mTtsExerciseGuide = TextToSpeech(mContext, this)
            mUtteranceId = hashCode().toString()
        }
    }

    /**
     * The first phrase flushes any queued speech and later phrases are queued after it. Example:
     * 75 minutes is at least 60, so the hour format gets 1 and 15. Distance and speed are spoken
     * only for outdoor input.
     */
    private fun speakOut(exerciseMinute: Int) {
        if (mTtsExerciseGuide != null) {
            mTtsExerciseGuide!!.speak(getString(R.string.activity_playing_exercise), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId)
            val exerciseVoiceAlarm = ExerciseUtil.getExerciseVoiceAlarm(mContext)
            // 음성설정이 키지 않았을 때
            if (!PreferencesUtil.getIsVoiceGuideSetting(this)) return
            // 운동시간
            if (exerciseVoiceAlarm.exerciseTime) {
                if (exerciseMinute >= 60) {
                    mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_exercise_time_include_hour), exerciseMinute / 60, exerciseMinute % 60), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                } else {
                    mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_exercise_time), exerciseMinute), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                }
            }
            //	소모 칼로리
            if (exerciseVoiceAlarm.consumedCalorie) {
                mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_consumed_calorie), mCalorie.toInt()), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
            }
            if ("O" == mInputType) {
                //	이동거리
                if (exerciseVoiceAlarm.exerciseDistance) {
                    mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_exercise_distance), mDistance), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                }
                //	속도
                if (exerciseVoiceAlarm.exerciseSpeed) {
                    mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_exercise_speed), mAvgSpeed), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                }
                //	현재 속도
                if (exerciseVoiceAlarm.currentSpeed) {
                    mTtsExerciseGuide!!.speak(String.format(getString(R.string.activity_play_finish_exercise_current_speed), mCurrentSpeed), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
                }
            }
            //	응원멘트
            mTtsExerciseGuide!!.speak(getString(R.string.activity_playing_comment), TextToSpeech.QUEUE_ADD, null, mUtteranceId)
        }
    }

    override fun onInit(status: Int) {
        // The language is set only when the engine reports a status other than ERROR.
        if (status != TextToSpeech.ERROR) mTtsExerciseGuide?.language = Locale.KOREAN
    }

    /**
     * The keys match the launch extras, so onRestoreInstanceState reads them back in the same way
     * onCreate reads the intent.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        isOnSaveInstanceState = true
        bundle.putBoolean("NO_SHOW_MAPVIEW", mIsNoShowMapView)
        bundle.putSerializable("fitnessInfoModel", mExerciseInfoModel)
        bundle.putString("INPUT_FITNESS_TYPE", mInputType)
        bundle.putBoolean("INPUT_IS_METS", mIsNotConnectedBand)
        bundle.putString("device_address", mDeviceAddress)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        when (requestCode) {

            // 위치서비스를 사용여부 화면에서 return 했을때 처리
            9911 -> {
                if (resultCode == RESULT_OK) {
                    onFinishConfirmPermission()
                } else {
                    onExerciseEnd(true)
                }
            }

            // 잠금 화면에서 돌아왔을때 처리
            14 -> {
                // Falls back to the application's instance when the binding was lost while the
                // lock screen was open.
                var realtimeExerciseService = realtimeExerciseService
                if (realtimeExerciseService == null) realtimeExerciseService = shpApplication.mRealtimeExerciseService

                realtimeExerciseService?.let {
                    mPlayType = it.playType
                    mCalorie = it.mRealtimeExerciseData.calories
                    mDistance = it.mRealtimeExerciseData.distance
                    mCurrentSpeed = it.mRealtimeExerciseData.speed
                    mAvgSpeed = it.mRealtimeExerciseData.avgSpeed
                    it.isSleepMode(false)
                    it.isAppForeground(true)

                    val sensorConnector = it.sensorConnector
                    sensorConnector?.setSensorCallback(this)
                }

                this.realtimeExerciseService = realtimeExerciseService
                fragment.setPlayMode(mPlayType)
                if (StringUtil.isEmpty(mSTotalTime)) {
                    // Example: mTotalTime 3725 gives 3725 % 3600 = 125, shown as "02:05"; whole
                    // hours are not shown in this string.
                    mSTotalTime = java.lang.String.format("%02d:%02d", mTotalTime % 3600 / 60, mTotalTime % 3600 % 60)
                }
                fragment.updateExerciseData(mSTotalTime, mCalorie, mDistance, mAvgSpeed, mCurrentSpeed)
                if ("O" == mInputType) {
                    if (mPlayType != "play_type_init") fragment.setMapViewData()
                }
                // An OK result from the lock screen means the user stopped there, so its save
                // model runs the normal stop-and-save path.
                if (RESULT_OK == resultCode) {
                    val exerciseSaveModel: ActivityExerciseSaveModel? = data?.getSerializableExtra("exerciseSaveModel") as ActivityExerciseSaveModel?
                    realtimeExerciseCallback?.stopExercise(exerciseSaveModel)
                }
            }

            // 블루투스 활성화 화면에서 돌아왔을때 처리
            5 -> {
                if (resultCode == RESULT_OK) {
                    // After Bluetooth is turned on, the band connects in the background only if
                    // location is also on (from Android 9); otherwise requestPermission asks again
                    // with code 5.
                    if (shpApplication.mWearableManager.checkBluetooth() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || LocationUtil.isLocationEnabled(mContext))) {
                        shpApplication.mWearableManager.backgroundConnect()
                    } else {
                        requestPermission(requestCode)
                    }
                }
            }
        }
    }

    /**
     * A visible instance is dismissed first and then shown again with fresh values. The finish
     * handler marks a sensor timeout when item is 1 and stops with saving; the other handler
     * resumes.
     */
    fun showPauseDialog(time: CharSequence, calorie: CharSequence, distance: CharSequence, avgSpeed: CharSequence, curSpeed: CharSequence) {
        if (LibraryDialogUtil.isShowingDialog(mPauseDialog)) {
            mPauseDialog!!.dismiss()
        }
        println("showPauseDialog isShowing:${mPauseDialog?.isShowing}")

        val pauseDialog = mPauseDialog ?: ExercisePauseDialog(
            this
            , { item ->
                isSensorTimeOut = (item == 1)
                showFinishDialog(true)
            },
            { sendExerciseCommand("play_type_resume") }
        )
        mPauseDialog = pauseDialog

        // The sensor state is applied from the service's connector, so a sensor session shows its
        // link status in the pause dialog.
        realtimeExerciseService?.sensorConnector?.let {
            pauseDialog.setSensorState(it)
        }
        pauseDialog.show(time, calorie, distance, avgSpeed, curSpeed)
    }

    fun dismissPauseDialog() {
        if (LibraryDialogUtil.isShowingDialog(mPauseDialog)) mPauseDialog?.dismiss()
    }

    /**
     * Retry sends the stop command again, which reaches stopExercise and reuses the stored
     * mSaveExerciseModel; the other button falls back to the cancel dialog.
     */
    private fun showFailToSaveDialog() {
        DialogUtil.showConfirmDialog(this, R.string.activity_stop_exercise_fail,
                R.string.common_dialog_btn_retry,
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        showExerciseCancelDialog()
                    }

                    override fun onRightClick() {
                        sendExerciseCommand("play_type_stop")
                    }
                })
    }

    fun showFinishDialog(isFinish: Boolean) {

        // 화면을 아래로 내린 후 종료
        closeSystemDialog()

        if (isFinish) {
            showProgress()
            sendExerciseCommand("play_type_stop")
        } else {
            showExerciseCancelDialog()
        }
    }

    /**
     * Example: on band version C03102, 150000 ms after start is over 120000, so the dialog offers
     * a stop that saves; below that, or without a start time (0), it offers a cancel with no save.
     */
    private fun showExerciseCancelDialog() {
        if (LibraryDialogUtil.isShowingDialog(mFinishDialog)) return

        val isEverion2 = "C03102" == mWearableVersion

        // 운동 시작 후 2분이 지났으면 저장 후 종료, 아니면 취소
        var command: String
        val startDateTime = realtimeExerciseService?.mStartDateTime ?: 0L
        val time = if (startDateTime != 0L) {
            System.currentTimeMillis() - startDateTime
        } else {
            0L
        }
        val resourceId = if (isEverion2 && time > 120000) {
            command = "play_type_stop"
            R.string.activity_cancel_band_2_over_2_min
        } else {
            command = "play_type_cancel"
            if (isSensorMode) R.string.activity_treadmill_sensor_cancel_msg
            else R.string.activity_cancel_msg
        }

        mFinishDialog = null
        mFinishDialog = CommonDialog(this, getString(R.string.common_dialog_btn_msg05), getString(R.string.common_dialog_btn_msg07), getString(resourceId), object : IDialogButtonListener() {
            override fun onLeftClick() {
                // The left button brings back the retry dialog only when an earlier save failed
                // and a save model exists.
                if (realtimeExerciseService != null && realtimeExerciseService!!.isSendServer && mSaveExerciseModel != null) {
                    showFailToSaveDialog()
                }
            }

            override fun onRightClick() {
                if (isTeamSHP) {
                    val socketManager: SocketManager? = SocketManager.getSocketManager()
                    socketManager?.close()
                }
                // A sensor session disconnects Bluetooth behind a progress dialog before the
                // command is sent.
                mSensorConnector?.let {
                    showProgress()
                    it.sendDisconnect(null)
                }

                // Without the wearable exercise callback or the service, the session is cancelled
                // locally and nothing is saved.
                if (shpApplication.mWearableManager.mExerciseServiceCallback != null && realtimeExerciseService != null) {
                    sendExerciseCommand(command)
                } else {

                    // 운동때 받은 데이터를 저장하지 않고 종료한다.
                    realtimeExerciseCallback?.cancelExercise(true)
                }
            }
        })
        mFinishDialog?.show()
    }

    /**
     * Outdoor shows the map and keeps start disabled until activateGPS gets a fix; indoor shows
     * the band graph, hides the map toggle and enables start at once.
     */
    private fun setSettingOfType() {
        val isOutdoor = ("O" == mInputType)
        if (isOutdoor) {
            // 야외 운동은 GPS 수신 전까지 시작 버튼을 비활성화한다.
            if ("play_type_init" == mPlayType) fragment.setEnableBtn(false)
            fragment.topDisplayViewMode(BaseExerciseFragment.MAP)
        } else {
            fragment.topDisplayViewMode(BaseExerciseFragment.BAND_GRAPH)
            fragment.toggleMapAndBanding(false)
            fragment.setEnableBtn(true)
        }
    }

    // API 29이상
    fun checkLocationPermission() {
        // From Android 10 (Q) background location is required; below that, regular location
        // permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) checkBackgroundLocationPermission()
        else checkLocationPermissionLessThanQ()
    }

    private fun checkBackgroundLocationPermission() {
        // Before the start it offers a permission dialog and does not open a second one while it
        // is showing; after the start it shows an alert that ends the screen. With permission
        // granted it moves on to the Play services check.
        if (!PermissionUtil.checkBackgroundLocationPermission(this)) {

            // 백그라운드 권한 요청 팝업을 노출
            if (mPlayType === "play_type_init") {
                // 중복팝업 노출 방지
                if (!LibraryDialogUtil.isShowingDialog(mPermissionDialog)) {
                    mPermissionDialog = DialogUtil.showConfirmDialog(this, getString(R.string.common_dialog_confirm_need_background_location_permission), "권한 변경", object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            if (shpApplication.mWearableManager.isConnected()) {
                                shpApplication.mWearableManager.cancelExercise()
                            }
                            realtimeExerciseCallback?.cancelExercise(true)
                        }

                        override fun onRightClick() {
                            // On Android 11 with a rationale allowed, a runtime request with code
                            // 47 is made; in every other case the app settings screen opens.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                                // 11 버전에서는 런타임으로 권한 요청
                                ActivityCompat.requestPermissions(this@ActivityExerciseDetailActivity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 47)
                            } else {

                                // 그 외에는 앱 설정 화면으로 이동
                                IntentUtil.startAppSettings(this@ActivityExerciseDetailActivity)
                            }
                        }
                    })
                }
            } else {
                // 비정상적인 상황에 대한 처리..
                DialogUtil.showAlertDialog(mContext, getString(R.string.common_dialog_confirm_background_location_permission), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        clickCancelButtonForLocationPermissionPopup()
                    }
                })
            }
        } else {

            // 백그라운드 권한 획득 후 서비스 동작
            checkAvailableGooglePlayService()
        }
    }

    // API 29미만
    private fun checkLocationPermissionLessThanQ() {
        // The settings dialog is shown only while this activity is in the foreground; with
        // permission granted it moves on to the Play services check.
        if (!PermissionUtil.checkLocationPermissionLessThanQ(this)) {
            if (AppUtil.isForegroundActivity(this)) {
                DialogUtil.showConfirmDialog(mContext, getString(R.string.common_dialog_confirm_location_permission), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        clickCancelButtonForLocationPermissionPopup()
                    }

                    override fun onRightClick() {
                        IntentUtil.startAppSettings(this@ActivityExerciseDetailActivity)
                    }
                })
            }
        } else {
            checkAvailableGooglePlayService()
        }
    }

    /**
     * Tells the fragment the permission was refused, sends a reopened session back to
     * GroundActivity, and then finishes.
     */
    private fun clickCancelButtonForLocationPermissionPopup() {
        fragment.cancelLocationPermission()
        if (mIsAppTaskKilled) {
            moveGroundActivity()
        }
        finish()
    }


    /**
     * Stops on a Play services error: an update dialog when an update is needed (shown only in the
     * foreground), otherwise an error alert, and both close the screen. On success it starts the
     * service if it is not running, binds it, and continues to voice guide setup or the GPS check.
     */
    private fun checkAvailableGooglePlayService() {
        val gApi = GoogleApiAvailability.getInstance()
        val resultCode = gApi.isGooglePlayServicesAvailable(mContext)

        // PLAY SERVICE 최신버전 설치여부 확인
        if (resultCode != ConnectionResult.SUCCESS) {
            when (resultCode) {
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                    mIsShowPlayServiceUpdatePopup = true
                    if (AppUtil.isForegroundActivity(this)) {
                        val errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1) {
                            finish()
                        }
                        errorDialog?.show()
                    }
                }
                else -> {
                    DialogUtil.showAlertDialog(mContext, getString(R.string.common_dialog_error_01), object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    })
                }
            }
        }

        else {
            println("RealtimeExerciseService :: checkAvailableGooglePlayService")

            mIntentGpsService = Intent(mContext, RealtimeExerciseService::class.java)
            if (!AppUtil.isServiceRunning(mContext, RealtimeExerciseService::class.java)) {
                mIntentGpsService?.let { startForegroundService(it) }
            }

            fragment.updateExerciseData(mSTotalTime, mCalorie, mDistance, mAvgSpeed, mCurrentSpeed)

            setSettingOfType()

            // Binding with BIND_AUTO_CREATE here leads to onServiceConnected, which configures the
            // service and hands it to the fragment.
            mIntentGpsService?.let { bindService(it, realtimeExerciseServiceConnection, BIND_AUTO_CREATE) }

            mIsBindGPSService = true

            if ("I" == mInputType) onFinishConfirmPermission()
            else checkEnabledGPS()
        }
    }

    private fun checkEnabledGPS() {
        // With location on, the map toggle is shown and voice guide setup runs; otherwise the user
        // is sent to enable location.
        val isLocationEnabled = LocationUtil.isLocationEnabled(mContext)
        if (isLocationEnabled) {
            fragment.toggleMapAndBanding(true)
            onFinishConfirmPermission()
        } else {
            LocationUtil.enabledLocation(mContext)
        }
    }

    /**
     * Returns true when it has opened a prompt, either Bluetooth enable or location enable
     * (Android 9 and up), whose result comes back under requestCode; returns false when both are
     * already on.
     */
    fun requestPermission(requestCode: Int): Boolean {

        // bluetooth 사용여부 확인
        if (!shpApplication.mWearableManager.checkBluetooth()) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            launchActivityForResult(intent, requestCode)
            return true
        }

        // gps 사용여부 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled(mContext)) {
            LocationUtil.enabledLocation(mContext, requestCode)
            return true
        }
        return false
    }

    private fun moveGroundActivity() {
        val intent = Intent(this, GroundActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings back an existing GroundActivity and drops the screens
        // above it, instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        startActivity(intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {

            // 모든 권한에 대해 grantResult 체크
            47 ->
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) checkAvailableGooglePlayService() else clickCancelButtonForLocationPermissionPopup()
        }
    }

    /**
     * Only a fix reported in "play_type_init" is kept as the start location; it also enables the
     * start button and allows starts from a wearable.
     */
    override fun activateGPS(state: String, location: Location) {
        if ("play_type_init" == state) {
            mStartLocation = location
            fragment.setEnableBtn(true)
            isReadyGPS = true
        }
    }

    /**
     * The progress dialog from connectTeamSHP is closed on any state change. State 2 shows a
     * success toast; states 0 and 11 ask whether to reconnect, and declining goes through the back
     * logic.
     */
    override fun onConnectionStateChange(state: Int) {
        if (LibraryDialogUtil.isShowingDialog(mGxProgressDialog)) {
            mGxProgressDialog?.dismiss()
        }
        when (state) {
            2 -> ToastUtil.toast(this, R.string.team_shp_toast_connect_success)
            0, 11 -> {
                // 재연결 여부 확인
                DialogUtil.showConfirmDialog(this, getString(R.string.team_shp_toast_reconnect), getString(R.string.team_shp_toast_title_reconnect), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        super.onLeftClick()
                        onHandleBackPressed()
                    }

                    override fun onRightClick() {
                        super.onRightClick()
                        connectTeamSHP()
                    }
                })
            }
        }
    }

    override fun onResponse(data: GXSocketData) {}

    override fun onETC(state: Int) {
        // Shown only while the exercise has not started; state 19 from the sensor then offers a
        // dialog that closes the screen.
        if (19 == state && "play_type_init" == mPlayType) {
            DialogUtil.showTitleDialog(this, getString(R.string.dialog_treadmill_sensor_timeout), object : IDialogButtonListener() {
                override fun onLeftClick() {
                    finish()
                }
            })
        }
    }

    /**
     * Before the start, a sensor error closes the screen after a dialog; during a running session
     * it pauses instead, and after stop it is ignored.
     */
    override fun onError() {
        super<SensorConnector.SensorCallback>.onError()
        dismissProgress()
        if ("play_type_init" == mPlayType) {
            DialogUtil.showTitleDialog(this, getString(R.string.dialog_treadmill_sensor_timeout), object : IDialogButtonListener() {
                override fun onLeftClick() {
                    finish()
                }
            })
        } else if ("play_type_stop" != mPlayType) {
            sendExerciseCommand("play_type_pause")
        }
    }

    /**
     * State 0 means the sensor is ready. An open pause dialog gets the new sensor state and
     * resumes.
     */
    override fun onReady(state: Int) {
        if (state == 0) {
            dismissDeviceConnectingDialog()
            mPauseDialog?.let {
                if (it.isShowing) {
                    it.setSensorState(mSensorConnector!!)
                    it.resume()
                }
            }
        }
    }

    override fun onStop(state: Int) {}

    /**
     * Sensor readings replace distance and speeds on the UI thread, while calories still come from
     * the service callback; these values are also copied into the save request in sensor mode.
     */
    override fun onUpdateData(measureSensorDataModel: MeasureSensorDataModel) {
        super<SensorConnector.SensorCallback>.onUpdateData(measureSensorDataModel)
        runOnUiThread {
            mDistance = measureSensorDataModel.distance
            mAvgSpeed = measureSensorDataModel.avgSpeed
            mCurrentSpeed = measureSensorDataModel.speed
            fragment.updateExerciseData(mSTotalTime, mCalorie, measureSensorDataModel.distance, measureSensorDataModel.avgSpeed, measureSensorDataModel.speed)
        }
    }

    // 음악 어플을 선택할수 있도록 팝업을 띄워준다.
    fun popMusicPlayerList() {
        // Looks for apps that can view audio. One match is launched directly, several are offered
        // in a chooser with the first as the main intent and the rest as EXTRA_INITIAL_INTENTS,
        // and none shows a toast.
        val targetedShareIntents: MutableList<Intent> = ArrayList()

        // getting package manager from the activity..
        val packageManager = packageManager
        val shareIntent = Intent(Intent.ACTION_VIEW)
        shareIntent.setDataAndType(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"), "audio/mp3")
        val resolveInfos = packageManager.queryIntentActivities(shareIntent, PackageManager.GET_META_DATA)

        // 음악어플이 1개면 바로 실행한다.
        if (resolveInfos.size == 1) {
            if (resolveInfos[0] != null) {
                val toBeStarted = packageManager.getLaunchIntentForPackage(resolveInfos[0].activityInfo.applicationInfo.packageName)
                if (toBeStarted != null) startActivity(toBeStarted)
            }
        } else if (resolveInfos.size > 1) {
            for (resolveInfo in resolveInfos) {
                val activity = resolveInfo.activityInfo
                val intent = packageManager.getLaunchIntentForPackage(activity.applicationInfo.packageName)
                if (null != intent) targetedShareIntents.add(intent)
            }

            if (!targetedShareIntents.isEmpty()) {
                val chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(0), getString(R.string.activity_input_exercise_music_app_title))
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray<Parcelable>())
                startActivity(chooserIntent)
            }
            return
        } else {
            ToastUtil.toast(this, R.string.activity_input_exercise_no_music_app)
        }
    }
}
