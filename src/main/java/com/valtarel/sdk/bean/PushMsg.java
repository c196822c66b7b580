/*
 * Unpacks a push message's Bundle extras into public fields. The short keys "i", "t" and "d" fill
 * msgId, msgType and data, and named keys fill the rest. A null Bundle leaves every field null,
 * and toString prints all nine fields.
 */
package com.valtarel.sdk.bean;

import android.os.Bundle;

import com.valtarel.sdk.IAPMSConsts;

public class PushMsg implements IAPMSConsts {

    public String msgId = null;
    public String notiTitle = null;
    public String notiMsg = null;
    public String notiImg = null;
    public String message = null;
    public String sound = null;
    public String msgType = null;
    public String popupFlag = null;
    public String data = null;

    public PushMsg(Bundle data) {
        if (data != null) {
            msgId = data.getString("i");
            notiTitle = data.getString("notiTitle");
            notiMsg = data.getString("notiMsg");
            notiImg = data.getString("notiImg");
            message = data.getString("message");
            sound = data.getString("sound");
            msgType = data.getString("t");
            popupFlag = data.getString("popupFlag");
            this.data = data.getString("d");
        }
    }

    @Override
    public String toString() {
        return String.format("onMessage:msgId=%s, notiTitle=%s, notiMsg=%s, notiImg=%s, message=%s, sound=%s, msgType=%s, popupFlag=%s, data=%s",
                new Object[] {msgId, notiTitle, notiMsg, notiImg, message, sound, msgType, popupFlag, data});
    }
}
