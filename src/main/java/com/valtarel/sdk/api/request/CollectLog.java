/*
 * Gathers the stored API logs and private logs for each day from a start date up to today and
 * sends them to "collectLog.m". On code "000" it deletes those days' logs and moves the stored
 * "yesterday" key to today. getParam makes two passes over the same dates: first the "A" rows into
 * "apiLogs", then the "P" rows into "privateLogs". Private logs are folded per hour into the last
 * ten characters of that hour's joined entries. Each hour also gets the entry value with the
 * longest gap before the next entry, picked with putMaxDuration and findMaxKey. request sends only
 * when getParam read at least one row.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectLog extends BaseRequest {

    public CollectLog(Context context) {
        super(context);
    }

    public JSONObject getParam(String yesterday) {
        try {
            // Maps a private-log value to the longest time seen between it and the next entry. It
            // is cleared at each hour change and at the end of each day.
            HashMap<String, Long> maxCall = new HashMap<>();

            JSONObject root = new JSONObject();

            final String currentDate = DateUtil.getNowDateMo();
            String logDate = yesterday;
            // The inner loop runs listSize times and moves logDate one day forward each time with
            // getTomorrowDate, so listSize is the number of days sent starting at yesterday. A
            // value of zero or less reads no rows, and getParam then returns null.
            long listSize = DateUtil.diffOfDate(yesterday, currentDate);
            // Set to true by any row the cursors return, even when its collection flag is off. If
            // it stays false, getParam returns null and request sends nothing.
            Boolean flag = false;

            String logsKey = "";
            // Pass 0 reads "A" rows and pass 1 reads "P" rows. logDate is reset at the start of
            // each pass so both passes cover the same days.
            for (int loop = 0; loop < 2; loop++) {
                logDate = yesterday;

                JSONObject list = new JSONObject();
                JSONObject fillList = new JSONObject();
                JSONArray fillArray = new JSONArray();

                StringBuilder rmsLogs = new StringBuilder(1024);
                StringBuilder hourClasses = new StringBuilder(1024);

                // Per-day state for private logs: oldTime is the previous entry's time, hhBefore
                // is its hour, and oldClass is its value ("-1" before the day's first entry).
                String oldTime = "000000";
                String hhBefore = "00";
                String oldClass = "-1";
                Cursor cursor = null;
                int count = 0;
                for (int i = 0; i < listSize; i++) {

                    if (loop == 0) {
                        cursor = apmsDb.selectLog("A", logDate);
                        logsKey = "apiLogs";
                    } else if (loop == 1) {
                        cursor = apmsDb.selectLog("P", logDate);
                        logsKey = "privateLogs";
                    }

                    while (cursor.moveToNext()) {
                        flag = true;
                        Logs logBean = new Logs(cursor);
                        // A row is added only when its collection flag key is "Y". For "A" rows
                        // each one becomes its own object in the day's array.
                        if ("A".equals(logBean.logFlag) && "Y".equals(DataKeyUtil.getDBKey(context, "api_log_flag"))) {
                            fillList.put("time", logBean.time);
                            fillList.put("api", logBean.api);
                            fillList.put("param", logBean.param);
                            fillList.put("result", logBean.result);
                            fillArray.put(fillList);
                            fillList = new JSONObject();
                        } else if ("P".equals(logBean.logFlag) && "Y".equals(DataKeyUtil.getDBKey(context, "private_log_flag"))) {
                            String time = logBean.time;
                            // The first two characters of time are taken as the hour and compared
                            // with the previous entry's hour.
                            String hhCurrent = time.substring(0, 2);

                            long duration = DateUtil.diffOfTime(oldTime, time, logDate);
                            // Same hour: the entry's value is appended, and the gap since the
                            // previous entry is credited to the previous value. This is skipped
                            // only for the day's first entry.
                            if (hhCurrent.equals(hhBefore)) {
                                rmsLogs.append(logBean.privateLog);
                                if (!oldClass.equals("-1")) {
                                    putMaxDuration(maxCall, duration, oldClass);
                                }
                            } else {
                                // Hour changed: the previous hour is closed with the last ten
                                // characters of its joined values (for example "0123456789AB"
                                // becomes "23456789AB"). Its longest-gap value is appended to
                                // hourClasses with a "|", and the buffer restarts with this entry.
                                // If the day's first entry is not in hour "00", an empty "00"
                                // entry is written and the gap is credited under "-1".
                                String logStr = rmsLogs.toString();

                                if (logStr.length() >= 10)
                                    logStr = logStr.substring(logStr.length() - 10, logStr.length());

                                putMaxDuration(maxCall, duration, oldClass);

                                fillList.put(hhBefore, logStr);

                                rmsLogs.delete(0, rmsLogs.length());
                                rmsLogs.append(logBean.privateLog);

                                hourClasses.append(findMaxKey(maxCall) + "|");
                                maxCall.clear();
                            }

                            // True on the last private row of the cursor, when count equals
                            // getCount() - 1. The current hour is flushed the same way, and "S"
                            // gets the hour classes joined by "|" with the trailing "|" cut off.
                            if (!(cursor.getCount() - 1 != count)) {
                                String logStr = rmsLogs.toString();

                                if (logStr.length() >= 10)
                                    logStr = logStr.substring(logStr.length() - 10, logStr.length());
                                hourClasses.append(findMaxKey(maxCall) + "|");
                                fillList.put(hhBefore, logStr);
                                fillList.put("S", hourClasses.toString().substring(0, hourClasses.length() - 1));
                            }

                            // The current entry becomes the previous one for the next row's gap
                            // and hour test.
                            oldClass = logBean.privateLog;
                            hhBefore = hhCurrent;
                            oldTime = time;
                            count++;
                        }
                    }

                    cursor.close();

                    // After each day, the pass stores that day's result under its date and moves
                    // to the next day. The private pass also resets every per-day field, so hours
                    // and gaps do not carry over between days.
                    if (loop == 0) {
                        list.put(logDate, fillArray);
                        fillArray = new JSONArray();
                        logDate = DateUtil.getTomorrowDate(logDate);
                    } else if (loop == 1) {
                        list.put(logDate, fillList);
                        fillList = new JSONObject();
                        rmsLogs.setLength(0);
                        hourClasses.setLength(0);
                        oldTime = "000000";
                        hhBefore = "00";
                        oldClass = "-1";
                        count = 0;
                        maxCall.clear();
                        logDate = DateUtil.getTomorrowDate(logDate);
                    }
                }

                // Each pass stores its per-date map under its own key, giving {"apiLogs": {date:
                // [...]}, "privateLogs": {date: {hour: text, ..., "S": classes}}}.
                root.put(logsKey, list);
            }

            if (!flag) {
                return null;
            }

            return root;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When getParam returns null, nothing is sent and the callback is not called.
     */
    public void request(String yesterday, final APIManager.APICallback callback) {
        try {
            JSONObject param = getParam(yesterday);
            if (param == null) return;
            apiManager.call("collectLog.m", param, new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject object) {

                    if ("000".equals(resultCode)) {
                        clearOldLogs(object);
                    }

                    if (callback != null) callback.response(resultCode, object);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes logs day by day, starting from the stored "yesterday" key rather than the date given
     * to request, up to today. It then sets "yesterday" to today and "oneday_log" to "Y";
     * DeviceCert reads both keys to decide when to collect again. Any exception returns false and
     * can leave those keys unchanged.
     */
    private boolean clearOldLogs(JSONObject object) {
        try {

            String yesterday = DataKeyUtil.getDBKey(context, "yesterday");
            long listSize = DateUtil.diffOfDate(yesterday, DateUtil.getNowDateMo());
            for (int i = 0; i < listSize; i++) {
                apmsDb.deleteLog(yesterday);
                yesterday = DateUtil.getTomorrowDate(yesterday);
            }
            DataKeyUtil.setDBKey(context, "yesterday", DateUtil.getNowDateMo());
            DataKeyUtil.setDBKey(context, "oneday_log", "Y");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the key with the largest duration. Because the test is <=, a tie goes to the key
     * seen later in map order. A key with zero is picked over nothing, while an empty map or
     * all-negative values give "".
     */
    private String findMaxKey(HashMap<String, Long> map) {
        String maxKey = "";
        long maxDuration = 0;
        for (String key : map.keySet()) {
            long duration = map.get(key);
            if (maxDuration <= duration) {
                maxKey = key;
                maxDuration = duration;
            }
        }
        return maxKey;
    }

    /**
     * Keeps the larger of the stored and new durations. For example, stored 30 and new 12 keeps
     * 30, while new 45 replaces it.
     */
    private void putMaxDuration(HashMap<String, Long> map, long newDuration, String key) {
        if (map.containsKey(key)) {
            long presentDuration = Long.valueOf(map.get(key));
            if (newDuration < presentDuration)
                newDuration = presentDuration;
        }
        map.put(key, newDuration);
    }
}
