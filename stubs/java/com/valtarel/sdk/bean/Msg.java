// Stand-in for the valtarel push SDK's bean Msg (vendor class not in the tree), written from its
// callers push/PushReceiver, api/request/ReadMsg and db/APMSDB. Laid out like the in-tree beans
// Logs and EventTAS.
package com.valtarel.sdk.bean;

import android.database.Cursor;

/** A received push message and its read state. Row of TBL_MSG. */
public class Msg {
    public static final String TABLE_NAME = "TBL_MSG";
    public static final String _ID = "_id";
    public static final String MSG_ID = "MSG_ID";
    public static final String USER_MSG_ID = "USER_MSG_ID";
    public static final String MSG_GRP_CD = "MSG_GRP_CD";
    public static final String READ_YN = "READ_YN";
    public static final String DEL_YN = "DEL_YN";
    public static final String EXPIRE_DATE = "EXPIRE_DATE";

    public static final String CREATE_MSG = "CREATE TABLE " + TABLE_NAME + "( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MSG_ID + " TEXT, "
            + USER_MSG_ID + " TEXT, "
            + MSG_GRP_CD + " TEXT, "
            + READ_YN + " TEXT, "
            + DEL_YN + " TEXT, "
            + EXPIRE_DATE + " TEXT );";

    public String msgId = "";
    public String msgGrpCd = "";
    public String readYn = "N";
    public String delYn = "N";
    public String expireDate = "";

    public Msg() {
    }

    public Msg(Cursor cursor) {
        msgId = cursor.getString(cursor.getColumnIndexOrThrow(MSG_ID));
        msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow(MSG_GRP_CD));
        readYn = cursor.getString(cursor.getColumnIndexOrThrow(READ_YN));
        delYn = cursor.getString(cursor.getColumnIndexOrThrow(DEL_YN));
        expireDate = cursor.getString(cursor.getColumnIndexOrThrow(EXPIRE_DATE));
    }
}
