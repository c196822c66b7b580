// Stand-in for the valtarel push SDK's bean Cart (vendor class not in the tree), written from its
// callers api/request/Cart and db/APMSDB.
package com.valtarel.sdk.bean;

import android.database.Cursor;

/** A cart event waiting to be sent: time, item code and quantity. Row of TBL_CART. */
public class Cart {
    public static final String TABLE_NAME = "TBL_CART";
    public static final String _ID = "_id";
    public static final String _TIME = "_TIME";
    public static final String CODE = "CODE";
    public static final String QUANTITY = "QUANTITY";

    public static final String CREATE_CART = "CREATE TABLE " + TABLE_NAME + "( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _TIME + " TEXT, "
            + CODE + " TEXT, "
            + QUANTITY + " TEXT );";

    public String id = "-1";
    public String time = "";
    public String code = "";
    public String quantity = "";

    public Cart(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        time = cursor.getString(cursor.getColumnIndexOrThrow(_TIME));
        code = cursor.getString(cursor.getColumnIndexOrThrow(CODE));
        quantity = cursor.getString(cursor.getColumnIndexOrThrow(QUANTITY));
    }
}
