/*
 * Exposes two methods to JavaScript running in a WebView: one answers a link-replacement query,
 * the other records a rich-message click. A click is appended to the "click_list" preference
 * array, a read report for the message is sent, then the whole stored list is sent as clicks. On a
 * "000" result only the entries that were in the sent snapshot are dropped, so clicks stored while
 * the request was in flight stay queued.
 */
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

import java.util.ArrayList;
import java.util.List;

public class APMSWebViewBridge implements IAPMSConsts {
    private final Context context;

    public APMSWebViewBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean isReplaceLink() {
        CLog.i("call isReplaceLink");
        // Returns a constant true whatever the state of the bridge.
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
            // The click is stamped with the current date from DateUtil under the key workday.
            json.put("workday", DateUtil.getNowDate());
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }

        CLog.d(String.format("msgId:%s,linkSeq:%s,pushMsgId:%s", msgId, linkSeq, msgPushType));
        // The click is stored before any request is made, so it stays queued if the send does not
        // succeed.
        APMSUtil.arrayToPrefs(context, "click_list", json);
        CLog.d("clickList:" + APMSUtil.arrayFromPrefs(context, "click_list"));

        // 읽음데이터 전송
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(APMSUtil.getReadParam(msgId));

        new ReadMsg(context).request(jsonArray, null);
        // This snapshot, taken before the request, is what the callback compares against instead
        // of the live list.
        final JSONArray sentList = APMSUtil.arrayFromPrefs(context, "click_list");
        new ClickMsg(context).request(sentList, new APIManager.APICallback() {
            @Override
            public void response(String result, JSONObject response) {
                // The sent entries are removed only when the result code is "000". Any other result keeps
                // every entry for the next send.
                if ("000".equals(result)) {
                    //전송성공시 전송한 클릭데이터 삭제
                    JSONArray current = APMSUtil.arrayFromPrefs(context, "click_list");
                    Prefs prefs = new Prefs(context);
                    // The stored list is cleared first and then rebuilt as the current list minus
                    // the entries that were sent.
                    prefs.putString("click_list", "");
                    List<String> sent = new ArrayList<>();
                    for (int i = 0; sentList != null && i < sentList.length(); i++) {
                        sent.add(String.valueOf(sentList.opt(i)));
                    }
                    for (int i = 0; current != null && i < current.length(); i++) {
                        JSONObject item = current.optJSONObject(i);
                        // Each remove takes out one matching string, so every sent copy cancels
                        // exactly one stored copy; for example, sent [A] and current [A, A, B]
                        // leaves [A, B].
                        if (item != null && !sent.remove(String.valueOf(item))) {
                            APMSUtil.arrayToPrefs(context, "click_list", item);
                        }
                    }
                }
            }
        });
    }
}
