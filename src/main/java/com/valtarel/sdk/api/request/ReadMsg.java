/*
 * Reports messages as read to "readMsg.m" and mirrors the read state in the local APMSDB. Each
 * request overload builds its payload with the matching getParam variant: a message-group range, a
 * list of msgIds, one msgId, a ready "reads" array, or user message IDs. On result "000" it marks
 * the same messages read locally. The group- and msgId-based payloads add stored latitude,
 * longitude and a geocoded address when the "location_flag" key is "Y". A payload that fails to
 * build is null, and that null is still passed to apiManager.call.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LocationData;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsg extends BaseRequest{
    public ReadMsg(Context context){
        super(context);
    }

    /**
     * msgGrpCd, firstUserMsgId, lastUserMsgId 로 서버 전달용 JSONObject 생성
     * @param msgGrpCd
     * @param firstUserMsgId
     * @param lastUserMsgId
     * @return 서버 전달용 JSONObject
     * <pre>
     * {
     *  “msgGrpCd” : “00001”
     *  ,”firstUserMsgId” : “300”
     *  ,”lastUserMsgId” : “500”
     *  ,”lat” : “37.23”
     *  ,”lng” : “13.55”
     *  ,”geoAddr” : “서울시 강남구”
     * }
     * </pre>
     */
    public JSONObject getParam(String msgGrpCd, String firstUserMsgId, String lastUserMsgId){
        // LocationData is built from context, so the coordinates are the last ones stored for this
        // device, not a fresh fix.
        LocationData locationData   = new LocationData(context);
        JSONObject   jsonParams = new JSONObject();
        try {
            jsonParams.put("msgGrpCd", msgGrpCd);
            jsonParams.put("firstUserMsgId", firstUserMsgId);
            jsonParams.put("lastUserMsgId", lastUserMsgId);
            // If the flag value is null, .equals throws; the catch turns that into a null result
            // rather than a payload without location.
            if (DataKeyUtil.getDBKey(context, "location_flag").equals("Y")) {
                jsonParams.put("lat", locationData.latitude);
                jsonParams.put("lng", locationData.longitude);
                // This overload unboxes the coordinates with doubleValue() before the address
                // lookup, while the other overloads pass the fields directly.
                jsonParams.put("geoAddr",
                                APMSUtil.getLocationFromGCS(context,
                                locationData.latitude.doubleValue(),
                                locationData.longitude.doubleValue()));
            }
        }catch (Exception exception){
            // Any exception, not only a JSONException, makes the method return null.
            exception.printStackTrace();
            jsonParams = null;
        }
        return jsonParams;
    }

    /**
     * msgId 목록 기준으로 서버 전달용 JSONObject 생성
     * @param list
     * @return 서버 전달용 JSONObject
     * <pre>
     * {
     *  …
     *  “reads” : [
     *      {
     *  	“msgId” : “1122”,
     *  	“readDate” : “20140501122342”
     *      }
     *  ]
     * }
     * </pre>
     */
    public JSONObject getParam(List<String> list){
        JSONArray jsonArray = new JSONArray();
        // Each ID becomes one read entry from getReadParam, in list order; an empty list gives an
        // empty "reads" array.
        for(int i = 0; i < list.size(); i++) {
            jsonArray.put(APMSUtil.getReadParam(list.get(i)));
        }

        LocationData locationData = new LocationData(context);
        JSONObject jsonParams;

        try{
            jsonParams = new JSONObject();
            jsonParams.put("reads", jsonArray);
            if(DataKeyUtil.getDBKey(context, "location_flag").equals("Y")){
                // The address lookup runs before the coordinates are added, so an exception here
                // leaves the whole payload null.
                JSONArray jsonGeoAddr = APMSUtil.getLocationFromGCS(context, locationData.latitude, locationData.longitude);
                jsonParams.put("lat", locationData.latitude);
                jsonParams.put("lng", locationData.longitude);
                jsonParams.put("geoAddr", jsonGeoAddr);
            }
        }catch(Exception e){
            e.printStackTrace();
            jsonParams = null;
        }
        return jsonParams;
    }

    /**
     * msgId 기준으로 서버 전달용 JSONObject 생성
     * @param msgId 읽음 처리할 msgId
     * @return 서버 전달용 JSONObject
     * <pre>
     * {
     *  …
     *  “reads” : [
     *      {
     *  	“msgId” : “1122”,
     *  	“readDate” : “20140501122342”
     *      }
     *  ]
     * }
     * </pre>
     */
    public JSONObject getParam(String msgId){
        JSONObject jsonParams;

        // 기준 msgId + readTime(현재) 전달
        JSONArray jsonArray = new JSONArray();
        // The array always holds exactly one read entry, for msgId with the current read time.
        jsonArray.put(APMSUtil.getReadParam(msgId));

        LocationData locationData = new LocationData(context);

        try{
            jsonParams = new JSONObject();
            jsonParams.put("reads", jsonArray);
            if(DataKeyUtil.getDBKey(context, "location_flag").equals("Y")){
                JSONArray jsonGeoAddr = APMSUtil.getLocationFromGCS(context, locationData.latitude, locationData.longitude);
                jsonParams.put("lat", locationData.latitude);
                jsonParams.put("lng", locationData.longitude);
                jsonParams.put("geoAddr", jsonGeoAddr);
            }
        }catch(Exception e){
            e.printStackTrace();
            jsonParams = null;
        }
        return jsonParams;
    }

    /**
     * jsonArr 를 사용해서 서버 전달용 JSONObject 생성
     * @param jsonArr 읽음 처리할 항목 정보가 담긴 JSONArray. msgId 필요
     * @return 서버 전달용 JSONObject
     * <pre>
     * ex) {
     *  …
     *  “reads” : [
     *      {
     *  	“msgId” : “1122”,
     *  	“readDate” : “20140501122342”
     *      }
     *  ]
     * }
     * </pre>
     */
    public JSONObject getParam(JSONArray jsonArr){
        // jsonArr is sent as given. Its entries need a "msgId" because request reads that field
        // back to update the database after success.
        LocationData locationData = new LocationData(context);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("reads", jsonArr);

            if(DataKeyUtil.getDBKey(context, "location_flag").equals("Y")){
                JSONArray jsonGeoAddr = APMSUtil.getLocationFromGCS(context, locationData.latitude, locationData.longitude);
                jsonObject.put("lat", locationData.latitude);
                jsonObject.put("lng", locationData.longitude);
                jsonObject.put("geoAddr", jsonGeoAddr);
            }
        }catch(Exception e){
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * userMsgId 기준으로 서버 전달용 JSONObject 생성
     * @param userMsgIds 읽음 처리할 userMsgIds
     * @return 서버 전달용 JSONObject
     * <pre>
     * {
     *  “userMsgIds” : [ 2,3,4,5, ... ]
     * }
     * </pre>
     */
    public JSONObject getParamUserId(JSONArray userMsgIds){
        // This payload carries only the user message IDs and never adds location fields.
        JSONObject params = null;
        try{
            params = new JSONObject();
            params.put("userMsgIds", userMsgIds);
        }catch(Exception e){
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * 메시지 정보를 전달한다.
     *
     * @param msgGrpCd 메시지그룹코드
     * @param firstUserMsgId
     * @param lastUserMsgId
     */
    public void request(final String msgGrpCd,
                        final String firstUserMsgId,
                        final String lastUserMsgId,
                        final APIManager.APICallback callback){
        try {
            // In this overload handleReadResponse runs for every result code, while the database
            // update needs "000".
            apiManager.call("readMsg.m", getParam(msgGrpCd, firstUserMsgId, lastUserMsgId), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if("000".equals(resultCode)){
                        APMSDB apmsDB = APMSDB.getInstance(context);
                        // The local update covers the same group and first-to-last range that was
                        // reported to the server.
                        apmsDB.updateReadMsg(msgGrpCd, firstUserMsgId, lastUserMsgId);
                    }
                    handleReadResponse(jsonData);
                    if(callback!=null){
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msgId 가 담긴 JSONArray 로 읽음 정보를 전달한다.
     * <pre>
     * {
     *  “reads” : [
     *  		{
     *  			“msgId” : “1122”,
     *  			“readDate” : “20140501122342”
     *  		}
     *  	]
     *  ,”lat” : “37.23”
     *  ,”lng” : “13.55”
     *  ,”geoAddr” : “서울시 강남구”
     * }
     * </pre>
     */
    public void request(final JSONArray reads, final APIManager.APICallback callback){
        try {
            JSONObject param = getParam(reads);
            apiManager.call("readMsg.m", param, new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if ("000".equals(resultCode)) {
                        APMSDB apmsDB = APMSDB.getInstance(context);
                        // Each entry is updated separately, so an entry without "msgId" is skipped
                        // and the rest are still marked. For example, if the second of three
                        // entries lacks it, the first and third are still marked read.
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                apmsDB.updateReadMsgWhereMsgId(reads.getJSONObject(i).getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        handleReadResponse(jsonData);
                    }
                    if(callback!=null){
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * request 정보로 서버 전문 송신
     * @param msgId
     */
    public void request(final String msgId, final APIManager.APICallback callback){
        try {
            JSONObject param = getParam(msgId);
            apiManager.call("readMsg.m", param, new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if ("000".equals(resultCode)) {
                        APMSDB apmsDB = APMSDB.getInstance(context);
                        // Marks only the single message that was reported.
                        apmsDB.updateReadMsgWhereMsgId(msgId);
                        handleReadResponse(jsonData);
                    }
                    if(callback!=null){
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * request 정보로 서버 전문 송신
     * @param messageId
     */
    public void request(final List<String> messageId, final APIManager.APICallback callback){
        try {
            JSONObject param = getParam(messageId);
            apiManager.call("readMsg.m", param, new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if ("000".equals(resultCode)) {
                        APMSDB apmsDB = APMSDB.getInstance(context);
                        // An ID that fails to update is skipped, and the rest of the list is still
                        // processed.
                        for (int i = 0; i < messageId.size(); i++) {
                            try {
                                apmsDB.updateReadMsgWhereMsgId(messageId.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        handleReadResponse(jsonData);
                    }
                    if(callback!=null){
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUserId(final JSONArray userMsgIds, final APIManager.APICallback callback){
        try {
            JSONObject params = getParamUserId(userMsgIds);
            apiManager.call("readMsg.m", params, new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if("000".equals(resultCode)){
                        APMSDB apmsDB = APMSDB.getInstance(context);
                        // getString returns numeric entries as text, so an array of [2,3] updates
                        // user message IDs "2" and "3".
                        for(int i=0;i<userMsgIds.length();i++) {
                            try {
                                apmsDB.updateReadMsgWhereUserMsgId(userMsgIds.getString(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        handleReadResponse(jsonData);
                    }
                    if(callback!=null){
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always returns true and reads nothing from jsonData.
     */
    private boolean handleReadResponse(JSONObject jsonData){
        return true;
    }
}
