// Stand-in for the valtarel push SDK's bean Purchase (vendor class not in the tree), written from
// its callers api/request/Purchase and db/APMSDB. Purchase analytics, not billing.
package com.valtarel.sdk.bean;

import android.database.Cursor;

/** A purchase event waiting to be sent: time, item code, quantity, amount. Row of TBL_PURCHASE. */
public class Purchase {
    public static final String TABLE_NAME = "TBL_PURCHASE";
    public static final String _ID = "_id";
    public static final String _TIME = "_TIME";
    public static final String CODE = "CODE";
    public static final String QUANTITY = "QUANTITY";
    public static final String UNITS = "UNITS";

    public static final String CREATE_PURCHASE = "CREATE TABLE " + TABLE_NAME + "( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _TIME + " TEXT, "
            + CODE + " TEXT, "
            + QUANTITY + " TEXT, "
            + UNITS + " TEXT );";

    public String id = "-1";
    public String time = "";
    public String code = "";
    public String quantity = "";
    public String units = "";

    public Purchase(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        time = cursor.getString(cursor.getColumnIndexOrThrow(_TIME));
        code = cursor.getString(cursor.getColumnIndexOrThrow(CODE));
        quantity = cursor.getString(cursor.getColumnIndexOrThrow(QUANTITY));
        units = cursor.getString(cursor.getColumnIndexOrThrow(UNITS));
    }
}
