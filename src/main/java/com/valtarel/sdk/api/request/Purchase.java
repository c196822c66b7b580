/*
 * Sends purchase records to "purchase.m". buildPurchaseParams reads stored purchases from the
 * local database, passing the number in "sender_count", and records their row IDs in purchaseIds.
 * It appends the current purchase when all three arguments are non-empty. When the server answers
 * "000", handlePurchaseResponse deletes exactly the recorded rows, so stored rows are removed only
 * after a successful send. purchaseIds is shared between building and the reply, so a second
 * request on the same object before the first reply replaces the IDs the first reply will delete.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends BaseRequest {
    /**
     * IDs of database rows put into the last built payload; the purchase passed as arguments is
     * never among them.
     */
    String[] purchaseIds = null;

    public Purchase(Context context) {
        super(context);
    }

    /**
     * 구매정보를 수집하기 위한 파라미터 세팅
     * @return JSONObject 서버로 전달하기 위한 파라미터<br>
     *<pre>
     * { sessionId : 세션ID
     *  ,"params" : { "pTime":구매시간,
     *                "itemCode":상품코드,
     *                "itemQuantity":구매수량,
     *                "units":구매금액
     *                }:구매정보배열
     * }
     *</pre>
     */
    private JSONObject buildPurchaseParams(String itemCode, String quantity, String units){
        JSONArray purchaseArray=new JSONArray();
        JSONObject params=new JSONObject();
        JSONObject purchaseObj=new JSONObject();

        try {
            // A non-numeric "sender_count" makes Integer.valueOf throw a NumberFormatException,
            // which is not caught here; it reaches request's catch, and no call is made.
            Cursor cursor = apmsDb.selectAllPurchase(Integer.valueOf(DataKeyUtil.getDBKey(context, "sender_count")));
            // The cursor must start on the first row because each loop pass reads the current row
            // and then advances.
            cursor.moveToFirst();
            int cursorSize = cursor.getCount();
            purchaseIds = new String[cursorSize];

            if(cursorSize > 0) {

                for(int i = 0 ; i < cursorSize ; i++){
                    // The fully qualified name is needed because the bean has the same simple name
                    // as this class.
                    com.valtarel.sdk.bean.Purchase purchase = new com.valtarel.sdk.bean.Purchase(cursor);
                    purchaseObj = new JSONObject();
                    purchaseIds[i] = purchase.id;
                    purchaseObj.put("pTime", purchase.time);
                    purchaseObj.put("itemCode", purchase.code);
                    purchaseObj.put("itemQuantity", purchase.quantity);
                    purchaseObj.put("units", purchase.units);
                    purchaseArray.put(purchaseObj);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // All three fields must be non-empty. For example, itemCode "A1", quantity "" and
            // units "100" sends only the stored rows.
            if(!StringUtil.isEmpty(itemCode) && !StringUtil.isEmpty(quantity) && !StringUtil.isEmpty(units)) {
                purchaseObj = new JSONObject();
                purchaseObj.put("pTime", DateUtil.getNowDate());
                purchaseObj.put("itemCode", itemCode);
                purchaseObj.put("itemQuantity", quantity);
                purchaseObj.put("units", units);
                purchaseArray.put(purchaseObj);
            }

            params.put("sessionId", DataKeyUtil.getDBKey(context, "session_id"));
            params.put("params", purchaseArray);

        } catch (JSONException e) {
            // On a JSONException the partly built params object is still returned and sent.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 구매정보 수집을 수행함.
     *
     * @param itemCode
     * @param quantity
     * @param units
     */
    public void request(String itemCode, String quantity, String units, final APIManager.APICallback callback){
        try {
            apiManager.call("purchase.m", buildPurchaseParams(itemCode, quantity, units), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if ("000".equals(resultCode)) {
                        handlePurchaseResponse(jsonData);
                    }
                    if (callback != null) {
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each row that was included in the sent payload; an empty or null ID array deletes
     * nothing.
     */
    private boolean handlePurchaseResponse(JSONObject jsonData){
        if (!StringUtil.isEmptyArr(purchaseIds)) {

            for (int i = 0; i < purchaseIds.length; i++) {
                apmsDb.deletePurchase(purchaseIds[i]);
            }
        }
        return true;
    }
}
