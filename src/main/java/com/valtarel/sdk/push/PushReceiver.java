/*
 * Receives push broadcasts, either MQTT deliveries whose JSON payload is copied into intent extras
 * or other push intents, and turns each into a stored message id, an in-app broadcast and, when
 * enabled, a system notification with an optional popup. onReceive first handles the badge-update
 * intents that this receiver's own notifications send back when clicked or dismissed. Every other
 * intent goes to handleAutoPushCancel, which applies a stored time window and may load a remote
 * image with Volley before calling saveMessageAndBroadcast. That method drops incomplete or
 * duplicate messages, then builds a text or big-picture notification on a channel kept in step
 * with the stored sound, vibration and badge settings. The fields prefs, imageLoaded and pushImage
 * are set early in this path and read later, so onReceive must run first; a Prefs badge count is
 * raised per notification, lowered or reset on click or dismissal, and the ring volume is raised
 * briefly and restored by a delayed handler message.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtarel.sdk.APMS;
import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.QueueManager;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.push.mqtt.RestartReceiver;
import com.valtarel.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance carries per-delivery state in its fields, and every method that touches that state
 * is synchronized on the instance, so the Volley callback and any other call on the same instance
 * run one at a time.
 */
public class PushReceiver extends BroadcastReceiver implements IAPMSConsts {

    /**
     * Kept as fields so wakeLockReleaser can release the lock taken most recently; each wake-up
     * branch replaces both.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * The no-argument constructor binds to the looper of the thread creating the receiver; it is
     * used only to run wakeLockReleaser 30000 ms after a wake lock is acquired.
     */
    private final Handler handler = new Handler();
    private final int defaultMode = 2;
    /**
     * Assigned at the start of every onReceive and later passed to the badge methods, so the
     * notification path relies on onReceive having run first on this instance.
     */
    private Prefs prefs;

    /**
     * Set true only when a bitmap arrives and false on a load error; a push that skips the image
     * load leaves whatever value it already had, and showNotification reads it to pick the layout.
     */
    private boolean imageLoaded = false;
    /**
     * Bitmap shown by showImageNotification; it is assigned in the same callback that sets
     * imageLoaded to true.
     */
    private Bitmap pushImage;

    /**
     * Recreated on every onReceive with that call's context; both notification builders post their
     * delayed volume-restore messages to it.
     */
    private RollbackVolumeHandler rollbackVolumeHandler;

    /**
     * Steps run in this order: registration intents are ignored, an MQTT JSON payload is copied
     * into extras, badge-update intents from this receiver's own notifications are handled and
     * return, and every remaining intent goes to handleAutoPushCancel.
     */
    public synchronized void onReceive(final Context context, final Intent intent) {

        rollbackVolumeHandler = new RollbackVolumeHandler(context);
        CLog.i("onReceive() -> " + intent.toString());
        this.prefs = new Prefs(context);
        // A registration broadcast carries no message, so it returns before any parsing or badge
        // work.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            return;
        }else{
            try {
                // The MQTT payload arrives as one JSON string in this extra. Each known key found
                // in it is copied into the intent as a string extra, so the rest of the code,
                // which reads only intent extras, treats MQTT and other deliveries the same way.
                String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                CLog.i("onReceive() action : " + intent.getAction() + " message : " + message);
                // If the payload cannot be parsed the exception is only logged and the intent
                // keeps the extras it arrived with. Keys absent from the JSON are not written, so
                // an existing extra of the same name stays as it was.
                JSONObject jObject = new JSONObject(message);
                if(jObject.has("i")){
                    intent.putExtra("i",jObject.getString("i"));
                }
                if(jObject.has("notiTitle")){
                    intent.putExtra("notiTitle",jObject.getString("notiTitle"));
                }
                if(jObject.has("t")){
                    intent.putExtra("t",jObject.getString("t"));
                }
                if(jObject.has("notiMsg")){
                    intent.putExtra("notiMsg",jObject.getString("notiMsg"));
                }
                if(jObject.has("message")){
                    intent.putExtra("message",jObject.getString("message"));

                }
                if(jObject.has("sound")){
                    intent.putExtra("sound",jObject.getString("sound"));
                }
                if(jObject.has("notiImg")){
                    intent.putExtra("notiImg",jObject.getString("notiImg"));

                }
                if(jObject.has("d")){
                    intent.putExtra("d",jObject.getString("d"));
                }
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }
            // These intents come from the content and delete PendingIntents built in
            // createActionPendingIntent; every branch returns, so they never reach the message
            // path.
            if (intent.getAction().equals(BADGE_UPDATE_ACTION)) {
                // A missing type extra reads as 0, which matches no case and falls to the default
                // return.
                switch (intent.getIntExtra(BADGE_UPDATE_TYPE, 0)) {
                    // Each dismissal lowers the badge by one, but dismissals are also counted
                    // inside a 5000 ms window whose start is stored in Prefs, and too many inside
                    // one window reset the badge to zero instead.
                    case BADGE_UPDATE_TYPE_CANCELED:
                        long recentUpdateTime = prefs.getLong(BADGE_UPDATE_TIME);
                        long nowTime = new Date().getTime();
                        int badgeUpdateCountInTime = prefs.getInt(BADGE_UPDATE_COUNT_INTIME);
                        // First dismissal ever: open the window now, record a count of 1 and lower
                        // the badge.
                        if(recentUpdateTime == 0){
                            prefs.putLong(BADGE_UPDATE_TIME,nowTime);
                            badgeUpdateCountInTime++;
                            prefs.putInt(BADGE_UPDATE_COUNT_INTIME,badgeUpdateCountInTime);
                            decreaseBadgeCount(context, prefs);
                            return;
                        }
                        // Still inside the window; its start is not moved, so the window does not
                        // slide. Trace: after the first dismissal stores 1, each later one inside
                        // the window lowers the badge and stores count+1, so the stored count
                        // reaches 46; the next dismissal reads 46, which is above 45, resets the
                        // badge to 0 and opens a new window with count 0.
                        if (nowTime - recentUpdateTime < 5000) {
                            if(badgeUpdateCountInTime > 45){
                                resetBadgeCount(context, prefs);
                                prefs.putLong(BADGE_UPDATE_TIME, nowTime);
                                prefs.putInt(BADGE_UPDATE_COUNT_INTIME, 0);
                                return;
                            }
                            decreaseBadgeCount(context, prefs);
                            prefs.putInt(BADGE_UPDATE_COUNT_INTIME,badgeUpdateCountInTime+1);
                            return;
                        } else {
                            decreaseBadgeCount(context, prefs);
                            prefs.putLong(BADGE_UPDATE_TIME, nowTime);
                            prefs.putInt(BADGE_UPDATE_COUNT_INTIME, 0);
                            return;
                        }
                    // A click first forwards the push extras to the app's notification receiver
                    // and then lowers the badge, because an auto-cancel notification is removed
                    // when clicked.
                    case BADGE_UPDATE_TYPE_CLICKED:
                        sendNotificationReceiverBroadcast(context,intent.getExtras());
                        decreaseBadgeCount(context, prefs);
                        return;
                    default:
                        return;
                }
            }

        }

        // Both branches only log the source; every intent that is neither registration nor badge
        // update reaches handleAutoPushCancel whatever its action.
        if(intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")){
            CLog.i("onReceive:receive from private server");
        }else if(intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")){
            CLog.i("onReceive:receive from GCM");
        }

        handleAutoPushCancel(context, intent);
    }

    /**
     * Decides whether the push may be handled now and, for image pushes, defers the save until the
     * image request ends. isAutoCancel true means continue; false drops the push without storing
     * or broadcasting it.
     */
    private synchronized void handleAutoPushCancel(final Context context, final Intent intent) {

        String etqStart = DataKeyUtil.getDBKey(context, "etq_start");
        String etqEnd = DataKeyUtil.getDBKey(context, "etq_end");
        Boolean isAutoCancel = true;
        // The window applies only when both stored bounds are set and differ; otherwise every push
        // proceeds. isInTimeRange returns true outside the window, so with bounds 900 and 1800 and
        // a current value of 1200 it returns false and the push is discarded.
        if(!StringUtil.isEmpty(etqStart)&&!StringUtil.isEmpty(etqEnd)){
            if(!etqStart.equals(etqEnd)){
                isAutoCancel = isInTimeRange(etqStart,etqEnd);
            }
        }
        CLog.i("Auto Push Cancel : "+isAutoCancel);
        if(isAutoCancel){

            // isImagePush needs the new notification style and an image extra containing http;
            // every other push is saved synchronously inside onReceive.
            if(this.isImagePush(intent.getExtras())){
                // the image loads after onReceive returns: the broadcast stays open until the message is handled
                final PendingResult pendingResult = goAsync();
                try {
                    final RequestQueue mQueue = QueueManager.getInstance().getRequestQueue();
                    // The queue's cache is cleared and a new in-memory BitmapLruCache is created,
                    // so the image is fetched from the network instead of coming from an earlier
                    // load.
                    mQueue.getCache().clear();
                    ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapLruCache());
                    // Volley's ImageLoader calls onResponse at once with an empty container when
                    // the image is not cached, and again after the download; the null-bitmap check
                    // below skips that first call so only the real result saves the message.
                    imageLoader.get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if(response == null){
                                CLog.e("response is null");
                                return;
                            }
                            if(response.getBitmap() == null){
                                CLog.e("bitmap is null");
                                return;
                            }
                            // The bitmap is stored before the save so showNotification chooses the
                            // big-picture layout.
                            imageLoaded = true;
                            pushImage = response.getBitmap();
                            CLog.i("imageWidth:"+pushImage.getWidth());
                            saveMessageAndBroadcast(context, intent);
                            // The asynchronous broadcast is finished only after the message has
                            // been saved and shown.
                            pendingResult.finish();
                        }
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CLog.e("onErrorResponse:"+error.getMessage());
                            // A failed download still saves the message; imageLoaded false routes
                            // it to the text layout.
                            imageLoaded = false;
                            saveMessageAndBroadcast(context, intent);
                            pendingResult.finish();
                        }
                    });
                }catch(Exception e){
                    CLog.e(e.getMessage());
                    // If setting up the request throws, the message is saved without an image and
                    // the result from goAsync is finished here, so the broadcast is not left
                    // pending.
                    saveMessageAndBroadcast(context, intent);
                    pendingResult.finish();
                }
            }else{
                // Non-image pushes are saved and shown before onReceive returns.
                saveMessageAndBroadcast(context, intent);
            }
        }
    }
    /**
     * Records the message id once, broadcasts the push inside the app, then shows the notification
     * and popup when the stored flags allow. The duplicate check returns before any broadcast, so
     * a message id seen before produces no second broadcast or notification.
     */
    private synchronized void saveMessageAndBroadcast(final Context context, final Intent intent){

        Bundle                  bundle                  = intent.getExtras();
        PushMsg pushMsg                 = new PushMsg(bundle);

        CLog.i("onMessage pushMsg : " + pushMsg);

        // A push missing any of id, title, text or type is not shown. When both the MQTT flag and
        // the private flag are Y, it instead may wake the screen and triggers a forced MQTT start
        // broadcast; otherwise it is simply ignored.
        if (StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle) || StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
            CLog.i("msgId or notiTitle or notiMsg or msgType is null");
            if("Y".equals(APMSUtil.getMQTTFlag(context)) && "Y".equals(APMSUtil.getPrivateFlag(context))){
                if ("Y".equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The lock is acquired only while the screen is off and is released by
                    // wakeLockReleaser after 30000 ms.
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                    if (!powerManager.isScreenOn()) {
                        wakeLock.acquire();
                        handler.postDelayed(wakeLockReleaser, 30000);
                    }
                }
                // Sent explicitly to RestartReceiver with the MQTT.FORCE_START action; nothing
                // else is done for an incomplete push.
                Intent mqttService = new Intent(context, RestartReceiver.class);
                mqttService.setAction("MQTT.FORCE_START");
                context.sendBroadcast(mqttService);
            }
            return;
        }

        APMSDB apmsDB = APMSDB.getInstance(context);

        // The local database is the duplicate filter: a push whose msgId already has a row is
        // dropped, so the same message delivered twice is handled once.
        Msg existMsg = apmsDB.selectMsgWhereMsgId(pushMsg.msgId);

        if (existMsg != null && existMsg.msgId.equals(pushMsg.msgId)) {
            CLog.i("already exist msg");
            return;
        } else {
            CLog.i("msg inserted");

            // Only the id and fixed default values are stored here; the message content itself is
            // not saved by this method.
            Msg msg = new Msg();
            msg.readYn = "N";
            msg.delYn = "N";
            msg.msgGrpCd = "999999";
            msg.expireDate = "0";
            msg.msgId = pushMsg.msgId;
            apmsDB.insertMsg(msg);
        }

        // If the app names a receiver class in its properties, the push is sent explicitly to that
        // class; when the property is absent or the class cannot be loaded, an implicit
        // com.valtarel.sdk.push broadcast is used instead.
        String pushReceiverPath = ProPertiesFileUtil.getString(context, "push_receiver_class");

        CLog.i("PRO_PUSH_RECEIVER_CLASS " + pushReceiverPath);

        Intent receiverIntent = null;

        if (pushReceiverPath != null) {
            try {
                Class receiverClass = Class.forName(pushReceiverPath);
                receiverIntent = new Intent(context, receiverClass).putExtras(bundle);
                receiverIntent.setAction("com.valtarel.sdk.push");
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        if (receiverIntent == null) {
            receiverIntent = new Intent("com.valtarel.sdk.push").putExtras(bundle);
        }
        if (receiverIntent != null) {
            // Setting the package keeps the broadcast inside the app; for the implicit form, a
            // receiver's intent filter must also list the package name as a category to match.
            receiverIntent.addCategory(context.getPackageName());
            receiverIntent.setPackage(context.getPackageName());
            context.sendBroadcast(receiverIntent);
        }

        CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));
        // Either the general notification flag or the marketing flag enables display; with both
        // off the message is stored and broadcast, but no wake-up, notification or popup follows.
        if ("Y".equals(DataKeyUtil.getDBKey(context, "noti_flag")) ||("Y".equals(DataKeyUtil.getDBKey(context, "mkt_flag")))) {
            if ("Y".equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");
                if (!powerManager.isScreenOn()) {
                    wakeLock.acquire();
                    handler.postDelayed(wakeLockReleaser, 30000);
                }
            }

            CLog.i("version code :" + Build.VERSION.SDK_INT);

            // showNotification reads imageLoaded, which the image callback set before calling this
            // method.
            showNotification(context, bundle);

            CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));
            CLog.i("NOT POPUP FLAG : " + pushMsg.popupFlag);

            // A popup needs both the push's own popup flag and the stored alert flag to be Y.
            if ("Y".equals(pushMsg.popupFlag)) {
                if ("Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
                    showPopup(context, bundle);
                }
            }
        }
    }
    /**
     * Picks the layout from imageLoaded; both layouts post under a clock-based id and raise the
     * badge.
     */
    private synchronized void showNotification(final Context context, final Bundle bundle) {
        CLog.i("showNotification");
        CLog.i("Push Image State ->" + this.imageLoaded);
        if(this.imageLoaded){
            this.showImageNotification(context,bundle);
        }else{
            this.showTextNotification(context,bundle);
        }

    }

    /**
     * Builds and posts a standard notification. showImageNotification repeats the same steps with
     * a picture style and a configurable body, so a change to channel, sound, icons or grouping
     * usually has to be made in both.
     */
    @SuppressLint("InlinedApi")
    private synchronized void showTextNotification(final Context context, final Bundle bundle) {
        CLog.i("showNotificationTextStyle");
        PushMsg                 pushMsg                 = new PushMsg(bundle);
        NotificationManager     mNotificationManager    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The stored channel id defaults to 0. On Android O and later, getOrCreateChannelId may
        // recreate the channel under a new id, and the builder must use the id it returns.
        String channelId = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if(StringUtil.isEmpty(channelId)){
            channelId = "0";
        }

        NotificationCompat.Builder notiBuilder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            channelId = getOrCreateChannelId(context,mNotificationManager,channelId);
            notiBuilder = new NotificationCompat.Builder(context,channelId);
        }else{
            notiBuilder = new NotificationCompat.Builder(context);
        }

        // Click and dismissal both come back to this receiver as BADGE_UPDATE_ACTION intents
        // carrying the push extras; that is how the badge is lowered and clicks are forwarded. The
        // two types give different request codes.
        notiBuilder.setContentIntent(createActionPendingIntent(context,bundle,BADGE_UPDATE_TYPE_CLICKED));
        notiBuilder.setDeleteIntent(createActionPendingIntent(context,bundle,BADGE_UPDATE_TYPE_CANCELED));

        notiBuilder.setAutoCancel(true);


        // Strings detected as HTML are rendered as spans; FROM_HTML_MODE_LEGACY is passed above
        // API level N, and older levels use the single-argument form.
        if(StringUtil.isHtml(pushMsg.notiTitle)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                notiBuilder.setContentTitle(Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            }else{
                notiBuilder.setContentTitle(Html.fromHtml(pushMsg.notiTitle));
            }
        }else{
            notiBuilder.setContentTitle(pushMsg.notiTitle);
        }

        if(StringUtil.isHtml(pushMsg.notiMsg)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                notiBuilder.setContentText(Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY));
            }else{
                notiBuilder.setContentText(Html.fromHtml(pushMsg.notiMsg));
            }
        }else{
            notiBuilder.setContentText(pushMsg.notiMsg);
        }
        // The ticker holds the raw push text; updateGroupSummary later reads it back as this
        // notification's inbox line.
        notiBuilder.setTicker(pushMsg.notiMsg);
        notiBuilder.setLights(1, 1000, 2000);
        // Priority matters only before channels exist; on Android O and later the importance comes
        // from the channel, which is created with IMPORTANCE_HIGH.
        notiBuilder.setPriority(Notification.PRIORITY_MAX);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // Sound is set only in normal ringer mode, with ring_flag Y or unset, and with a non-zero
        // notification volume; otherwise the builder gets no sound.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if(("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag"))) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))){
                if(notiVolume!=0){
                    try{
                        // raise the ring stream to the notification volume; the handler restores it later
                        audioManager.setStreamVolume(AudioManager.STREAM_RING,notiVolume!=0?notiVolume:1,0);
                        // The restore message carries the ring volume read before the change and
                        // the current time. Example: notification volume 5 and ring volume 2 raise
                        // the ring stream to 5, and about 2000 ms later RollbackVolumeHandler sets
                        // it back toward 2.
                        Message volumeMessage = new Message();
                        volumeMessage.what = 2;
                        volumeMessage.arg1 = ringVolume;
                        volumeMessage.obj = System.currentTimeMillis();
                        rollbackVolumeHandler.sendMessageDelayed(volumeMessage,2000);
                        // A positive raw resource id becomes an android.resource URI inside the
                        // app package; 0 or less falls back to the default notification sound.
                        int audioResId = APMSUtil.getNotiSound(context);
                        CLog.d("notiSound : "+audioResId);
                        if(audioResId>0) {
                            notiBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId));
                        }else{
                            notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    }catch (Exception e){
                        CLog.e(e.getMessage());
                    }
                }
            }else{
                CLog.d("ring flag N");
            }
        }
        int iconId;
        int largeIconId = 0;

        // From Lollipop, the small and large icons come from separate ids and the accent colour is
        // applied; earlier, the large icon id serves as the small icon and no large icon is set.
        // Ids of 0 or less are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconId = APMSUtil.getIconId(context);
            largeIconId = APMSUtil.getLargeIconId(context);
            notiBuilder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context)));

        } else {
            iconId = APMSUtil.getLargeIconId(context);
        }

        CLog.i("small icon :" + iconId);
        if(iconId > 0){
            notiBuilder.setSmallIcon(iconId);
        }

        CLog.i("large icon :" + largeIconId);
        if(largeIconId > 0){
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        // Vibration is on when vibe_flag is Y or unset.
        if ("Y".equals(DataKeyUtil.getDBKey(context,"vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context,"vibe_flag"))) {
            notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }


        CLog.i("BIG_TEXT MODE : "+ProPertiesFileUtil.getString(context,"big_text_mode"));
        // The expanded view shows the same title and text. The single-argument fromHtml result is
        // used first and is replaced by the legacy-mode result above N only for strings detected
        // as HTML.
        if("Y".equals(ProPertiesFileUtil.getString(context,"big_text_mode"))){
            Spanned titleSpan = Html.fromHtml(pushMsg.notiTitle);
            Spanned messageSpan = Html.fromHtml(pushMsg.notiMsg);

            if(StringUtil.isHtml(pushMsg.notiTitle)){
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    titleSpan = Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY);
                }
            }
            if(StringUtil.isHtml(pushMsg.notiMsg)){
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    messageSpan = Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY);
                }
            }
            notiBuilder.setStyle(new NotificationCompat.BigTextStyle(notiBuilder).setBigContentTitle(titleSpan).bigText(messageSpan));
        }
        // When the group flag is N, all of the app's notifications are cleared so only the new one
        // shows. Otherwise, from N, the notification joins the group and the summary is refreshed
        // before notify, so its count excludes this notification: with one earlier notification
        // showing, the count is 1 and no summary is posted.
        if("N".equals(ProPertiesFileUtil.getString(context,"noti_group_flag"))){
            mNotificationManager.cancelAll();
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notiBuilder.setGroup("com.valtarel.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);
            }
        }
        // The badge is raised and the number set on the builder before build, because the built
        // notification does not see later builder changes.
        increaseBadgeCount(context,notiBuilder,prefs);
        // Ids come from the clock, so each push gets its own notification unless two are posted in
        // the same millisecond.
        mNotificationManager.notify(getNotificationId(), notiBuilder.build());
    }

    /**
     * Same steps as showTextNotification, but the expanded view is a big-picture style that shows
     * pushImage.
     */
    @SuppressLint("NewApi")
    private synchronized void showImageNotification(final Context context, final Bundle bundle) {
        CLog.i("showNotificationImageStyle");
        PushMsg                 pushMsg                 = new PushMsg(bundle);

        String notiMsg = "";
        // A non-empty app-configured message replaces the push text as the collapsed body; the
        // expanded summary line below still shows the push text.
        if(StringUtil.isEmpty(APMSUtil.getBigNotiContextMsg(context))){
            notiMsg = pushMsg.notiMsg;
        }else{
            notiMsg = APMSUtil.getBigNotiContextMsg(context);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if(StringUtil.isEmpty(channelId)){
            channelId = "0";
        }
        NotificationCompat.Builder notiBuilder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            channelId = getOrCreateChannelId(context,mNotificationManager,channelId);
            notiBuilder = new NotificationCompat.Builder(context,channelId);
        }else{
            notiBuilder = new NotificationCompat.Builder(context);
        }

        notiBuilder.setContentIntent(createActionPendingIntent(context,bundle,BADGE_UPDATE_TYPE_CLICKED));
        notiBuilder.setDeleteIntent(createActionPendingIntent(context,bundle,BADGE_UPDATE_TYPE_CANCELED));

        notiBuilder.setAutoCancel(true);

        if(StringUtil.isHtml(pushMsg.notiTitle)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                notiBuilder.setContentTitle(Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            }else{
                notiBuilder.setContentTitle(Html.fromHtml(pushMsg.notiTitle));
            }
        }else{
            notiBuilder.setContentTitle(pushMsg.notiTitle);
        }

        if(StringUtil.isHtml(notiMsg)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                notiBuilder.setContentText(Html.fromHtml(notiMsg, Html.FROM_HTML_MODE_LEGACY));
            }else{
                notiBuilder.setContentText(Html.fromHtml(notiMsg));
            }
        }else{
            notiBuilder.setContentText(notiMsg);
        }

        notiBuilder.setTicker(pushMsg.notiMsg);
        // Unlike the text layout, the light colour here is green.
        notiBuilder.setLights(Color.GREEN, 1000, 2000);

        notiBuilder.setPriority(Notification.PRIORITY_MAX);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

    CLog.i("noti => "+notiVolume);

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if(("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag"))) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))){
                if(notiVolume!=0){
                    try{
                        // raise the ring stream to the notification volume; the handler restores it later
                        audioManager.setStreamVolume(AudioManager.STREAM_RING,notiVolume!=0?notiVolume:1,0);
                        Message volumeMessage = new Message();
                        volumeMessage.what = 2;
                        volumeMessage.arg1 = ringVolume;
                        volumeMessage.obj = System.currentTimeMillis();
                        rollbackVolumeHandler.sendMessageDelayed(volumeMessage,2000);
                        int audioResId = APMSUtil.getNotiSound(context);
                        CLog.d("notiSound : "+audioResId);
                        if(audioResId>0) {
                            notiBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId));
                        }else{
                            notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    }catch (Exception e){
                        CLog.e(e.getMessage());
                    }
                }
            }else{
                CLog.d("ring flag N");
            }
        }
        int iconId;
        int largeIconId = 0;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconId = APMSUtil.getIconId(context);
            largeIconId = APMSUtil.getLargeIconId(context);
            notiBuilder.setColor(Color.parseColor(APMSUtil.getNotiBackColor(context)));

        } else {
            iconId = APMSUtil.getLargeIconId(context);
        }

        CLog.i("small icon :" + iconId);
        if(iconId > 0){
            notiBuilder.setSmallIcon(iconId);
        }
        CLog.i("large icon :" + largeIconId);
        if(largeIconId > 0){
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        if ("Y".equals(DataKeyUtil.getDBKey(context,"vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context,"vibe_flag"))) {
            notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // The null case is only logged, and pushImage is still passed to BigPictureStyle.
        if(this.pushImage == null){
            CLog.e("mPushImage is null");
        }
        Spanned titleSpan = Html.fromHtml(pushMsg.notiTitle);
        Spanned messageSpan = Html.fromHtml(pushMsg.notiMsg);
        if(StringUtil.isHtml(pushMsg.notiTitle)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                titleSpan = Html.fromHtml(pushMsg.notiTitle, Html.FROM_HTML_MODE_LEGACY);
            }
        }
        if(StringUtil.isHtml(pushMsg.notiMsg)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                messageSpan = Html.fromHtml(pushMsg.notiMsg, Html.FROM_HTML_MODE_LEGACY);
            }
        }
        // The expanded view shows the image, with the push title as its title and the push text as
        // its summary.
        notiBuilder.setStyle(new NotificationCompat.BigPictureStyle(notiBuilder).bigPicture(this.pushImage).setBigContentTitle(titleSpan).setSummaryText(messageSpan));

        if("N".equals(ProPertiesFileUtil.getString(context,"noti_group_flag"))){
            mNotificationManager.cancelAll();
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                notiBuilder.setGroup("com.valtarel.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);
            }
        }
        increaseBadgeCount(context,notiBuilder,prefs);
        mNotificationManager.notify(getNotificationId(), notiBuilder.build());
    }

    /**
     * Returns the id of a channel whose badge, sound and vibration settings match the current
     * wishes, creating or replacing the channel when needed. Here only an explicit Y turns sound
     * or vibration on, and a notification volume of 0 counts as muted, so the wanted sound state
     * is ring_flag Y together with a non-zero volume.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String getOrCreateChannelId(final Context context, final NotificationManager mNotificationManager, final String channelId){
        NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
        boolean isShowBadge = "Y".equals(ProPertiesFileUtil.getString(context,"noti_o_badge"));
        boolean isPlaySound = "Y".equals(DataKeyUtil.getDBKey(context,"ring_flag"));
        boolean isEnableVibe = "Y".equals(DataKeyUtil.getDBKey(context,"vibe_flag"));
        int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int notiVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        boolean isAlarmMute = false;
        if(notiVolume == 0){
            isAlarmMute = true;
        }

        CLog.d("AppSetting isShowBadge "+ProPertiesFileUtil.getString(context,"noti_o_badge")+" isPlaySound "+DataKeyUtil.getDBKey(context,"ring_flag")+" isEnableVibe "+DataKeyUtil.getDBKey(context,"vibe_flag")+" isGroup "+ProPertiesFileUtil.getString(context,"noti_group_flag")+" isAlarmVolume "+notiVolume);

        // No channel with this id yet: create it with the wanted settings and keep the given id.
        if(notificationChannel == null) {
            CLog.d("notification initialized");
            notificationChannel = new NotificationChannel(channelId, APMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(isShowBadge);
            notificationChannel.enableVibration(isEnableVibe);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(0x000001);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // A custom raw sound is used when its id is positive; otherwise the thrown exception
            // sends control to the catch, which sets the default notification sound, so both
            // outcomes give the channel a sound.
            if(isEnableVibe){notificationChannel.setVibrationPattern(new long[]{1000, 1000});}
            if(isPlaySound && !isAlarmMute){
                try {
                    Uri audioUri;
                    int audioResId = APMSUtil.getNotiSound(context);
                    if(audioResId>0) {
                        audioUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId);
                        CLog.d("notiSound " + audioResId+" uri "+audioUri.toString());
                    }else{
                        throw new Exception("default ringtone is set");
                    }
                    notificationChannel.setSound(audioUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                }catch (Exception e){
                    Uri defaultAudioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.e(e.getMessage());
                    notificationChannel.setSound(defaultAudioUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                }
                CLog.d("setChannelSound ring with initialize notichannel");
            }
            else{
                // Muted: the channel is created with no sound at all.
                notificationChannel.setSound(null,null);
                CLog.d("setChannelSound muted with initialize notichannel");
            }
            mNotificationManager.createNotificationChannel(notificationChannel);
        } else {
            CLog.d("notification is exist");

            // Compares the existing channel with the wanted state; sound counts as set whenever
            // the channel has any sound URI, whichever URI it is.
            boolean isShowBadgeSet = notificationChannel.canShowBadge();
            boolean isPlaySoundSet = false;
            if(notificationChannel.getSound() != null){
                String audioUri;

                int audioResId = APMSUtil.getNotiSound(context);
                if(audioResId>0){
                    audioUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId).toString();
                }else{
                    audioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                }

                CLog.d("channel : "+notificationChannel.getSound().toString() +" set : "+audioUri);
                notificationChannel.getSound().toString().equals(audioUri);
                isPlaySoundSet = true;
            }
            boolean isEnableVibeSet = notificationChannel.shouldVibrate();

            CLog.d("ChannelSetting isShowBadge "+(isShowBadgeSet?"Y":"N")+" isPlaySound "+(isPlaySoundSet?"Y":"N")+" isEnableVibe "+(isEnableVibeSet?"Y":"N"));

            // A match reuses the channel. Example: the channel has a sound but ring_flag is now N,
            // so the wanted false meets the set true and the channel is replaced.
            if(isShowBadge == isShowBadgeSet && (isPlaySound&&!isAlarmMute) == isPlaySoundSet && isEnableVibe == isEnableVibeSet){
                return channelId;
            }

            CLog.d("notification setting is not matched");

            // channel settings cannot be changed once created, so all channels are replaced by a new one
            for (NotificationChannel existChannel : mNotificationManager.getNotificationChannels()) {
                mNotificationManager.deleteNotificationChannel(existChannel.getId());
            }
            // Channel groups are removed as well, leaving the app with only the channel created
            // below.
            for (NotificationChannelGroup existGroup : mNotificationManager.getNotificationChannelGroups()) {
                mNotificationManager.deleteNotificationChannelGroup(existGroup.getId());
            }

            // The new id is the old numeric id plus one; an id that does not parse counts as 0 and
            // gives 1. Example: 3 becomes 4, and 4 is stored as noti_channel_id so later
            // notifications use it.
            int currentChannel = 0;
            try{
                currentChannel = Integer.parseInt(channelId);
            }catch (Exception e){
                CLog.d("currentChannel parsing "+e.getMessage());
            }
            String newchannelString = (currentChannel+1)+"";

            CLog.d("newchannelString : "+newchannelString);

            // Configured the same way as a first-time channel, under the new id.
            notificationChannel = new NotificationChannel(newchannelString, APMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(isShowBadge);
            notificationChannel.enableVibration(isEnableVibe);
            notificationChannel.setLightColor(0x000001);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if(isEnableVibe){notificationChannel.setVibrationPattern(new long[]{1000, 1000});}
            if(isPlaySound&&!isAlarmMute){
                try {
                    Uri audioUri;
                    int audioResId = APMSUtil.getNotiSound(context);
                    if(audioResId>0) {
                        audioUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId);
                        CLog.d("notiSound " + audioResId+" uri "+audioUri.toString());
                    }else{
                        throw new Exception("default ringtone is set");
                    }
                    notificationChannel.setSound(audioUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                }catch (Exception e){
                    Uri defaultAudioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.e(e.getMessage());
                    notificationChannel.setSound(defaultAudioUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                }
                CLog.d("setChannelSound ring with initialize notichannel");
            }
            else{
                notificationChannel.setSound(null,null);
                CLog.d("setChannelSound muted with initialize notichannel");
            }
            DataKeyUtil.setDBKey(context,"noti_channel_id",newchannelString);
            mNotificationManager.createNotificationChannel(notificationChannel);

            return newchannelString;
        }
        return channelId;

    }

    /**
     * The request code keeps the two action types apart for one id: id 1000 gives 2001 for
     * dismissal and 2002 for click. FLAG_UPDATE_CURRENT replaces the extras of an existing
     * PendingIntent with the same code, and FLAG_IMMUTABLE keeps the sender from filling in the
     * intent.
     */
    private PendingIntent createActionPendingIntent(final Context context, final Bundle bundle, final int type){
        Intent updateBadgeIntent = new Intent(context, PushReceiver.class);
        updateBadgeIntent.setAction(BADGE_UPDATE_ACTION);
        updateBadgeIntent.putExtras(bundle);
        updateBadgeIntent.putExtra(BADGE_UPDATE_TYPE,type);
        return PendingIntent.getBroadcast(context, getNotificationId() * 2 + type, updateBadgeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Runs when a notification is clicked. The action comes from the noti_receiver property and
     * defaults to com.valtarel.sdk.notification; a class named in noti_receiver_class makes the
     * broadcast explicit, and if that class cannot be loaded the implicit form is used. Both forms
     * are limited to the app's own package.
     */
    private void sendNotificationReceiverBroadcast(final Context context, final Bundle bundle){
        String notiReceiver = ProPertiesFileUtil.getString(context, "noti_receiver");
        if (notiReceiver == null) {
            notiReceiver = "com.valtarel.sdk.notification";
        }

        String notiReceiverPath = ProPertiesFileUtil.getString(context, "noti_receiver_class");

        Intent innerIntent = null;

        if (notiReceiverPath != null) {
            CLog.i("PRO_NOTI_RECEIVER_CLASS " + notiReceiverPath);
            try {
                Class innerClass = Class.forName(notiReceiverPath);
                innerIntent = new Intent(context, innerClass).putExtras(bundle);
                if (notiReceiver != null) {
                    innerIntent.setAction(notiReceiver);
                }
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        if (innerIntent == null) {
            CLog.d("innerIntent == null");
            if (notiReceiver == null) {
                notiReceiver = "com.valtarel.sdk.notification";
            }
            innerIntent = new Intent(notiReceiver).putExtras(bundle);
        }
        innerIntent.setPackage(context.getPackageName());
        CLog.i("broadcastToPushNotiReceiver "+innerIntent.toString());
        context.sendBroadcast(innerIntent);
    }

    /**
     * Shows a toast for type T messages when APMSUtil.getNotiOrPopup returns true, and otherwise
     * starts the configured popup activity. Without a push_popup_activity property nothing is
     * shown, and a class that cannot be loaded falls back to PushPopupActivity. Every exception is
     * logged and swallowed, so a popup failure does not affect the notification already posted.
     */
    private synchronized void showPopup(final Context context, final Bundle bundle) {

        try {
            PushMsg pushMsg = new PushMsg(bundle);

            if (APMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
                Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
            } else {
                String pushPopupActivityPath = ProPertiesFileUtil.getString(context, "push_popup_activity");

                if (StringUtil.isEmpty(pushPopupActivityPath)) {
                    return;
                }

                Class pushPopupActivity;

                try {
                    pushPopupActivity = Class.forName(pushPopupActivityPath);
                } catch (ClassNotFoundException e) {
                    CLog.e(e.getMessage());
                    pushPopupActivity = PushPopupActivity.class;
                }

                CLog.i("pushPopupActivity :" + pushPopupActivityPath);

                Intent intent = new Intent(context, pushPopupActivity);
                // NEW_TASK is required because the activity is started from a receiver context
                // rather than an activity; NO_HISTORY keeps the popup out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtras(bundle);

                // When the app asks for this check, the activity starts only if isAppOnTop returns
                // true; otherwise it starts regardless.
                if (APMSUtil.getPopupActivity(context)) {
                    if (isAppOnTop(context)) {
                        context.startActivity(intent);
                    }
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /**
     * Returns true only when the screen is unlocked and the top process is allowed: the app
     * itself, or, with push_popup_showing_flag Y, also names containing launcher or locker and
     * three fixed packages. A locked screen always gives false.
     */
    @SuppressLint("DefaultLocale")
    private boolean isAppOnTop(final Context context) {
        boolean isMainAppOnTop = false;
        boolean isScreenLock = false;


        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // isKeyguardLocked is used from P; earlier versions use inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(km.isKeyguardLocked()) {
                //현재 화면이 Locked 화면인 경우
                CLog.d("screen is locked");
                isScreenLock = true;
            } else {
                //현재 화면이 Unlock 화면인 경우
                CLog.d("screen is unlocked");
                isScreenLock = false;
            }
        } else {
            if(km.inKeyguardRestrictedInputMode()) {
                //현재 화면이 Locked 화면인 경우
                CLog.d("screen is locked");
                isScreenLock = true;
            } else {
                //현재 화면이 Unlock 화면인 경우
                CLog.d("screen is unlocked");
                isScreenLock = false;
            }
        }

        if (!isScreenLock) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String topActivity = "";
            // Above KITKAT_WATCH the top process is found among the foreground processes by
            // reading the hidden processState field through reflection; the first process whose
            // state matches wins.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                Field processStateField = null;
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                }catch (NoSuchFieldException e){
                    CLog.e(e.getMessage());
                }

                for (ActivityManager.RunningAppProcessInfo app : activityManager.getRunningAppProcesses()) {
                    // Processes that are not foreground are skipped before the reflective read.
                    if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }

                    Integer processState = null;
                    try {
                        processState = processStateField.getInt(app);
                    }catch (IllegalAccessException e){
                        CLog.e(e.getMessage());
                    }catch (IllegalArgumentException e){
                        CLog.e(e.getMessage());
                    }
                    // 2 is the hidden process state of the top activity
                    if (processState != null && processState == 2) {
                        topActivity = app.processName;
                        break;
                    }
                }
            } else {
                // Older versions read the package of the top running task directly.
                topActivity = activityManager.getRunningTasks(10).get(0).topActivity.getPackageName();
            }

            CLog.e("TOP Activity : " +topActivity);

            // Launcher and locker are matched as case-insensitive substrings; the fixed packages
            // and the app's own package must match exactly.
            if ("Y".equals(ProPertiesFileUtil.getString(context, "push_popup_showing_flag"))) {
                if (topActivity.toLowerCase().indexOf("launcher") != -1 || topActivity.toLowerCase().indexOf("locker") != -1) {
                    isMainAppOnTop = true;
                } else if (topActivity.equals("com.google.android.googlequicksearchbox") || topActivity.equals("com.cashslide") || topActivity.equals("com.kakao.home")) {
                    isMainAppOnTop = true;
                } else if (topActivity.equals(context.getPackageName())) {
                    isMainAppOnTop = true;
                }
            } else {
                if (topActivity.equals(context.getPackageName())) {
                    isMainAppOnTop = true;
                }
            }
        }
        return isMainAppOnTop;
    }

    /**
     * Posted 30000 ms after a lock is acquired; it releases only if the lock in the field is still
     * held.
     */
    private Runnable wakeLockReleaser = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Exceptions serve as the no-image path: an old notification style, a missing or empty
     * notiImg, or a value without http all return false. The test is a substring check, so http
     * may appear anywhere in the value.
     */
    private boolean isImagePush(final Bundle bundle){
        try{
            if(!PhoneState.isNotificationNewStyle()){
                throw new Exception("wrong os version");
            }
            String imgUrl = bundle.getString("notiImg");
            CLog.i("notiImg:"+imgUrl);
            if(imgUrl == null){
                throw new Exception("no image type");
            }
            if("".equals(imgUrl)){
                throw new Exception("no image type");
            }
            if(imgUrl.indexOf("http")==-1){
                throw new Exception("no image type");
            }
            return true;
        }catch(Exception e){
            CLog.e("isImagePush:"+e.getMessage());
            return false;
        }
    }

    /**
     * Returns true when the current value lies outside the stored window, which lets the push
     * through. With start below end, e.g. 900 and 1800, a current value of 1200 gives false, 2000
     * gives true and either bound gives false. With start above end, e.g. 2200 and 700, 1200 gives
     * true and 2300 gives false. Values that are not integers throw NumberFormatException, which
     * nothing in this class catches.
     */
    private boolean isInTimeRange(final String startTime,final String endTime){
        int s = Integer.valueOf(startTime);
        int e = Integer.valueOf(endTime);
        int c = Integer.valueOf(DateUtil.getNowTimekm());
        CLog.e(s+", "+e+", "+c);
        if(s<e){
            return (s>c || e<c )?true:false;
        }else{
            return ((e<=c) && (s>=c))?true:false;
        }
    }

    /**
     * Counts active notifications other than the summary, which uses the fixed id 30000; a count
     * of two or more posts or refreshes the summary, and a lower count cancels it. Example: three
     * active entries including the summary give 2, so the summary is rebuilt with two inbox lines.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void updateGroupSummary(final Context context, final NotificationManager manager) {
        StatusBarNotification sbn[] = manager.getActiveNotifications();
        int count = sbn.length;
        for(StatusBarNotification statusBarNotification:sbn){
            if(statusBarNotification.getId()==30000){
                count--;
            }
        }

        if(count>1){

            String channelId = DataKeyUtil.getDBKey(context, "noti_channel_id");
            if(StringUtil.isEmpty(channelId)){
                channelId = "0";
            }
            NotificationCompat.Builder summaryBuilder;
            // The summary uses a channel only when both the device and the app's target version
            // are above N_MR1; this call may recreate the channel just as the notification
            // builders can.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && APMSUtil.getTargetVersion(context) > Build.VERSION_CODES.N_MR1) {
                channelId = getOrCreateChannelId(context,manager,channelId);
                summaryBuilder = new NotificationCompat.Builder(context,channelId);
            }else{
                summaryBuilder = new NotificationCompat.Builder(context);
            }

            // Priority -2 is the minimum priority; the group key matches the one set on each
            // notification, which is what places them under this summary.
            summaryBuilder
                    .setPriority(-2)
                    .setContentTitle(APMSUtil.getApplicationName(context))
                    .setContentText("새로운 메시지가 있습니다")
                    .setGroup("com.valtarel.sdk.notification_type")
                    .setGroupSummary(true);
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Each line is the ticker text of one active notification, the raw push text set by
            // the show methods.
            for(StatusBarNotification statusBarNotification:sbn){
                if(statusBarNotification.getId()!=30000){
                    style.addLine(statusBarNotification.getNotification().tickerText);
                }
            }

            summaryBuilder.setStyle(style);


            int iconId;
            int largeIconId = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconId = APMSUtil.getIconId(context);
                largeIconId = APMSUtil.getLargeIconId(context);
                String notiBackColor = APMSUtil.getNotiBackColor(context);
                // The colour is applied only when one is configured.
                if(notiBackColor!=null){
                    summaryBuilder.setColor(Color.parseColor(notiBackColor));
                }

            } else {
                iconId = APMSUtil.getLargeIconId(context);
            }

            CLog.i("small icon :" + iconId);
            if(iconId > 0){
                summaryBuilder.setSmallIcon(iconId);
            }

            CLog.i("large icon :" + largeIconId);

            if(largeIconId > 0){
                summaryBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
            }

            manager.notify(30000, summaryBuilder.build());
        }else{
            manager.cancel(30000);
        }
    }


    /**
     * These values are added to twice the notification id in createActionPendingIntent, so they
     * must stay distinct to keep the click and dismissal request codes apart.
     */
    public static final int BADGE_UPDATE_TYPE_CANCELED = 1;
    public static final int BADGE_UPDATE_TYPE_CLICKED = 2;

    /**
     * Action of the intents the notifications send back to this receiver; the other keys derive
     * from it, and TIME and COUNT_INTIME name the Prefs entries of the dismissal window.
     */
    public static final String BADGE_UPDATE_ACTION = "pushreceiver.badge.update";
    public static final String BADGE_UPDATE_TYPE = BADGE_UPDATE_ACTION + ".type";
    public static final String BADGE_UPDATE_TIME = BADGE_UPDATE_ACTION + ".time";
    public static final String BADGE_UPDATE_COUNT_INTIME = BADGE_UPDATE_ACTION + ".countInTime";

    /**
     * The current milliseconds modulo Integer.MAX_VALUE always fit a non-negative int; e.g.
     * 2147483650 ms gives 3. Each call reads the clock again, so separate calls for one
     * notification can return different ids.
     */
    public int getNotificationId() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * Used by the dismissal window; it passes no builder, so only the launcher badge changes.
     */
    private void resetBadgeCount(final Context context, final Prefs prefs){
        int badgeCount = 0;
        prefs.putInt("pref_badge_count", badgeCount);

        updateBadge(context,null,badgeCount);
    }

    /**
     * Increments the stored count and passes the builder so the number can appear on the
     * notification being built.
     */
    private void increaseBadgeCount(final Context context , final NotificationCompat.Builder notiBuilder, final Prefs prefs) {
        int badgeCount = prefs.getInt("pref_badge_count", 0) + 1;
        prefs.putInt("pref_badge_count", badgeCount);
        updateBadge(context,notiBuilder,badgeCount);
    }

    /**
     * The count never goes below 0, and a decrement at 0 still broadcasts 0.
     */
    private void decreaseBadgeCount(final Context context, Prefs prefs) {
        int badgeCount = prefs.getInt("pref_badge_count", 0);
        if (badgeCount > 0) {
            --badgeCount;
        }
        prefs.putInt("pref_badge_count", badgeCount);

        updateBadge(context,null,badgeCount);
    }

    /**
     * noti_o_badge controls badges: with Y the count is broadcast, and it is also set as the
     * notification number unless noti_group_flag is Y; without Y a count of 0 is broadcast while
     * Prefs keeps counting. Example: Y and N set both; Y and Y broadcast only.
     */
    private void updateBadge(final Context context, final NotificationCompat.Builder notiBuilder,int badgeCount){
        boolean assignNumber = false;
        boolean assignExtra = false;

        if ("Y".equals(ProPertiesFileUtil.getString(context,"noti_o_badge"))) {
            if(!"Y".equals(ProPertiesFileUtil.getString(context,"noti_group_flag"))){
                assignNumber = true;
            }
            assignExtra = true;
        }

        if(assignNumber){
            if(notiBuilder != null){
                notiBuilder.setNumber(badgeCount);
            }
        }
        if(!assignExtra){
            badgeCount = 0;
        }
        // The launcher activity's component identifies the app to badge receivers; without a
        // launch intent no badge broadcast is sent.
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (launcherIntent != null) {
            ComponentName componentName = launcherIntent.getComponent();
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count_package_name", componentName.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", componentName.getClassName());
            badgeIntent.putExtra("badge_count", badgeCount);
            CLog.d("badge : "+badgeCount+" package : "+componentName.getPackageName()+" class : "+componentName.getClassName());
// for the badge

            List<ResolveInfo> broadcastList = context.getPackageManager().queryBroadcastReceivers(badgeIntent, 0);

            // A copy of the broadcast is addressed by package to each receiver that resolves the
            // badge action, so every matching launcher gets its own copy.
            if(broadcastList.size()>0){
                for(ResolveInfo resolveInfo:broadcastList){
                    Intent intent = new Intent(badgeIntent);
                    if (resolveInfo != null) {
                        intent.setPackage(resolveInfo.resolvePackageName);
                        context.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Restores the ring volume after a notification sound. Static fields in APMS hold the
     * timestamp of the last restore and the volume to restore, so overlapping pushes all return
     * the stream to the volume seen before the first of them.
     */
    private class RollbackVolumeHandler extends Handler {
        private Context context;
        public RollbackVolumeHandler(final Context context){
            this.context = context;
        }

        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    int ringVolume = msg.arg1;
                    long timestamp = (long)msg.obj;
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                    int notiVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    // A message more than 2000 ms newer than the last restore records its own
                    // saved volume; a closer one keeps the earlier target, because its volume was
                    // read while the stream was still raised. Example, with the last restore long
                    // ago: push A at 0 saves 2 and raises to 5, and push B at 1000 saves 5; A's
                    // restore at 2000 sets 2 and marks 0, and B's at 3000 finds 1000 not beyond
                    // 2000 and restores 2 again.
                    if( timestamp > APMS.notificationReceivedTimestamp + 2000){
                        APMS.notificationReceivedRollbackVolume = ringVolume;
                    }

                    // The volume is restored only in normal ringer mode with audible
                    // notifications; otherwise the same message is posted again every 2000 ms
                    // until both hold.
                    if(ringerMode == AudioManager.RINGER_MODE_NORMAL && notiVolume>0){
                        audioManager.setStreamVolume(AudioManager.STREAM_RING,APMS.notificationReceivedRollbackVolume,0);
                        CLog.d("rollback "+ringVolume+" rollbackBuffer "+APMS.notificationReceivedRollbackVolume+" timestamp "+timestamp+" timestampBuffer "+APMS.notificationReceivedTimestamp);
                        APMS.notificationReceivedTimestamp = timestamp;
                    }else{
                        Message volumeMessage = new Message();
                        volumeMessage.what = 2;
                        volumeMessage.arg1 = ringVolume;
                        volumeMessage.obj = timestamp;
                        rollbackVolumeHandler.sendMessageDelayed(volumeMessage,2000);
                    }
                    break;
            }
        }
    }

}
