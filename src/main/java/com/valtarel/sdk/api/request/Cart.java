/*
 * Sends the stored cart rows, plus an optional new item, to the "cart.m" API, and deletes the sent
 * rows when the result code is "000". buildParam reads the rows and records their ids in cartIds
 * while it builds the JSON body. The response callback set up in request then passes those same
 * ids to clearSentCarts. The ids therefore always come from the latest buildParam call on this
 * object.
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

public class Cart extends BaseRequest {
    public Cart(Context context) {
        super(context);
    }

    /**
     * Ids of the rows put into the last request body. It is null until buildParam runs, then sized
     * to the row count, so it is an empty array when there are no rows.
     */
    String[] cartIds = null;

    private JSONObject buildParam(String pCode, String pQuantity) {
        JSONArray params = new JSONArray();
        JSONObject rootParams = new JSONObject();
        JSONObject paramObj = new JSONObject();
        try {
            // The row limit comes from the "sender_count" key parsed with Integer.valueOf. A
            // non-numeric value throws NumberFormatException, which the JSONException catch below
            // does not take; the catch in request takes it instead.
            Cursor cursor = apmsDb.selectAllCart(Integer.valueOf(DataKeyUtil.getDBKey(context, "sender_count")));
            cursor.moveToFirst();
            int cnt = cursor.getCount();
            cartIds = new String[cnt];
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    com.valtarel.sdk.bean.Cart cart = new com.valtarel.sdk.bean.Cart(cursor);
                    cartIds[i] = cart.id;

                    paramObj.put("cTime", cart.time);
                    paramObj.put("itemCode", cart.code);
                    paramObj.put("itemQuantity", cart.quantity);

                    params.put(paramObj);
                    // A new object is needed for each row, because the array keeps a reference to
                    // the one just added.
                    paramObj = new JSONObject();
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // The caller's item is added last, stamped with the current time, only when both code
            // and quantity are non-empty; otherwise only the stored rows are sent.
            if (!StringUtil.isEmpty(pCode) && !StringUtil.isEmpty(pQuantity)) {
                paramObj.put("cTime", DateUtil.getNowDate());
                paramObj.put("itemCode", pCode);
                paramObj.put("itemQuantity", pQuantity);

                params.put(paramObj);
            }

            rootParams.put("sessionId", DataKeyUtil.getDBKey(context, "session_id"));
            rootParams.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootParams;
    }

    /**
     * The caller's callback gets every response, after the sent rows are cleared on code "000".
     * Exceptions from building or sending are printed, and the callback is then not called.
     */
    public void request(String pCode, String pQuantity, final APIManager.APICallback callback) {
        try {
            apiManager.call("cart.m", buildParam(pCode, pQuantity), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject object) {
                    if ("000".equals(resultCode)) {
                        clearSentCarts(object);
                    }
                    if (callback != null) callback.response(resultCode, object);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each row whose id the last buildParam recorded. The response object is not read, and
     * the result is always true.
     */
    private boolean clearSentCarts(JSONObject object) {
        if (!StringUtil.isEmptyArr(this.cartIds)) {
            for (int i = 0; i < cartIds.length; i++) {
                apmsDb.deleteCart(cartIds[i]);
            }
        }
        return true;
    }
}
