/*
 * Builds an ongoing exercise notification from a custom RemoteViews layout and handles the
 * broadcasts sent by its buttons. The constructor builds it at once in exercise mode. Each call to
 * setNotification creates a new RemoteViews and builder, filled with the last timer text and count
 * that reNewNotiContent stored. Play, pause and stop taps send broadcasts limited to this package,
 * and onReceive passes their actions on to GpsInfoService. reNewNotiContent and reNewBtnStatus
 * change the current RemoteViews only, so their changes appear only after getNoti builds the
 * notification again and it is posted.
 */
package care.shp.background.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import care.shp.R;
import care.shp.background.GpsInfoService;
import care.shp.common.utils.CommonUtil;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.services.auth.activity.IntroActivity;
import care.shp.services.dashboard.activity.activity.ActivityExerciseInputDetailActivity;
import care.shp.services.dashboard.activity.activity.ActivitySleepModeActivity;

public class NotiControlReceiver extends BroadcastReceiver
{
    private Context context;
    private final GpsInfoService gpsInfoService;
    private RemoteViews remoteViews;
    private Notification.Builder notification;
    /**
     * These keep the last values shown, so that a rebuild by setNotification shows the current
     * time and count instead of going back to zero.
     */
    private String timeText = "00:00:00";
    private int exerciseCount;
    private final ExerciseListItemModel exerciseItem;

    public NotiControlReceiver(Context context, GpsInfoService gpsInfoService, ExerciseListItemModel exerciseItem)
    {
        this.context = context;
        this.gpsInfoService = gpsInfoService;
        this.exerciseItem = exerciseItem;
        // setNotification runs before exerciseCount is assigned, but an int field already defaults
        // to 0, so the count shown is 0 either way.
        setNotification(true);
        exerciseCount = 0;
    }

    /**
     * In exercise mode, stop sends "play_type_stop" and a tap on the notification opens the
     * sleep-mode or exercise-detail screen, reusing a running instance. Otherwise stop sends
     * "background" and a tap restarts at the intro screen in a fresh task.
     */
    public void setNotification(boolean isExerciseMode)
    {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_exercise_play_layout);
        remoteViews.setImageViewResource(R.id.imageview_notification_exercise, CommonUtil.getExerciseResource(exerciseItem.exrcsId));
        // Line breaks are removed from the exercise name before it is shown in the notification.
        remoteViews.setTextViewText(R.id.textview_notification_exercise_name, exerciseItem.exrcsNm.replace("\n", ""));
        remoteViews.setTextViewText(R.id.textview_notification_timer, timeText);
        remoteViews.setTextViewText(R.id.textview_notification_count, String.valueOf(exerciseCount));
        remoteViews.setOnClickPendingIntent(R.id.imageview_notification_play, buildControlPendingIntent(context, "play_type_start"));
        remoteViews.setOnClickPendingIntent(R.id.imageview_notification_pause, buildControlPendingIntent(context, "play_type_pause"));
        Intent intent;
        if (isExerciseMode)
        {
            remoteViews.setOnClickPendingIntent(R.id.imageview_notification_stop, buildControlPendingIntent(context, "play_type_stop"));
            // The tap target is chosen once per build, so a later change in sleep mode takes
            // effect only after setNotification is called again.
            if (gpsInfoService.getSleepMode())
            {
                intent = new Intent(context, ActivitySleepModeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else
            {
                intent = new Intent(context, ActivityExerciseInputDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else
        {
            remoteViews.setOnClickPendingIntent(R.id.imageview_notification_stop, buildControlPendingIntent(context, "background"));
            intent = new Intent(context, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Because the request code is 0 and FLAG_UPDATE_CURRENT is set, a rebuild aimed at the
        // same activity reuses the existing PendingIntent instead of adding a new one.
        PendingIntent nextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification must name a channel, so channel "900" is created with high
        // importance and no badge. The builder uses that id even when the manager lookup returns
        // null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mManager != null)
            {
                NotificationChannel channel = new NotificationChannel(String.valueOf(900)
                        , "CHANNEL_STATUS_BAR_NOTIFICATION_ID", NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                mManager.createNotificationChannel(channel);
            }
            notification = new Notification.Builder(context, String.valueOf(900));
            notification.setCustomContentView(remoteViews);
            notification.setChannelId(String.valueOf(900));
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {
            notification = new Notification.Builder(context);
            notification.setCustomContentView(remoteViews);
            notification.setPriority(Notification.PRIORITY_MAX);
        } else
        {
            notification = new Notification.Builder(context);
            notification.setContent(remoteViews);
            notification.setPriority(Notification.PRIORITY_MAX);
        }

        // Ongoing, with auto-cancel off, so the user cannot swipe it away or dismiss it by
        // tapping. Alert-once keeps each timer update from sounding again.
        notification.setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setShowWhen(false);

        notification.setContentIntent(nextIntent);
    }

    public Notification getNoti()
    {
        CommonUtil.setUnLookView(context);
        return notification.build();
    }

    /**
     * setPackage limits delivery to this app. The three buttons all use request code 0, but their
     * actions differ, so each one gets its own PendingIntent. FLAG_IMMUTABLE is added only from M,
     * and older versions pass 0.
     */
    private PendingIntent buildControlPendingIntent(Context context, String action)
    {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Both stop and "background" go to notiStopControl with their own action string. Any other
        // action is treated as a start.
        switch (action)
        {
            case "play_type_start":
                gpsInfoService.onExerciseStart(action, null, 0);
                break;
            case "play_type_pause":
                gpsInfoService.onExercisePauseOrStop(action);
                break;
            case "play_type_stop":
                gpsInfoService.notiStopControl(action);
                break;
            case "background":
                gpsInfoService.notiStopControl(action);
                break;
            default:
                gpsInfoService.onExerciseStart(action, null, 0);
        }
    }

    /**
     * Turns a count of seconds into HH:MM:SS; for example, 3725 becomes 1, 2, 5, shown as
     * "01:02:05". Hours have no upper limit, so 360000 becomes "100:00:00". The context passed in
     * replaces the stored one for later rebuilds.
     */
    public void reNewNotiContent(Context context, int timerCount, int exerciseCount)
    {
        this.context = context;
        if (remoteViews != null)
        {
            int hour = timerCount / 3600;
            int min = (timerCount % 3600) / 60;
            int sec = timerCount % 60;
            timeText = String.format(CommonUtil.getLocale(), "%02d:%02d:%02d", hour, min, sec);
            this.exerciseCount = exerciseCount;

            remoteViews.setTextViewText(R.id.textview_notification_timer, timeText);
            remoteViews.setTextViewText(R.id.textview_notification_count, String.valueOf(this.exerciseCount));
        }
    }

    /**
     * Shows pause while playing and play while paused, and ignores any other action. A later
     * setNotification builds a fresh RemoteViews, so these visibility changes are lost and the
     * layout defaults come back.
     */
    public void reNewBtnStatus(String action)
    {
        if (remoteViews != null)
        {
            if (action.equals("play_type_start"))
            {
                remoteViews.setViewVisibility(R.id.imageview_notification_play, View.GONE);
                remoteViews.setViewVisibility(R.id.imageview_notification_pause, View.VISIBLE);
            } else if (action.equals("play_type_pause"))
            {
                remoteViews.setViewVisibility(R.id.imageview_notification_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.imageview_notification_play, View.VISIBLE);
            }
        }
    }
}
