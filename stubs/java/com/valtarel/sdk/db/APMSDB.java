// Stand-in for the valtarel push SDK's APMSDB (vendor class not in the tree), written from its
// callers across com.valtarel.sdk. The tables are those of the beans Logs, Msg, LoginCheck, Visit,
// Cart and Purchase.
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtarel.sdk.bean.Cart;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.bean.Purchase;
import com.valtarel.sdk.bean.Visit;
import com.valtarel.sdk.common.util.DateUtil;

/** The push SDK's local database: API and private logs, messages, logins, unsent analytics. */
public class APMSDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "apms.db";
    private static final int DB_VERSION = 1;
    private static final String[] TABLES = {
            Logs.TABLE_NAME, Msg.TABLE_NAME, LoginCheck.TABLE_NAME,
            Visit.TABLE_NAME, Cart.TABLE_NAME, Purchase.TABLE_NAME };

    private static APMSDB instance;

    public static synchronized APMSDB getInstance(Context context) {
        if (instance == null) {
            instance = new APMSDB(context.getApplicationContext());
        }
        return instance;
    }

    private APMSDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Logs.CREAT_LOGS);
        db.execSQL(Msg.CREATE_MSG);
        db.execSQL(LoginCheck.CREATE_LOGIN_CHECK);
        db.execSQL(Visit.CREATE_VISIT);
        db.execSQL(Cart.CREATE_CART);
        db.execSQL(Purchase.CREATE_PURCHASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Empties every table (a new customer on this device). */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    /* logs */

    public void insertLog(Logs log) {
        ContentValues v = new ContentValues();
        v.put(Logs._DATE, log.date);
        v.put(Logs._TIME, log.time);
        v.put(Logs.LOG_TYPE_FLAG, log.logFlag);
        v.put(Logs.API, log.api);
        v.put(Logs.PARAM, log.param);
        v.put(Logs.RESULT, log.result);
        v.put(Logs.PRIVATELOG, log.privateLog);
        getWritableDatabase().insert(Logs.TABLE_NAME, null, v);
    }

    /** The logs of one kind (A or P) on one yyyyMMdd day, in time order. */
    public Cursor selectLog(String logFlag, String date) {
        return getReadableDatabase().query(Logs.TABLE_NAME, null,
                Logs.LOG_TYPE_FLAG + "=? AND " + Logs._DATE + "=?", new String[] { logFlag, date },
                null, null, Logs._TIME + " ASC");
    }

    public void deleteLog(String date) {
        getWritableDatabase().delete(Logs.TABLE_NAME, Logs._DATE + "=?", new String[] { date });
    }

    /* messages */

    public void insertMsg(Msg msg) {
        ContentValues v = new ContentValues();
        v.put(Msg.MSG_ID, msg.msgId);
        v.put(Msg.MSG_GRP_CD, msg.msgGrpCd);
        v.put(Msg.READ_YN, msg.readYn);
        v.put(Msg.DEL_YN, msg.delYn);
        v.put(Msg.EXPIRE_DATE, msg.expireDate);
        getWritableDatabase().insert(Msg.TABLE_NAME, null, v);
    }

    /** The stored message with this id, or null. */
    public Msg selectMsgWhereMsgId(String msgId) {
        Cursor c = getReadableDatabase().query(Msg.TABLE_NAME, null, Msg.MSG_ID + "=?",
                new String[] { msgId }, null, null, null);
        try {
            return c.moveToFirst() ? new Msg(c) : null;
        } finally {
            c.close();
        }
    }

    /** Marks read the messages of a group whose user message ids lie in [first, last]. */
    public void updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        ContentValues v = new ContentValues();
        v.put(Msg.READ_YN, "Y");
        getWritableDatabase().update(Msg.TABLE_NAME, v,
                Msg.MSG_GRP_CD + "=? AND CAST(" + Msg.USER_MSG_ID + " AS INTEGER) BETWEEN ? AND ?",
                new String[] { msgGrpCd, firstUserMsgId, lastUserMsgId });
    }

    public void updateReadMsgWhereMsgId(String msgId) {
        ContentValues v = new ContentValues();
        v.put(Msg.READ_YN, "Y");
        getWritableDatabase().update(Msg.TABLE_NAME, v, Msg.MSG_ID + "=?", new String[] { msgId });
    }

    public void updateReadMsgWhereUserMsgId(String userMsgId) {
        ContentValues v = new ContentValues();
        v.put(Msg.READ_YN, "Y");
        getWritableDatabase().update(Msg.TABLE_NAME, v, Msg.USER_MSG_ID + "=?", new String[] { userMsgId });
    }

    /* logins */

    /** True when no login of this customer is recorded for today yet. */
    public boolean selectLoginCheck(String custId) {
        Cursor c = getReadableDatabase().query(LoginCheck.TABLE_NAME, null,
                LoginCheck.CUST_ID + "=? AND " + LoginCheck._DATE + " LIKE ?",
                new String[] { custId, DateUtil.getNowDateMo() + "%" }, null, null, null);
        try {
            return c.getCount() == 0;
        } finally {
            c.close();
        }
    }

    public void insertLoginId(LoginCheck check) {
        ContentValues v = new ContentValues();
        v.put(LoginCheck.CUST_ID, check.custid);
        v.put(LoginCheck._DATE, check.date);
        getWritableDatabase().insert(LoginCheck.TABLE_NAME, null, v);
    }

    /* unsent analytics, oldest first, at most limit rows */

    public Cursor selectAllVisit(Integer limit) {
        return getReadableDatabase().query(Visit.TABLE_NAME, null, null, null, null, null,
                Visit._ID + " ASC", String.valueOf(limit));
    }

    public Cursor selectAllCart(Integer limit) {
        return getReadableDatabase().query(Cart.TABLE_NAME, null, null, null, null, null,
                Cart._ID + " ASC", String.valueOf(limit));
    }

    public Cursor selectAllPurchase(Integer limit) {
        return getReadableDatabase().query(Purchase.TABLE_NAME, null, null, null, null, null,
                Purchase._ID + " ASC", String.valueOf(limit));
    }

    public void deleteVisit(String id) {
        getWritableDatabase().delete(Visit.TABLE_NAME, Visit._ID + "=?", new String[] { id });
    }

    public void deleteCart(String id) {
        getWritableDatabase().delete(Cart.TABLE_NAME, Cart._ID + "=?", new String[] { id });
    }

    public void deletePurchase(String id) {
        getWritableDatabase().delete(Purchase.TABLE_NAME, Purchase._ID + "=?", new String[] { id });
    }
}
