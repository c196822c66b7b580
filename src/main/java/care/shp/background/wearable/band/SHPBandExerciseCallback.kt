/*
 * Receives exercise events from the band and passes live readings on to the team socket, the video
 * callback or the app's realtime exercise service, whichever applies. Each reading goes through
 * realtimeExerciseData, which subtracts the calories counted while paused before reporting. The
 * pause flag and both calorie counters are shared by the live path and the history sync, and
 * initVar resets them. requestExerciseSyncHistory either ends the session with a default save
 * model or fetches the band's history. It then builds a save model and hands it to the callback,
 * or posts it to the manager's background sync.
 */
package care.shp.background.wearable.band

import android.content.Context
import android.os.Handler
import android.os.Looper
import care.shp.SHPApplication
import care.shp.background.wearable.data.BandExerciseDataBuilder
import care.shp.background.wearable.data.ExerciseDataBuilder
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.ExerciseCallback
import care.shp.services.dashboard.activity.teamshp.SocketManager
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.interfaces.BandExerciseListener
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncItem
import com.alronor.wearable.band.sdk.core.item.ExerciseInfoItem
import java.util.HashMap

class SHPBandExerciseCallback(private val context: Context, internal val mSHPBandManager: SHPBandManager) : BandExerciseListener {

    /**
     * Set through setExerciseServiceCallback; it receives heart-rate updates in video mode and
     * pause/resume requests from the band, and it must be non-null before readings reach the
     * realtime service.
     */
    private var mExerciseServiceCallback: ExerciseCallback? = null

    /**
     * Copies the service's pause state as of the previous reading, so it only takes effect on the
     * next calorie update.
     */
    private var isPause = false
    /**
     * Last cumulative calorie value seen from a DWB-250; the band reports running totals, not
     * increments.
     */
    private var mStartCalories = 0
    /**
     * Sum of calorie increases seen while paused, subtracted from every reported calorie value.
     */
    private var mPauseTotalCalories = 0

    // device type of the band saved in preferences
    private val mVersion: String
        get() = mSHPBandManager.mDeviceInfoAtPreference.type

    /**
     * When true, readings are not pushed into the realtime exercise service.
     */
    val remoteExrMode: Boolean
        get() = mSHPBandManager.remoteExrMode

    override fun exercisePPGInfo(hrm: Int) {
        DeLog.band("<<< [BandExerciseListener] <<< [exercisePPGInfo] : $hrm")
    }

    /**
     * This four-argument variant is ignored; readings arrive through the overloads that take
     * calories.
     */
    override fun exerciseRealTimeInfo(time: Int, step: Int, hrm: Int) {
    }

    override fun exercisePPGInfo(sec: Int, hrm: Int) {
        DeLog.band("<<< [BandExerciseListener] <<< [exercisePPGInfo] : $sec, $hrm")
    }

    override fun exerciseRealTimeInfo(time: Int, step: Int, hrm: Int, calories: Int) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo device] = DWB-600")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo time] = $time")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo step] = $step")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo hrm] = $hrm")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo calories] = $calories")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        // DWB-600 readings skip the pause accounting, so after initVar their calories are reported
        // without any deduction.
        realtimeExerciseData("DWB-600", time, step, hrm, calories)
    }

    /**
     * Altitude is dropped; only time, steps, heart rate and calories go on.
     */
    override fun exerciseRealTimeInfo(time: Int, step: Int, hrm: Int, altitude: Int, calories: Int) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo device] = DWB-250")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo time] = $time")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo step] = $step")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo hrm] = $hrm")
        DeLog.band(">>> [exerciseRealTimeInfo] >>> [exerciseInfo calories] = $calories")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        realtimeExerciseData("DWB-250", time, step, hrm, calories)
    }

    /**
     * Clears the pause state so a new session does not inherit the previous session's deduction.
     */
    fun initVar() {
        isPause = false
        mStartCalories = 0
        mPauseTotalCalories = 0
    }

    fun setExerciseServiceCallback(mExerciseServiceCallback: ExerciseCallback?) {
        this.mExerciseServiceCallback = mExerciseServiceCallback
    }

    private fun realtimeExerciseData(model: String, time: Int, step: Int, hrm: Int, calories: Int) {
        if ("DWB-250" == model) {
            // start calories
            if (mStartCalories != calories) {
                // Example: totals 100 (running), 120 and 130 (paused), then 140 (resumed) give
                // deductions 20, 10 and 10. The reading after a resume still counts as paused
                // because isPause is only cleared later in this call. Reported calories are 140 -
                // 40 = 100.
                if (isPause) {
                    mPauseTotalCalories += calories - mStartCalories
                }
                mStartCalories = calories
            }
        }
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ" + model + "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [exerciseRealTimeInfo]")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo time] = $time")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo step] = $step")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo hrm] = $hrm")
        DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo calories] = " + (calories - mPauseTotalCalories))
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

        // Team mode takes precedence; in that case the video callback gets nothing.
        if (mSHPBandManager.isTeamSHP) {
            val mSocketExerciseManager = SocketManager.getSocketManager()
            mSocketExerciseManager?.sendData("data", hrm, calories - mPauseTotalCalories)
        } else if (mSHPBandManager.isVod) {
            if (mExerciseServiceCallback != null) {
                // Only the heart rate is filled in; the other fields are sent as zero.
                mExerciseServiceCallback!!.onDataUpdate(0, .0, .0, hrm.toDouble(), .0)
            }
        }

        val realtimeExerciseService = SHPApplication.instance.mRealtimeExerciseService
        if (realtimeExerciseService != null) {
            if (realtimeExerciseService.playType == "play_type_start" || realtimeExerciseService.playType == "play_type_resume") {
                // Set after the calorie accounting, so a change of play type only affects the next
                // reading's deduction.
                isPause = false
                if (mExerciseServiceCallback != null && !remoteExrMode) {
                    val realtimeData = HashMap<String, Any>()
                    realtimeData["HRM"] = hrm
                    realtimeData["DATE_MILLISEC"] = System.currentTimeMillis()
                    realtimeExerciseService.setBandExerciseInfo((calories - mPauseTotalCalories).toDouble(), realtimeData)
                }
            } else if (realtimeExerciseService.playType == "play_type_pause") {
                isPause = true
            }
        }
    }

    // Exercise history fetch request [realtime exercise : true, background sync : false]
    fun requestExerciseSyncHistory(isRealtimeExercise: Boolean, mExerciseServiceCallback: ExerciseCallback?) {
        // While a realtime session exists but the band is disconnected, the session ends with a
        // default save model and no history is requested.
        if (SHPApplication.instance.mRealtimeExerciseService != null && !mSHPBandManager.isConnected()) {
            PreferencesUtil.setExerciseModeView(context, false)
            mExerciseServiceCallback?.stopExercise(ExerciseDataBuilder.getDefaultExerciseSaveModel(context))
        } else {
            syncExercise(isRealtimeExercise, mExerciseServiceCallback)
        }
    }

    private fun syncExercise(isRealtimeExercise: Boolean, mExerciseServiceCallback: ExerciseCallback?) {
        val client = mSHPBandManager.client

        // If the exercise id lookup throws, the mode falls back to running.
        var exerciseMode = ExerciseModeState.RUNNING
        try {
            // This device type always syncs in running mode, whatever exercise was chosen.
            exerciseMode = if ("C03102" == mVersion) {
                ExerciseModeState.RUNNING
            } else {
                ExerciseUtil.getModeFromExerciseId(SHPApplication.instance.mRealtimeExerciseService?.exerciseInfoModel?.exrcsId)
            }
        } catch (e: Exception) {
            exerciseMode = ExerciseModeState.RUNNING
        }

        DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.logBand("<<< [Request] <<< [getExerciseSyncHistory]")
        // If the client has no exercise mode object, no request is made, so neither the callback
        // nor the preference reset below runs.
        client.exerciseMode?.getExerciseSyncHistory(exerciseMode) { type, result ->
            DeLog.logBand(">>> [Response] >>> [getExerciseSyncHistory result] = " + DeLog.bandResult(type))

            val exerciseHistorySyncItem = result as ExerciseHistorySyncItem?
            DeLog.band(">>> [Response] >>> [getExerciseSyncHistory exerciseHistorySyncItem] = $exerciseHistorySyncItem")

            // With history from the band, its records and heart-rate records build the save model;
            // otherwise a model without band records is built.
            if (null != exerciseHistorySyncItem) {
                BandExerciseDataBuilder.getActivityExerciseSaveModel(context, mPauseTotalCalories, mVersion, false, isRealtimeExercise, exerciseHistorySyncItem.exerciseSyncDBItems, exerciseHistorySyncItem.exerciseSyncHrmDBItems) { exerciseSaveModel ->
                    if (isRealtimeExercise) {
                        mExerciseServiceCallback?.stopExercise(exerciseSaveModel)
                    } else {
                        // The background sync is posted to the main looper instead of running on
                        // the thread that delivered the result.
                        Handler(Looper.getMainLooper()).post { mSHPBandManager.onBackgroundSyncExercise(exerciseSaveModel, null) }
                    }
                }
            } else {
                BandExerciseDataBuilder.getActivityExerciseSaveModel(context, mPauseTotalCalories, mVersion) { exerciseSaveModel ->
                    if (null != mExerciseServiceCallback) {
                        mExerciseServiceCallback.stopExercise(exerciseSaveModel)
                    } else {
                        Handler(Looper.getMainLooper()).post { mSHPBandManager.onBackgroundSyncExercise(exerciseSaveModel, null) }
                    }
                }
            }
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            // Clears the exercise-mode view flag after the save model has been requested, in both
            // branches.
            PreferencesUtil.setExerciseModeView(context, false)
        }
    }

    override fun exerciseBaroInfo(altitude: Int) {
        DeLog.band("<<< [BandExerciseListener] <<< [exerciseBaroInfo] : $altitude")
    }

    /**
     * A pause started on the band is forwarded with true; nothing happens if no callback is set.
     */
    override fun exerciseBtoAPause(exerciseModeState: ExerciseModeState) {
        DeLog.band("<<< [BandExerciseListener] <<< [exerciseBtoAPause] : " + exerciseModeState.name)
        if (mExerciseServiceCallback != null) {
            mExerciseServiceCallback!!.pauseExercise(true)
        }
    }

    override fun exerciseBtoAResume(exerciseModeState: ExerciseModeState) {
        DeLog.band("<<< [BandExerciseListener] <<< [exerciseBtoAResume] : " + exerciseModeState.name)
        if (mExerciseServiceCallback != null) {
            mExerciseServiceCallback!!.resumeExercise(true)
        }
    }

    override fun exerciseDBInfo(time: Int, hrm: Int, altitude: Int) {
        DeLog.band("<<< [BandExerciseListener] <<< [exerciseDBInfo] : $time, $hrm, $altitude")
    }

    override fun exerciseInfo(exerciseInfoItem: ExerciseInfoItem) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band(">>> [BandExerciseListener] >>> [exerciseInfo exerciseInfoItem] = $exerciseInfoItem")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
    }

    /**
     * Answers the band with a single-element array holding the goal. The mode is always running,
     * the step goal comes from preferences, and distance, time and altitude are fixed.
     */
    override fun startExerciseFromBand(i: Int): Array<Any?> {
        DeLog.band("<<< [BandExerciseListener] <<< [startExerciseFromBand]")
        // exercise goal sent back to the band
        val result = arrayOfNulls<Any>(1)
        val exerciseGoalItem = ExerciseGoalItem()
        result[0] = exerciseGoalItem

        exerciseGoalItem.mode = ExerciseModeState.RUNNING
        exerciseGoalItem.goalStep = PreferencesUtil.getGoalStepCount(context)
        exerciseGoalItem.goalDistance = 10f
        exerciseGoalItem.goalTime = 60
        exerciseGoalItem.goalAltitude = 500

        return result
    }

    /**
     * A stop from the band records the end time first, then sends a stop command to the realtime
     * service if one exists.
     */
    override fun stopExerciseFromBand(exerciseInfoItem: ExerciseInfoItem?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band(">>> [BandExerciseListener] >>> [stopExerciseFromBand] = $exerciseInfoItem")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        PreferencesUtil.setExerciseEndTime(context, System.currentTimeMillis())

        val realtimeExerciseService = SHPApplication.instance.mRealtimeExerciseService
        realtimeExerciseService?.setExerciseCommand("play_type_stop")
    }
}
