/*
 * Bridges the exercise notification's buttons to the realtime exercise service and keeps that
 * notification's content current. Construction builds a NotificationCompat builder from a shared
 * model holding pause state, elapsed time and calories. The time, calorie and button-state
 * updaters change that model and refresh the builder's custom views. The notification property
 * builds a fresh Notification from the current builder each time it is read. Incoming actions are
 * forwarded as service commands, with a flag that blocks repeated stops.
 */
package care.shp.background.receiver

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import care.shp.background.service.RealtimeExerciseService
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.util.AppUtil
import care.shp.model.data.ExerciseListItemModel

class ExerciseControlReceiver(
    private var context: Context,
    private val mRealtimeExerciseService: RealtimeExerciseService,
    mExerciseInfoModel:ExerciseListItemModel
) : BroadcastReceiver() {


    /**
     * Starts unpaused, in the foreground, at "00:00:00" and 0 kcal. It must be initialised before
     * the init block reads it.
     */
    private var model:NotificationUtil.ExerciseNotificationModel = NotificationUtil.ExerciseNotificationModel(true, true, "00:00:00", 0, mExerciseInfoModel, mRealtimeExerciseService)
    private lateinit var mBuilder: NotificationCompat.Builder

    /**
     * Fills mBuilder at construction, so notification can be read right away.
     */
    init {
        setNotification(true)
    }

    /**
     * Formats seconds as hh:mm:ss. For example, 3725 gives "01:02:05".
     */
    fun updateNotification(
        context: Context,
        totalTime: Int,
        kcal: Int
    ) {
        this.context = context
        val time = String.format(
            AppUtil.getLocale(),
            "%02d:%02d:%02d",
            totalTime / 3600,
            totalTime % 3600 / 60,
            totalTime % 60
        )
        model.time = time
        model.calorie = kcal
        updateNotification()
    }

    private fun updateNotification() {
        val remoteView = NotificationUtil.RemoteView

        // Collapse
        mBuilder.setCustomContentView(
            remoteView.getExerciseRemoteView(context, model)
        )

        // Expand
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            // The expanded view is set only on releases newer than S. On older ones, only the
            // collapsed view is refreshed.
            mBuilder.setCustomBigContentView(
                remoteView.getExerciseExpandView(context, model)
            )
        }
    }


    fun changeButtonStatus(playType: String) {
        when(playType) {
            "play_type_pause" -> model.isPause = true
            "play_type_start", "play_type_resume" -> model.isPause = false
        }

        updateNotification()
    }

    /**
     * Each read builds a new Notification from the builder as it is now.
     */
    val notification: Notification
        get() = mBuilder.build()

    /**
     * Set by the first stop or background action, so later stop taps only show a toast. A start
     * from the init state clears it.
     */
    private var isStopped = false
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return

        when(action) {
            "play_type_pause"
            -> {
                mRealtimeExerciseService.setExerciseCommand(action)
            }

            "play_type_resume"
            -> mRealtimeExerciseService.setExerciseCommand(action)

            "play_type_start" -> {
                // In the init state, start begins a new session. Otherwise it acts as resume and
                // is ignored once a stop is under way.
                if(mRealtimeExerciseService.playType == "play_type_init") {
                    isStopped = false
                    mRealtimeExerciseService.setExerciseCommand(action, null)
                } else {
                    if(!isStopped) {
                        mRealtimeExerciseService.setExerciseCommand("play_type_resume", null)
                    }
                }
            }

            "play_type_stop", "background" -> {
                if(isStopped) {
                    ToastUtil.toast(context, "운동 종료중입니다.")
                } else {
                    isStopped = true
                    mRealtimeExerciseService.setExerciseCommand(action)
                }
            }

            else -> mRealtimeExerciseService.setExerciseCommand(action, null)
        }
    }

    fun setNotification(isAppForeground:Boolean) {
        model.isAppForeground = isAppForeground
        // Exceptions from building are caught and ignored, which leaves any earlier builder in
        // place.
        try {
            mBuilder = NotificationUtil.getExerciseNotification(context, model)
        } catch (ex:Exception) {

        }
    }
}
