/*
 * Handles a notification-click broadcast by saving the message id under "push_msg_id". It then
 * forwards the same extras as a new broadcast to the receiver class and action named in the
 * properties file.
 */
package com.valtarel.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;

public class ClickPushReceiver extends BroadcastReceiver implements IAPMSConsts {
    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.e("ClickPushReceiver!!!");

        PushMsg msg = new PushMsg(intent.getExtras());
        // The id is saved before forwarding, so it is stored even when no class is configured.
        DataKeyUtil.setDBKey(context, "push_msg_id", msg.msgId);

        String action = ProPertiesFileUtil.getString(context, "noti_receiver");
        String className = ProPertiesFileUtil.getString(context, "noti_receiver_class");

        Intent in = null;

        // With no class name, or one that Class.forName cannot load, in stays null and nothing is
        // forwarded.
        if (className != null) {
            try {
                Class clazz = Class.forName("" + className);
                in = new Intent(context, clazz).putExtras(intent.getExtras());
                in.setAction(action);
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        if (in != null) {
            context.sendBroadcast(in);
        }
    }
}
