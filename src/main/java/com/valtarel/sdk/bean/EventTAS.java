/*
 * Row model and schema for the TBL_EVENT table, which keeps each event's key and data as text. id
 * stays "-1" for objects made with the empty constructor. The cursor constructor reads whichever
 * row the caller has positioned.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class EventTAS {

	public static final String TABLE_NAME = "TBL_EVENT";

	public static final String _ID = "_id"; 	//			 KEY auto increase
	public static final String KEY = "KEY"; 	//String		이벤트 값
	public static final String VALUE = "VALUE"; //String 		이벤트 데이터
	
	public static final String CREATE_EVENT = "CREATE TABLE " + TABLE_NAME + "( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY + " TEXT, "
			+ VALUE + " TEXT );";

	public String id = "-1";
	public String key = "";
	public String value = "";

	public EventTAS() {}
	
	public EventTAS(Cursor cursor) {		
		id = cursor.getString(cursor.getColumnIndexOrThrow(EventTAS._ID));	
		key = cursor.getString(cursor.getColumnIndexOrThrow(EventTAS.KEY));	
		value = cursor.getString(cursor.getColumnIndexOrThrow(EventTAS.VALUE));
	}
}
