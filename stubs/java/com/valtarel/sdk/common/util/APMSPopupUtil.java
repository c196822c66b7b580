// Stand-in for the valtarel push SDK's APMSPopupUtil (vendor class not in the tree), written from
// its callers APMSPopup (which sets the popup's look and listeners) and push/PushPopupActivity
// (which reads them back in a new instance).
package com.valtarel.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valtarel.sdk.IAPMSConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The push popup's settings. Setters put values in mResData under the IAPMSConsts keys; colours
 * are kept as "#AARRGGBB"/"#RRGGBB" and images and layouts as resource names, looked up when read.
 * saveMapData writes mResData (listeners included, they are Serializable) to the app's files, where
 * the popup activity's getSaveMapData reads it. The activity, message id and web link of the popup
 * on screen are shared by all instances.
 */
public class APMSPopupUtil implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String FILE_NAME = "pref_popup_setting";

    public interface btnEventListener extends Serializable {
        void onClick();
    }

    public interface touchEventListener extends Serializable {
        void onTouch();
    }

    public HashMap<String, Object> mResData = new HashMap<>();

    private static Context context;
    private static Activity activity;
    private static String packageName = "";
    private static String msgId;
    private static String webLinkUrl;

    /* state */

    public void setParmSetting(Context c) {
        context = c.getApplicationContext();
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setMsgId(String id) {
        msgId = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setWebLinkUrl(String url) {
        webLinkUrl = url;
    }

    public String getWebLinkUrl() {
        return webLinkUrl;
    }

    /* storage */

    public void saveMapData() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            out.writeObject(mResData);
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getSaveMapData() {
        try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (Exception e) {
            CLog.e(e.getMessage());
            return new HashMap<>();
        }
    }

    /* helpers */

    private static String argb(int a, int r, int g, int b) {
        return String.format("#%02X%02X%02X%02X", a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
    }

    private static String rgb(int r, int g, int b) {
        return String.format("#%02X%02X%02X", r & 0xFF, g & 0xFF, b & 0xFF);
    }

    private int resId(String key, String type) {
        Object name = mResData.get(key);
        return name == null ? 0 : lookup((String) name, type);
    }

    private static int lookup(String name, String type) {
        String pkg = StringUtil.isEmpty(packageName) ? context.getPackageName() : packageName;
        return context.getResources().getIdentifier(name, type, pkg);
    }

    private String string(String key) {
        return (String) mResData.get(key);
    }

    private int number(String key, int def) {
        Object v = mResData.get(key);
        return v == null ? def : (Integer) v;
    }

    private boolean flag(String key) {
        return Boolean.TRUE.equals(mResData.get(key));
    }

    /* whole popup */

    public void setPopUpBackColor(int a, int r, int g, int b) { mResData.put("popup_background_color", argb(a, r, g, b)); }
    public String getPopUpBackColor() { return string("popup_background_color"); }
    public void setPopupBackImgResource(String name) { mResData.put("popup_background_res_id", name); }
    public int getPopupBackImgResource() { return resId("popup_background_res_id", "drawable"); }

    /* title */

    public void setTopLayoutFlag(Boolean flag) { mResData.put("top_layout_flag", flag); }
    public boolean getTopLayoutFlag() { return flag("top_layout_flag"); }
    public void setTopBackColor(int a, int r, int g, int b) { mResData.put("top_background_color", argb(a, r, g, b)); }
    public String getTopBackColor() { return string("top_background_color"); }
    public void setTopBackImgResource(String name) { mResData.put("top_background_res_id", name); }
    public int getTopBackImgResource() { return resId("top_background_res_id", "drawable"); }
    public void setTopTitleType(String type) { mResData.put("top_title_type", type); }
    public String getTopTitleType() { return string("top_title_type"); }
    public void setTopTitleImgResource(String name) { mResData.put("top_title_res_id", name); }
    public int getTopTitleImgResource() { return resId("top_title_res_id", "drawable"); }
    public void setTopTitleName(String name) { mResData.put("top_title_text_data", name); }
    public String getTopTitleName() { return string("top_title_text_data"); }
    public void setTopTitleTextColor(int r, int g, int b) { mResData.put("top_text_color", rgb(r, g, b)); }
    public String getTopTitleTextColor() { return string("top_text_color"); }
    public void setTopTitleTextSize(int size) { mResData.put("top_text_size", size); }
    public int getTopTitleTextSize() { return number("top_text_size", IAPMSConsts.TITLE_TEXT_DEFAULT_SIZE); }

    /* content */

    public void setContentBackColor(int a, int r, int g, int b) { mResData.put("content_background_color", argb(a, r, g, b)); }
    public String getContentBackColor() { return string("content_background_color"); }
    public void setContentBackImgResource(String name) { mResData.put("content_background_res_id", name); }
    public int getContentBackImgResource() { return resId("content_background_res_id", "drawable"); }
    public void setContentTextColor(int r, int g, int b) { mResData.put("content_text_color", rgb(r, g, b)); }
    public String getContentTextColor() { return string("content_text_color"); }
    public void setContentTextSize(int size) { mResData.put("content_text_size", size); }
    public int getContentTextSize() { return number("content_text_size", IAPMSConsts.TEXT_DEFAULT_SIZE); }

    /* bottom buttons */

    public void setBottomBackColor(int a, int r, int g, int b) { mResData.put("bottom_Background_color", argb(a, r, g, b)); }
    public String getBottomBackColor() { return string("bottom_Background_color"); }
    public void setBottomBackImgResource(String name) { mResData.put("bottom_Background_res_id", name); }
    public int getBottomBackImgResource() { return resId("bottom_Background_res_id", "drawable"); }
    public void setBottomTextBtnCount(int count) { mResData.put("bottom_text_btn_count", count); }
    public int getBottomTextBtnCount() { return number("bottom_text_btn_count", 0); }
    public void setBottomRichBtnCount(int count) { mResData.put("bottom_rich_btn_count", count); }
    public int getBottomRichBtnCount() { return number("bottom_rich_btn_count", 0); }
    public void setBottomBtnImageResource(String[] names) { mResData.put("bottom_btn_res_id", names); }

    public int[] getBottomBtnImageResource() {
        String[] names = (String[]) mResData.get("bottom_btn_res_id");
        if (names == null) {
            return null;
        }
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = lookup(names[i], "drawable");
        }
        return ids;
    }

    public void setBottomTextViewFlag(Boolean flag) { mResData.put("bottom_btn_text_state", flag); }
    public boolean getBottomTextViewFlag() { return flag("bottom_btn_text_state"); }
    public void setBottomBtnTextName(String[] names) { mResData.put("bottom_btn_text_name", names); }
    public String[] getBottomBtnTextName() { return (String[]) mResData.get("bottom_btn_text_name"); }
    public void setBottomBtnTextColor(int r, int g, int b) { mResData.put("bottom_btn_text_color", rgb(r, g, b)); }
    public String getBottomBtnTextColor() { return string("bottom_btn_text_color"); }
    public void setBottomBtnTextSize(int size) { mResData.put("bottom_btn_text_size", size); }
    public int getBottomBtnTextSize() { return number("bottom_btn_text_size", IAPMSConsts.TEXT_DEFAULT_SIZE); }

    /* listeners */

    public void setTextBottomBtnClickListener(btnEventListener[] listeners) { mResData.put("bottom_btn_text_clickListener", listeners); }
    public btnEventListener getTextBottomBtnClickListener(int index) { return ((btnEventListener[]) mResData.get("bottom_btn_text_clickListener"))[index]; }
    public void setRichBottomBtnClickListener(btnEventListener[] listeners) { mResData.put("bottom_btn_rich_clickListener", listeners); }
    public btnEventListener getRichBottomBtnClickListener(int index) { return ((btnEventListener[]) mResData.get("bottom_btn_rich_clickListener"))[index]; }
    public void setRichLinkTouchListener(touchEventListener listener) { mResData.put("web_link_rich_touchListener", listener); }
    public touchEventListener getRichLinkTouchListener() { return (touchEventListener) mResData.get("web_link_rich_touchListener"); }

    /* popups from the app's own layouts */

    public void setXmlAndDefaultFlag(Boolean flag) { mResData.put("xml_and_default_flag", flag); }
    public Boolean getXmlAndDefaultFlag() { return (Boolean) mResData.get("xml_and_default_flag"); }
    public void setLayoutXMLTextResId(String name) { mResData.put("layout_text_res_id", name); }
    public int getLayoutXMLTextResId() { return resId("layout_text_res_id", "layout"); }
    public void setLayoutXMLRichResId(String name) { mResData.put("layout_rich_res_id", name); }
    public int getLayoutXMLRichResId() { return resId("layout_rich_res_id", "layout"); }
    public void setXMLTextButtonType(String[] types) { mResData.put("xml_text_button_type", types); }
    public String[] getXMLTextButtonType() { return (String[]) mResData.get("xml_text_button_type"); }
    public void setXMLTextButtonTagName(String[] tags) { mResData.put("xml_text_button_tag_name", tags); }
    public String[] getXMLTextButtonTagName() { return (String[]) mResData.get("xml_text_button_tag_name"); }
    public void setXMLRichButtonType(String[] types) { mResData.put("xml_rich_button_type", types); }
    public String[] getXMLRichButtonType() { return (String[]) mResData.get("xml_rich_button_type"); }
    public void setXMLRichButtonTagName(String[] tags) { mResData.put("xml_rich_button_tag_name", tags); }
    public String[] getXMLRichButtonTagName() { return (String[]) mResData.get("xml_rich_button_tag_name"); }

    /** The IAPMSConsts view type of a view class name ("TextView" 1 ... "RelativeLayout" 8); 0 if unknown. */
    public int getViewType(String type) {
        switch (type == null ? "" : type) {
            case "TextView": return IAPMSConsts.TEXTVIEW;
            case "LinearLayout": return IAPMSConsts.LINEARLAYOUT;
            case "WebView": return IAPMSConsts.WEBVIEW;
            case "ProgressBar": return IAPMSConsts.PROGRESSBAR;
            case "ImageView": return IAPMSConsts.IMAGEVIEW;
            case "Button": return IAPMSConsts.BUTTON_VIEW;
            case "ImageButton": return IAPMSConsts.IMAGE_BUTTON;
            case "RelativeLayout": return IAPMSConsts.RELATIVELAYOUT;
            default: return 0;
        }
    }

    /** The view under root tagged tag (android:tag), or null. */
    public View getSerachView(View root, int viewType, String tag) {
        return root.findViewWithTag(tag);
    }
}
