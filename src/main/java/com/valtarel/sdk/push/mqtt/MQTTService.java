/*
 * Android service that, on each start command, builds the broker address from the stored MQTT
 * server URL and starts the connection through MQTTBinder using the stored app user id. After a
 * successful connect it schedules a close one minute later. For MQTT.START and MQTT.FORCE_START it
 * takes a partial wake lock while the screen is off, and its handler releases the lock after 30
 * seconds. The service stops itself when the binder reports onFinish or when no user id is stored.
 * onDestroy cancels any pending delayed close.
 */
package com.valtarel.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;

import java.net.URI;
import java.net.URISyntaxException;

public class MQTTService extends Service implements IAPMSConsts {

    private URI brokerUri;
    public static final String INTENT_ACTION = "intentAction";
    private Intent lastIntent;
    /**
     * "what" value of the handler message that releases the wake lock.
     */
    private final int releaseWhat = 34590;
    private PowerManager.WakeLock wakeLock;
    /**
     * Longest time the wake lock is held after a start: 30 seconds.
     */
    private final long wakeLockTimeoutMillis = 30000L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CLog.d("onCreate()");
        super.onCreate();

        try {
            // If the URL does not parse, brokerUri stays null and onStartCommand parses it again.
            brokerUri = new URI(APMSUtil.getMQTTServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.d("onStartCommand()");
        CLog.d("startId: " + startId);

        try {

            if (brokerUri == null) {
                brokerUri = new URI(APMSUtil.getMQTTServerUrl(getApplicationContext()));
            }

            String protocol = brokerUri.getScheme();
            String host = brokerUri.getHost();
            // URI.getPort gives -1 when the URL names no port, and that value is passed on as is.
            int port = brokerUri.getPort();

            if (intent != null) {
                // Kept so that stopService in the callbacks can stop this service by its latest
                // start intent.
                lastIntent = intent;
                String receivedAction = intent.getStringExtra(INTENT_ACTION);
                CLog.i("receivedAction : " + receivedAction);
                if ("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction)) {

                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The previous lock is released before a new one is made, so repeated starts
                    // never leave more than one lock held.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:mywakelocktag");

                    // The lock is taken only while the screen is off.
                    if (!powerManager.isScreenOn()) {
                        wakeLock.acquire();
                        // Restarts the 30-second timeout, so each start gets the full window.
                        handler.removeMessages(releaseWhat);
                        handler.sendEmptyMessageDelayed(releaseWhat, wakeLockTimeoutMillis);
                    }
                }
            }

            String appUserId = APMSUtil.getAppUserId(getApplicationContext());
            if (!TextUtils.isEmpty(appUserId)) {
                // Reuses the binder singleton; withInfo refreshes the connection data on every
                // start.
                MQTTBinder.ConnectInfo info = MQTTBinder.newInstance(getApplicationContext())
                                                        .withInfo(appUserId, protocol, host, port);

                info.start(new MQTTBinder.IMQTTServiceCallback() {
                    @Override
                    public void onConnect(MQTTBinder.ConnectInfo info) {
                        // Closes the connection one minute after connecting.
                        info.closeToAfterMillisecond(MQTTScheduler.DEFAULT_KEEP_ALIVE_TIME);
                    }

                    @Override
                    public void onFinish() {
                        try {
                            CLog.w("[[ service stop ]]");
                            // onFinish comes from disconnect, after a second connect failure or
                            // after the delayed close.
                            stopService(lastIntent);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                try {
                    CLog.w("AppUserId is null, Please DeviceCert first");
                    stopService(lastIntent);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            CLog.e(e.getMessage());
        }

        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Wrapped in try because getInstance throws when no binder was ever created.
            if (MQTTBinder.getInstance().getChild() != null) {
                MQTTBinder.getInstance().getChild().cancelListener();
            }
        } catch (Exception e) {
        }
        CLog.i("onDestroy()");
    }

    /**
     * <p>MQTT Listener 수신시 까지 단말의 sleep 모드를 허용하지 않기 위해 wake lock 설정 후 제한 시간 초과 시 해제</p>
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == releaseWhat) {
                // Releasing through a posted Runnable runs on this handler's thread; later
                // duplicates of the release message are then dropped.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
                removeMessages(releaseWhat);
            }
        }
    };

}
