package com.valtarel.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.ClickMsg;
import com.valtarel.sdk.api.request.ReadMsg;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMSWebViewBridge implements IAPMSConsts {
    private final Context context;

    public APMSWebViewBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean isReplaceLink() {
        CLog.i("call isReplaceLink");
        // Always reports true to the calling page.
        return true;
    }

    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String msgPushType) {
        CLog.i("call onRichClick");

        JSONObject json = new JSONObject();

        try {
            json.put("msgId", msgId);
            json.put("linkSeq", linkSeq);
            json.put("msgPushType", msgPushType);
            json.put("workday", DateUtil.getNowDate());
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }

        CLog.d(String.format("msgId:%s,linkSeq:%s,pushMsgId:%s", msgId, linkSeq, msgPushType));
        // The click is added to the stored "click_list" before sending. If the send fails, it
        // stays queued and goes out with the next click.
        APMSUtil.arrayToPrefs(context, "click_list", json);
        CLog.d("clickList:" + APMSUtil.arrayFromPrefs(context, "click_list"));

        // 읽음데이터 전송
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(APMSUtil.getReadParam(msgId));

        new ReadMsg(context).request(jsonArray, null);
        // Sends the whole queued list, not only this click.
        new ClickMsg(context).request(APMSUtil.arrayFromPrefs(context, "click_list"), new APIManager.APICallback() {
            @Override
            public void response(String result, JSONObject response) {
                // The list is cleared only when the result code is "000". Any other result keeps
                // every entry for the next send.
                if ("000".equals(result)) {
                    //전송성공시 클릭데이터 초기화
                    Prefs prefs = new Prefs(context);
                    prefs.putString("click_list", "");
                }
            }
        });
    }
}
