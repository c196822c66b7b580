/*
 * Handles an incoming push broadcast in two steps. First it reports the message as read through a
 * ReadMsg request built from the message id. Then it reads the "l" value from the push data JSON
 * and relaunches IntroActivity with extras chosen from it. The link has the form type or type|url;
 * startIntroFromLink splits it, maps the numeric type to a notificationMode and an optional
 * receiveUrl, and starts the activity in a fresh task.
 */
package care.shp.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import care.shp.common.utils.DeLog;
import care.shp.library.util.MathUtil;
import care.shp.services.auth.activity.IntroActivity;

import com.valtarel.sdk.api.request.ReadMsg;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHPPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PushMsg msg = new PushMsg(intent.getExtras());
        JSONArray jsonArr = new JSONArray();
        // The read request carries a one-element array holding the read parameters for this
        // message id, and is sent with null as its second argument.
        JSONObject param = APMSUtil.getReadParam(msg.msgId);
        jsonArr.put(param);
        ReadMsg readMsgReq = new ReadMsg(context);
        readMsgReq.request(jsonArr, null);

        String link = "";
        try {
            JSONObject json = new JSONObject(msg.data);
            DeLog.INSTANCE.d("APMS", "pushFlag link : " + json);

            // A missing or empty "l" leaves link empty, yet it still reaches startIntroFromLink,
            // so the intro screen opens anyway.
            if (!TextUtils.isEmpty(json.optString("l"))) {
                link = json.optString("l");
            }

            //start intro activity
            startIntroFromLink(context, link);
        } catch (Exception e) {
            // If msg.data is not valid JSON the exception lands here and no activity is started,
            // though the read report has already been sent.
            e.printStackTrace();
        }
    }


    private void startIntroFromLink(Context context, String link) {

        // Example: "10|/web/x" splits into type 10 and url /web/x, while "3" has no separator, so
        // the whole link is parsed as the type and url stays empty.
        String[] data = link.split("\\|");
        String url = "";
        int pushType = 0;
        try {

            if (data.length > 1) {
                pushType = MathUtil.INSTANCE.parseInt(data[0], 0);
                url = data[1];
            } else {
                pushType = MathUtil.INSTANCE.parseInt(link, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent introIntent = new Intent(context, IntroActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one; CLEAR_TASK
        // drops the app's existing task so the intro screen starts alone.
        introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        introIntent.putExtra("commonNotiKey", true);

        // the push type decides which screen the intro activity opens
        switch (pushType) {

            // Any type without a case here, including the initial 0, starts the intro activity
            // with only commonNotiKey set.
            case 2:
                introIntent.putExtra("notificationMode", 112);
                break;
            case 3:
                introIntent.putExtra("notificationMode", 113);
                break;
            case 4:
            case 5:
            case 6:
                introIntent.putExtra("notificationMode", 118);
                introIntent.putExtra("receiveUrl", "/web/healthcare/healthcarebodyInfo.view");
                break;

            case 8:
                introIntent.putExtra("notificationMode", 116);
                break;
            // Types 10 to 15 pass the url taken from the link instead of a fixed path, and that
            // url is empty when the link had no separator.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                introIntent.putExtra("notificationMode", 118);
                introIntent.putExtra("receiveUrl", url);
        }
        context.startActivity(introIntent);
    }
}
