/*
 * Row model and schema for the TBL_LOGS table, which holds two kinds of log entry told apart by
 * LOG_TYPE_FLAG. Type "A" rows carry an API name with its parameters and result, and type "P" rows
 * carry a free-text private log. Both kinds record date and time as separate text columns.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Logs {

    public static final String TABLE_NAME = "TBL_LOGS";

    public static final String _ID = "_ID";                // key auto increment
    public static final String _DATE = "_DATE";
    public static final String _TIME = "_TIME";
    public static final String LOG_TYPE_FLAG = "LOG_TYPE_FLAG";
    public static final String API = "API";
    public static final String PARAM = "PARAM";
    public static final String RESULT = "RESULT";
    public static final String PRIVATELOG = "PRIVATELOG";

    public static final String CREAT_LOGS = "CREATE TABLE " + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _DATE + " TEXT, "
            + _TIME + " TEXT, "
            + LOG_TYPE_FLAG + " TEXT, "
            + API + " TEXT, "
            + PARAM + " TEXT, "
            + RESULT + " TEXT, "
            + PRIVATELOG + " TEXT );";

    public static final String START = "0";
    public static final String SUCCSESS = "1";
    public static final String FAIL = "2";
    public static final String STOP = "3";

    public static final String TYPE_A = "A";
    public static final String TYPE_P = "P";

    public String id        = "-1";
    public String date      = "";
    public String time      = "";
    public String logFlag   = "";

    public String api       = "";
    public String param     = "";
    public String result    = "";

    public String privateLog    = "";

    public Logs() {
    }

    /**
     * Reads the row the cursor is positioned on, and only the columns for the matching type. For
     * "A", privateLog stays empty; for "P", api, param and result stay empty; for any other flag,
     * only id and logFlag are set. getColumnIndexOrThrow throws IllegalArgumentException if a
     * needed column is absent.
     */
    public Logs(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        logFlag = cursor.getString(cursor.getColumnIndexOrThrow(LOG_TYPE_FLAG));

        // logFlag A ( API )
        if ( TYPE_A.equals(logFlag) ) {
            date = cursor.getString(cursor.getColumnIndexOrThrow(_DATE));
            time = cursor.getString(cursor.getColumnIndexOrThrow(_TIME));
            api = cursor.getString(cursor.getColumnIndexOrThrow(API));
            param = cursor.getString(cursor.getColumnIndexOrThrow(PARAM));
            result = cursor.getString(cursor.getColumnIndexOrThrow(RESULT));
        }

        // logFlag P ( PRIVATE )
        else if ( TYPE_P.equals(logFlag) ) {
            date = cursor.getString(cursor.getColumnIndexOrThrow(_DATE));
            time = cursor.getString(cursor.getColumnIndexOrThrow(_TIME));
            privateLog = cursor.getString(cursor.getColumnIndexOrThrow(PRIVATELOG));
        }
    }
}
