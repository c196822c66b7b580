// Stand-in for the valtarel push SDK's bean Visit (vendor class not in the tree), written from its
// callers api/request/Visit and db/APMSDB.
package com.valtarel.sdk.bean;

import android.database.Cursor;

/** A page visit waiting to be sent: time (yyyyMMddHHmmss) and page code. Row of TBL_VISIT. */
public class Visit {
    public static final String TABLE_NAME = "TBL_VISIT";
    public static final String _ID = "_id";
    public static final String _TIME = "_TIME";
    public static final String CODE = "CODE";

    public static final String CREATE_VISIT = "CREATE TABLE " + TABLE_NAME + "( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _TIME + " TEXT, "
            + CODE + " TEXT );";

    public String id = "-1";
    public String time = "";
    public String code = "";

    public Visit(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        time = cursor.getString(cursor.getColumnIndexOrThrow(_TIME));
        code = cursor.getString(cursor.getColumnIndexOrThrow(CODE));
    }
}
