/*
 * Handles broadcasts that start or restart the MQTT connection, and behaves differently by Android
 * version. From API 23, only MQTT.FORCE_START does anything: it connects directly through
 * MQTTBinder without the service and schedules a close one minute after connecting, while START,
 * RESTART and BOOT_COMPLETED are ignored. Below API 23 those three reschedule the ten-minute alarm
 * and start MQTTService with the action as its extra, and FORCE_START does nothing.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver implements IAPMSConsts {

    @Override
    synchronized public void onReceive(final Context context, Intent intent) {

        if(intent == null) {
            CLog.w("[ RestartReceiver ] intent is null");
            return;
        }

        String action = intent.getAction();
        MQTTScheduler scheduler = MQTTScheduler.getInstance();

        if(!TextUtils.isEmpty(action)) {

            int apiLevel = Build.VERSION.SDK_INT;
            CLog.d("Device build version: " + apiLevel + ", Release version: " + Build.VERSION.RELEASE);

            // True from API 23 (Marshmallow) on.
            boolean isMarshmallowFore = false;
            if(apiLevel >= Build.VERSION_CODES.M && apiLevel >= Build.VERSION_CODES.M) {
                isMarshmallowFore = true;
            }

            if (action.equals("MQTT.FORCE_START")) {

                CLog.d("[ RestartReceiver ] action: ACTION_FORCE_START");
                if(isMarshmallowFore) {
                    try {
                        // Same URL parsing as MQTTService; a malformed URL is caught and logged
                        // below.
                        URI brokerUri = new URI(APMSUtil.getMQTTServerUrl(context));
                        String protocol = brokerUri.getScheme();
                        String host = brokerUri.getHost();
                        int port = brokerUri.getPort();

                        String appUserId = APMSUtil.getAppUserId(context);
                        // With no stored user id, nothing is started.
                        if (!TextUtils.isEmpty(appUserId)) {
                            MQTTBinder.ConnectInfo info = MQTTBinder.newInstance(context).withInfo(appUserId, protocol, host, port);

                            info.start(new MQTTBinder.IMQTTServiceCallback() {
                                @Override
                                public void onConnect(MQTTBinder.ConnectInfo info) {
                                    info.closeToAfterMillisecond(MQTTScheduler.DEFAULT_KEEP_ALIVE_TIME);
                                }
                                @Override
                                public void onFinish() {
                                    // Unlike MQTTService, finishing only logs, since no service is
                                    // running in this path.
                                    CLog.d("[ Binder finish ]");
                                }
                            });
                        }

                    } catch (Exception e) {
                        CLog.e("Receiver error(mqtt) " + e.getMessage());
                    }
                }
            } else if(action.equals("MQTT.START") ||
                    action.equals("MQTT.RESTART") ||
                    action.equals(Intent.ACTION_BOOT_COMPLETED)) {

                // These actions drive the alarm-plus-service cycle only below API 23.
                if(isMarshmallowFore) {
                    return;
                }

                try {
                    // Schedules the next restart first, so the ten-minute cycle continues even if
                    // starting the service fails.
                    scheduler.setSchedule(context);
                    Intent i = new Intent(context, MQTTService.class);
                    // MQTTService reads this extra to decide whether to take the wake lock.
                    i.putExtra(MQTTService.INTENT_ACTION, action);
                    context.startService(i);
                } catch (Exception e) {
                    CLog.e("[ RestartReceiver ] service is not started! " + e.getMessage());
                }
            } else {
                CLog.w("[ RestartReceiver ] not support action: " + action);
            }
        } else {
            CLog.w("[ RestartReceiver ] intent action is empty");
        }


    }
}
