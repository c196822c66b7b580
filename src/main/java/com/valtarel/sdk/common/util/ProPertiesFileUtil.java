/*
 * Reads string settings from the asset apms.properties into a shared static Properties, reloading
 * the asset on every getString call. If the asset is missing, the table is empty, so every key
 * then reads as "".
 */
package com.valtarel.sdk.common.util;

import android.content.Context;

import com.valtarel.sdk.IAPMSConsts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProPertiesFileUtil implements IAPMSConsts {

	private static Properties properties;

	private static void loadProperties(Context context) {
		try {
			properties = new Properties();
			InputStream is = context.getAssets().open("apms.properties");
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getString(Context context, String sKey) {
		loadProperties(context);
		String sParam = properties.getProperty(sKey);
		if(StringUtil.isEmpty(sParam)){
			return "";
		}else{			
			return sParam;
		}
	}
}
