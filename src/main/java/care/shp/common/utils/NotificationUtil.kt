/*
 * Builds and posts the app's notifications: plain message alerts, a coaching alert, the ongoing
 * step-counter notification and the ongoing workout notification. Every builder comes from
 * createChannelBuilder, which registers a high-importance channel under the given id on each call
 * and then applies the shared icon, colour and public visibility. The message and coaching paths
 * post at once through NotificationManager.notify. The step-counter and exercise methods instead
 * return a builder or Notification for the caller to post or hand to a foreground service. The
 * nested RemoteView object fills the custom collapsed and expanded workout layouts, which
 * getExerciseNotification attaches.
 */
package care.shp.common.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.LayoutRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.service.RealtimeExerciseService
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.ProfileModel
import care.shp.services.auth.activity.IntroActivity
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseLockModeActivity
import care.shp.services.dashboard.home.activity.QRCodeActivity

import java.util.Date

import kotlin.math.roundToInt

/**
 * Notification Helper
 */
object NotificationUtil {
    /**
     * Fixed channel ids for the coach, exercise and step-counter channels; message alerts build
     * their channel id from the notification id instead.
     */
    private const val CHANNEL_ID_COACH = "CHANNEL_ID_COACH"
    private const val CHANNEL_ID_EXERCISE = "CHANNEL_ID_EXERCISE"
    private const val CHANNEL_NAME_EXERCISE = "EXERCISE"
    private const val CHANNEL_ID_STEP_COUNTER = "CHANNEL_ID_STEP_COUNTER"
    /**
     * The two short showMessageNotification overloads post under this id value, so each such
     * message replaces the previous one with the same id.
     */
    private const val NOTIFICATION_ID_STEP_COUNTER = 472
    private const val NOTIFICATION_ID_COACH = 473
    private const val NOTIFICATION_ID_GOAL = 103

    /**
     * Tapping opens IntroActivity; with no title given, S and above fall back to the app name as
     * title.
     */
    fun showMessageNotification(context: Context, message: String) {
        showMessageNotification(context, NOTIFICATION_ID_STEP_COUNTER, message, Intent(context, IntroActivity::class.java), NotificationCompat.CATEGORY_MESSAGE)
    }

    fun showMessageNotification(context: Context, title: String, message: String) {
        showMessageNotification(context, title, NOTIFICATION_ID_STEP_COUNTER, message, Intent(context, IntroActivity::class.java), NotificationCompat.CATEGORY_MESSAGE)
    }

    /**
     * Passes a null title, which the full overload replaces with the app name on S and above.
     */
    fun showMessageNotification(context: Context?, notificationId: Int, message: String, intent: Intent, category: String = NotificationCompat.CATEGORY_ALARM) {
        showMessageNotification(context, null, notificationId, message, intent, category)
    }

    /**
     * Returns silently on a null context or a missing NotificationManager. The channel id is the
     * notification id as text, so each distinct id gets its own channel named by that number; for
     * example the goal alert 103 uses channel "103".
     */
    fun showMessageNotification(context: Context?, title: String?, notificationId: Int, message: String, intent: Intent, category: String = NotificationCompat.CATEGORY_ALARM) {
        if (context == null) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val channelId = notificationId.toString()
        if (manager != null) {
            val cancelIntent = Intent("care.shp.settings.action.NOTI_CANCEL_ACTION")
            cancelIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            cancelIntent.putExtra("extra_id", notificationId)
            // Using notificationId as request code keeps PendingIntents for different ids apart,
            // and FLAG_UPDATE_CURRENT makes a later call with the same id replace the stored
            // intent's extras.
            val pendingIntent = PendingIntent.getActivity(context.applicationContext, notificationId, intent, IntentUtil.getPendingIntentFlag(android.app.PendingIntent.FLAG_UPDATE_CURRENT))

            val contentView = RemoteViews(context.packageName, R.layout.notification_message)
            contentView.setTextViewText(R.id.tv_message, message)
            val builder = createChannelBuilder(context, manager, channelId, channelId)
            builder.setCategory(category)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(contentView)
            // The standard title and text are set only from S upward; below that only the custom
            // view carries the message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setContentText(message).setContentTitle(title ?: context.getString(R.string.common_app_name))
            }
            manager.notify(notificationId, builder.build())
        }
    }

    /**
     * Fires at most once while the "called" flag stays false: push must be enabled and the max
     * step count must reach the goal, e.g. goal 10000 fires at 10000 but not at 9999. The flag is
     * set before posting, so later step-counter refreshes skip this block.
     */
    private fun checkGoalNotification(context: Context){
        if (!PreferencesUtil.getGoalStepNotificationCalled(context) && PreferencesUtil.getGoalStepNotificationPush(context)){
            if (StepCountUtil.getMaxStepCount(context) >= PreferencesUtil.getGoalStepCount(context)){
                SHPApplication.getInstance().db.insertLog(System.currentTimeMillis(), "checkGoalNotification ==> Max:${StepCountUtil.getMaxStepCount(context)}, Goal:${PreferencesUtil.getGoalStepCount(context)}", "${PreferencesUtil.getGoalStepNotificationCalled(context)}, ${PreferencesUtil.getGoalStepNotificationPush(context)}")
                PreferencesUtil.setGoalStepNotificationCalled(context, true)

                val message = context.getString(R.string.notification_step_count_goal_complete)
                val intent = Intent(context, IntroActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("commonNotiKey", true)
                showMessageNotification(context, NOTIFICATION_ID_GOAL, message , intent, NotificationCompat.CATEGORY_EVENT)
            }
        }
    }

    /**
     * Above S the foreground icon is used; otherwise every brand branch returns the same icon.
     */
    private fun getNotificationIcon(context: Context): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) R.drawable.icon_notification_foreground
        else {
            when (Build.BRAND) {
                context.getString(R.string.common_samsung) -> R.drawable.icon_notification
                context.getString(R.string.common_lg) -> R.drawable.icon_notification
                else -> R.drawable.icon_notification
            }
        }
    }

    /**
     * 알림 Channel Builder Helper
     */
    private fun createChannelBuilder(context: Context, manager: NotificationManager,
                                     id: String, name: String, isHeadsUp: Boolean = false): NotificationCompat.Builder {
        // Runs on every builder request; re-registering an existing channel id does not change its
        // importance once the user or system has set it. Badges are shown only when isHeadsUp is
        // true, which only the coach channel passes.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        channel.setShowBadge(isHeadsUp)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        manager.createNotificationChannel(channel)

        // DEFAULT_ALL turns on default sound, vibration and lights; the MESSAGE category here is a
        // default that callers overwrite.
        return NotificationCompat.Builder(context, id)
                .setChannelId(id)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(getColor(context))
                .setSmallIcon(getNotificationIcon(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    /**
     * Above S the accent colour is transparent; on S and below it is the app's teal resource
     * colour.
     */
    fun getColor(context: Context) =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) ContextCompat.getColor(context, android.R.color.transparent)
            else ContextCompat.getColor(context, R.color.color_63c2d0)

    /**
     * foreground service 생성 시 메인 알림
     */
    fun getExerciseForegroundNotification(context: Context): Notification {
        // A bare channel-only notification with no content; the non-null cast throws if the
        // service lookup returns null.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return createChannelBuilder(context, manager, CHANNEL_ID_EXERCISE, CHANNEL_NAME_EXERCISE).build()
    }


    /**
     * isAppForeground picks the tap target, isPause toggles the start/pause buttons, time and
     * calorie are shown as text, and service is read only for its sleepMode.
     */
    data class ExerciseNotificationModel(
            var isAppForeground: Boolean,
            var isPause: Boolean,
            var time: String,
            var calorie: Int,
            val exerciseModel: ExerciseListItemModel,
            val service: RealtimeExerciseService?
    )
    /**
     * 운동 알림 View
     */

    fun getExerciseNotification(context: Context,
                                model: ExerciseNotificationModel
    ): NotificationCompat.Builder {
        /**
         * The collapsed view is built first; the expanded one is added below only above S.
         */
        val views = RemoteView.getExerciseRemoteView(context, model)

        // 채널
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createChannelBuilder(context, manager, CHANNEL_ID_EXERCISE, CHANNEL_NAME_EXERCISE)

        /**
         * Foreground with sleepMode true opens the lock-mode screen; foreground with a null
         * service or sleepMode false opens the detail screen; in the background the app restarts
         * through IntroActivity.
         */
        val cls = when (model.isAppForeground) {
            true -> when (model.service?.sleepMode) {
                true -> ActivityExerciseLockModeActivity::class.java
                else -> ActivityExerciseDetailActivity::class.java
            }
            else -> IntroActivity::class.java
        }

        val intent = Intent(context, cls)
        /**
         * SINGLE_TOP with CLEAR_TOP brings an existing instance of the target screen forward
         * instead of stacking a new one.
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        /**
         * Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for the same
         * target class is reused and given this intent's extras.
         */
        val pi = PendingIntent.getActivity(context, 0, intent, IntentUtil.getPendingIntentFlag(android.app.PendingIntent.FLAG_UPDATE_CURRENT))

        /**
         * Ongoing and not auto-cancelled so it stays for the whole workout; alerting once keeps
         * repeated refreshes silent.
         */
        builder.setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setCustomContentView(views)
                .setContentIntent(pi)

        /**
         * Only above S (not on S itself) the decorated style, workout category, expanded view and
         * timestamp are added.
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {

            val bigViews = RemoteView.getExerciseExpandView(context, model)

            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCategory(NotificationCompat.CATEGORY_WORKOUT)
                    .setCustomBigContentView(bigViews)
                    .setShowWhen(true)
        }
        return builder
    }


    /**
     * Returns null when there is no access token or no NotificationManager. isMidnight switches
     * the title to a fixed greeting and drops the sync-time prefix.
     */
    @SuppressLint("DefaultLocale")
    fun getStepCounterNotification(context: Context, isMidnight: Boolean): NotificationCompat.Builder? {
        println("start foreground service :: midnight:$isMidnight ")

        if (StringUtil.isEmpty(PreferencesUtil.getAccessToken(context))) return null

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return null
        var builder = createChannelBuilder(context, manager, CHANNEL_ID_STEP_COUNTER, "STEP_COUNTER")
        val openAppIntent = Intent(context, IntroActivity::class.java)
        openAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        openAppIntent.putExtra("commonNotiKey", true)

        val goalStep = PreferencesUtil.getGoalStepCount(context)

        val syncTitle = "동기화 시간: "
        val todayTitle = "오늘도 힘차게 걸어보세요"

        val title: String = when (isMidnight) {
            true -> todayTitle
            else -> StepCountUtil.getStepCountTitle(context)
        }
        val step = StepCountUtil.getLastStepCount(context)
        // Integer flag: 1 when a QR code is stored, else 0; it selects the layout and the QR click
        // target.
        val hasQrCode = if (PreferencesUtil.getUserQrCode(context).isNotEmpty()) 1 else 0
        // The prefix is put into the pattern string itself, so at midnight only the bare time
        // pattern is formatted.
        val syncTime = DateUtil.format(Date(), "${if (isMidnight) "" else syncTitle}HH:mm:ss")
        val stepStatus = MathUtil.toMathFloor(step.toDouble(), "#,###", "-")
        val resultDataModel = ProfileModel()
        // The profile is parsed from the JSON stored in preferences; a missing profile leaves rs
        // null and the height default applies.
        resultDataModel.rs = SHPApplication.getInstance().gson.fromJson(PreferencesUtil.getProfile(context), resultDataModel.responseType)

        val rs: ProfileModel.RS? = resultDataModel.response
        val height = rs?.profile?.height ?: 170.0
        // Example: height 170 and 10000 steps give (170 - 100) * 10000 / 100000 = 7.0 before
        // rounding to one decimal.
        val distance = "" + MathUtil.toDoubleDotOne((height - 100) * step.toDouble() / 100000)
        // Rounded percentage of the goal, e.g. 4321 of 10000 gives 43; over the goal it exceeds
        // 100, e.g. 12000 gives 120, while the bar's max stays 100.
        val progress = (step.toDouble() / goalStep * 100).roundToInt()
        DeLog.i(NotificationUtil::class.java.name, "step : $step / $goalStep ====> 완료율:${progress}%")

        // The QR layout wins whenever a QR code exists; otherwise zero steps selects the
        // empty-state layout, and anything else the normal layout.
        @LayoutRes val resourceId = if (hasQrCode == 1) R.layout.notification_step_count_with_qrcode else
                if (step == 0L) R.layout.notification_step_0 else R.layout.notification_step_count

        val remoteView = RemoteViews(context.packageName, resourceId)

        var bigNotifyView: RemoteViews? = null
        // Three API cases: above S adds an expanded view with timestamp; S shows only the system
        // timestamp; below S writes the sync time into the collapsed view and hides it at
        // midnight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            bigNotifyView = RemoteViews(context.packageName, R.layout.notification_step_expend)
            bigNotifyView.setTextViewText(R.id.tv_step_count_title, String.format("%s 걸음수", title))
            bigNotifyView.setTextViewText(R.id.tv_step_count, stepStatus)
            bigNotifyView.setTextViewText(R.id.tv_distance, distance)
            bigNotifyView.setTextViewText(R.id.text_time, DateUtil.format(Date(), "HH:mm:ss 동기화"))

            builder = builder.setWhen(Date().time)
                    .setShowWhen(true)
                    .setCategory(Notification.CATEGORY_PROGRESS)
        }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.S){
            builder = builder.setWhen(Date().time)
                    .setShowWhen(true)
                    .setCategory(Notification.CATEGORY_PROGRESS)
        }else{
            remoteView.setViewVisibility(R.id.text_time, if (isMidnight) View.GONE else View.VISIBLE)
            remoteView.setTextViewText(R.id.text_time, syncTime)
            builder.setShowWhen(false)
        }

        // Filled on every API level, after the branch above has set the time fields.
        remoteView.setTextViewText(R.id.tv_step_count_title, String.format("%s 걸음수", title))
        remoteView.setTextViewText(R.id.tv_step_count, stepStatus)
        remoteView.setTextViewText(R.id.tv_distance, distance)
        remoteView.setProgressBar(R.id.progressView, 100, progress, false)


        if (hasQrCode == 1) {
            val qrCodeIntent = Intent(context, QRCodeActivity::class.java)
            // A separate request code keeps the QR PendingIntent apart from the open-app one.
            val qrCodePendingIntent = PendingIntent.getActivity(context, 9595, qrCodeIntent, IntentUtil.getPendingIntentFlag(android.app.PendingIntent.FLAG_UPDATE_CURRENT))
            remoteView.setOnClickPendingIntent(R.id.ll_qrcode, qrCodePendingIntent)
        }

        val pendingOpenAppIntent = PendingIntent.getActivity(context, 0, openAppIntent, IntentUtil.getPendingIntentFlag(android.app.PendingIntent.FLAG_UPDATE_CURRENT))

        builder.setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCustomContentView(remoteView)
                .setAutoCancel(false)
                .setContentIntent(pendingOpenAppIntent)


        // Runs only when the expanded view was built, i.e. above S.
        bigNotifyView?.apply {
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            builder.setCustomBigContentView(this)
        }

        // Runs on every refresh, so reaching the goal posts the one-time goal alert next to the
        // updated counter.
        checkGoalNotification(context)
        return builder
    }

    /**
     * Does nothing without an access token or a NotificationManager. This is the only caller
     * passing isHeadsUp, which here enables the badge.
     */
    fun showCoachingNotification(context: Context, number: Int) {
        if (StringUtil.isEmpty(PreferencesUtil.getAccessToken(context))) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        val builder = createChannelBuilder(context, manager, CHANNEL_ID_COACH, "COACH", isHeadsUp = true)

        // A positive number also becomes the badge count and is shown in the text; zero or less
        // gives the generic message with no count.
        val message = if (number > 0){
            builder.setNumber(number)
            "새 코칭메시지 ${number}개"
        }else{
            "새 코칭메시지가 도착했습니다."
        }
        val intent = Intent()
        intent.setClass(context, CoachingActivity::class.java)
        intent.putExtra("commonNotiKey", true)

        val pi = PendingIntent.getActivity(context, 0, intent, IntentUtil.getPendingIntentFlag(android.app.PendingIntent.FLAG_UPDATE_CURRENT))

        val contentView = RemoteViews(context.packageName, R.layout.notification_message)
        contentView.setTextViewText(R.id.tv_message, message)
        builder.setAutoCancel(true)
                .setShowWhen(true)
                .setCustomContentView(contentView)
                .setContentIntent(pi)
        // Only the text is mirrored into the standard fields from S upward; no title is set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentText(message)
        }
        // A fixed id, so a newer coaching alert replaces the previous one.
        manager.notify(NOTIFICATION_ID_COACH, builder.build())
    }


    object RemoteView {

        /**
         * The expanded layout repeats title, time and calories without the icon or the play
         * controls; newlines in the name are removed to keep one line.
         */
        fun getExerciseExpandView(context: Context, model: ExerciseNotificationModel): RemoteViews {
            val remoteView = RemoteViews(context.packageName, R.layout.notification_exercise_expand)
            val exerciseModel = model.exerciseModel
            // 명칭
            remoteView.setTextViewText(R.id.tv_exercise_title, exerciseModel.exrcsNm?.replace("\n", ""))
            remoteView.setTextViewText(R.id.text_time, model.time)
            remoteView.setTextViewText(R.id.tv_kcal, model.calorie.toString())

            return remoteView
        }

        fun getExerciseRemoteView(context: Context, model: ExerciseNotificationModel): RemoteViews {
            val exerciseModel = model.exerciseModel
            val remoteView = RemoteViews(context.packageName, R.layout.notification_exercise)
            remoteView.setImageViewResource(R.id.iv_exercise, ExerciseUtil.getExerciseResource(exerciseModel.exrcsId))
            // Tints the exercise icon white by invoking setColorFilter on the ImageView.
            remoteView.setInt(R.id.iv_exercise, "setColorFilter", Color.WHITE)

            // 명칭
            remoteView.setTextViewText(R.id.tv_exercise_title, exerciseModel.exrcsNm?.replace("\n", ""))
            remoteView.setTextViewText(R.id.text_time, model.time)
            remoteView.setTextViewText(R.id.tv_kcal, model.calorie.toString())

            // Paused shows the start button and hides pause, running does the reverse, so exactly
            // one is visible.
            if (model.isPause) {
                remoteView.setViewVisibility(R.id.iv_start, View.VISIBLE)
                remoteView.setViewVisibility(R.id.iv_pause, View.GONE)
            } else {
                remoteView.setViewVisibility(R.id.iv_start, View.GONE)
                remoteView.setViewVisibility(R.id.iv_pause, View.VISIBLE)
            }
            // Both buttons always get their action PendingIntent; only the visible one can be
            // tapped.
            remoteView.setOnClickPendingIntent(R.id.iv_start, IntentUtil.getPendingIntent(context, "play_type_start"))
            remoteView.setOnClickPendingIntent(R.id.iv_pause, IntentUtil.getPendingIntent(context, "play_type_pause"))

            return remoteView
        }
    }
}
