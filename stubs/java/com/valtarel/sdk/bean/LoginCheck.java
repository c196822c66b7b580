// Stand-in for the valtarel push SDK's bean LoginCheck (vendor class not in the tree), written from
// its callers api/request/DeviceCert, api/request/LoginPms and db/APMSDB.
package com.valtarel.sdk.bean;

/** A customer login that was reported, with its time (yyyyMMddHHmmss). Row of TBL_LOGIN_CHECK. */
public class LoginCheck {
    public static final String TABLE_NAME = "TBL_LOGIN_CHECK";
    public static final String _ID = "_id";
    public static final String CUST_ID = "CUST_ID";
    public static final String _DATE = "_DATE";

    public static final String CREATE_LOGIN_CHECK = "CREATE TABLE " + TABLE_NAME + "( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CUST_ID + " TEXT, "
            + _DATE + " TEXT );";

    public String custid = "";
    public String date = "";
}
