// Stand-in for the valtarel push SDK's TASDB (vendor class not in the tree), written from its
// callers api/request/BaseRequest and api/request/Tracking. Its table is that of the bean EventTAS.
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtarel.sdk.bean.EventTAS;

/** Tracking events that failed to send, kept for a later resend. */
public class TASDB extends SQLiteOpenHelper {

    private static TASDB instance;

    public static synchronized TASDB getInstance(Context context) {
        if (instance == null) {
            instance = new TASDB(context.getApplicationContext());
        }
        return instance;
    }

    private TASDB(Context context) {
        super(context, "tas.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventTAS.CREATE_EVENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor selectAllRow() {
        return getReadableDatabase().query(EventTAS.TABLE_NAME, null, null, null, null, null,
                EventTAS._ID + " ASC");
    }

    public void insertEventValue(EventTAS event) {
        ContentValues v = new ContentValues();
        v.put(EventTAS.KEY, event.key);
        v.put(EventTAS.VALUE, event.value);
        getWritableDatabase().insert(EventTAS.TABLE_NAME, null, v);
    }
}
