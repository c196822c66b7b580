/*
 * Holds one location record: geo id, coordinates, an in/out event type and a creation date. It can
 * be loaded from preferences or from a JSON object and written back to preferences under "geo_id",
 * "latitude", "longitude", "InOut" and "created_at".
 */
package com.valtarel.sdk.bean;

import android.content.Context;

import com.valtarel.sdk.common.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData {

	public String 	id 			= "-1";		// key
	public String 	geo_id 		= "";		
	public Double 	latitude	= 0d;		
	public Double 	longitude 	= 0d;		
	public String 	reg_date 	= "";		
	public String 	in_out 		= "";	// Event Type
	
	public LocationData() {}
	
	/**
	 * A null context keeps every default. Otherwise the stored text values are trimmed.
	 */
	public LocationData(Context context) {
		if(context == null) return;
		
		Prefs prefs = new Prefs(context);

		geo_id = (prefs.getString("geo_id")).trim();
		latitude = prefs.getDouble("latitude");
		longitude = prefs.getDouble("longitude");
		in_out = (prefs.getString("InOut")).trim();
		reg_date = (prefs.getString("created_at")).trim();

	}
	
	/**
	 * Only keys present in data replace the defaults. A value of the wrong type throws, leaving
	 * that field and every later one at its default.
	 */
	public LocationData(JSONObject data){

		try{
			if(data.has("geo_id")) geo_id = data.getString("geo_id");
			if(data.has("latitude")) latitude = data.getDouble("latitude");
			if(data.has("longitude")) longitude = data.getDouble("longitude");
			if(data.has("InOut")) in_out = data.getString("InOut");
			if(data.has("created_at")) reg_date = data.getString("created_at");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Null strings and zero coordinates are skipped, so they leave stored values in place. A
	 * coordinate of exactly 0 cannot be written this way.
	 */
	public void SetPrefData(Context context, String pGeoId, double pLatitude, double pLongitude, String pInOut, String pCreateAt, String pKey){
		
		if(context != null) {
			Prefs prefs = new Prefs(context);

			if(pGeoId != null) prefs.putString("geo_id", pGeoId.trim());
			if(pLatitude != 0) prefs.putDouble("latitude", pLatitude);
			if(pLongitude != 0) prefs.putDouble("longitude", pLongitude);

			if(pInOut != null) prefs.putString("InOut", pInOut.trim());
			if(pCreateAt != null) prefs.putString("created_at", pCreateAt.trim());

		}
		
	}
	
	/**
	 * Writes this object's own fields, skipping null and empty strings and zero coordinates. A
	 * record built from partial JSON therefore overwrites only the keys it carries.
	 */
	public void SetPrefData(Context context){

		if(context != null){
			Prefs prefs = new Prefs(context);

			if(geo_id != null && !"".equals(geo_id)) prefs.putString("geo_id", geo_id);
			if(latitude.doubleValue() != 0.0) prefs.putDouble("latitude", latitude);
			if(longitude.doubleValue() != 0.0) prefs.putDouble("longitude", longitude);

			if(in_out != null && !"".equals(in_out)) prefs.putString("InOut", in_out);
			if(reg_date != null && !"".equals(reg_date)) prefs.putString("created_at", reg_date);
		}
	}
	
}
