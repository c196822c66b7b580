/*
 * Carries a string-keyed map as one Serializable object; the constructor stores the caller's map
 * itself, not a copy.
 */
package com.valtarel.sdk.common.util;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("serial")
class SerializableClass implements Serializable {
	private static final long serialVersionUID = 1L;
	public HashMap<String, Object> mResData = new HashMap<String, Object>();
	
	public SerializableClass(HashMap<String, Object> resData) {
		mResData = resData;
	}
}
