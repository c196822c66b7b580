// Stand-in for the valtarel push SDK's StringUtil (vendor class not in the tree), written from its
// callers across com.valtarel.sdk. Not care.shp.library.util.StringUtil.
package com.valtarel.sdk.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    /** True for null or a blank string. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for a null or empty array, or when any element is empty. */
    public static boolean isEmptyArr(String[] arr) {
        if (arr == null || arr.length == 0) {
            return true;
        }
        for (String s : arr) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /** True when the text holds an HTML tag. */
    public static boolean isHtml(String s) {
        return s != null && HTML_TAG.matcher(s).find();
    }

    /** True when the text parses as a JSON object or array. */
    public static boolean isJSONValid(String s) {
        if (s == null) {
            return false;
        }
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(s);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}
