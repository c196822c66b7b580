/*
 * Shows an incoming push message as a dialog-like popup, either as plain text in a TextView or as
 * HTML or a link in a WebView, with configurable title and bottom buttons. onCreate reads styling
 * and layout choices through APMSPopupUtil and calls settingPopupUI; onNewIntent and the
 * "receiver_popup_change" broadcast later replace the shown message. settingPopupUI either
 * inflates a configured XML layout and binds it, or builds the views in code through
 * createTextPopup or createRichPopup. Every build restarts a one-second Timer that finishes the
 * activity when the countdown runs out, and touches on the WebView reset that countdown.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushPopupActivity extends Activity implements IAPMSConsts {

///// 화면 관련 변수 /////
	private LayoutInflater 			inflater = null;				// 화면 적용을 위한 Inflater
	/**
	 * Set to this activity in onCreate and used as the Context for every view created in code and
	 * for registering the broadcast receiver.
	 */
	private Context					context = null;
	/**
	 * Labels for the code-built bottom buttons, indexed by button position, so it must hold at
	 * least as many entries as the active button count.
	 */
	private String[]				bottomBtnTexts = null;
	private RelativeLayout 			rootLayout = null;				// 팝업 최상위 레이아웃
	/**
	 * Shared scratch LayoutParams: each builder method assigns a fresh instance before using it,
	 * so no view keeps a reference that a later builder changes.
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	private WebView					webView = null;					// 리치컨텐츠 팝업에 적용할 웹뷰
	private TextView				textView = null;				// 텍스트 컨텐츠 팝업에 적용할 텍스트뷰
	/**
	 * The message currently shown. settingPopupUI and the broadcast receiver both replace it, and
	 * the button and WebView code reads its msgType later.
	 */
	private PushMsg					pushMsg = null;
	/**
	 * Static handle to the live popup, passed to APMSPopupUtil in onCreate and set to null again
	 * in onDestroy.
	 */
	private static Activity 		activity = null;
	/**
	 * Updates the popup that is already showing in place when a "receiver_popup_change" broadcast
	 * arrives, without rebuilding the layout.
	 */
	BroadcastReceiver popupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is replaced before the UI update is posted, so the Runnable reads the
			// new values.
			pushMsg = new PushMsg(intent.getExtras());
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					CLog.e("Push Popup Receiver!!!");
					// Only the view built for the current layout is non-null; a broadcast whose
					// type does not match that layout changes nothing.
					if("T".equals(pushMsg.msgType) && textView != null){
						textView.setText(pushMsg.notiMsg);
					}else if(("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) && webView != null){
						// Blanks the page first so the old content does not stay visible while the
						// new content loads.
						webView.loadData("","Text/html","UTF8");
						// A remote "L" page gets the same limits as setupWebView gives remote
						// content: the "pms" bridge is removed and automatic windows and
						// geolocation are turned off before loading.
						if("L".equals(pushMsg.msgType) && pushMsg.message.startsWith("http")){
							webView.removeJavascriptInterface("pms");
							webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
							webView.getSettings().setGeolocationEnabled(false);
							webView.loadUrl(pushMsg.message);
						}else{
							webView.loadDataWithBaseURL(null, pushMsg.message, "text/html", "utf-8", null);
						}
					}
				}
			});
		}
	};
	private Timer 					timer = null; 		//버튼 인터렉션이 없을 때 자동으로 팝업창이 소멸되는 시간을 카운트할 타이머
	
	private APMSPopupUtil 			popupUtil = null;					// 팝업 유틸 클래스
	
	private int[] 					bottomBtnImageResIds = null;		// 하단 버튼 이미지 리소스
	private int 					bottomTextBtnCount = 0;				// 텍스트 팝업시 표시할 하단 버튼 개수
	private int						bottomRichBtnCount = 0;				// 리치 팝업시 표시할 하단 버튼 개수
	private int						popupWidth = 0;						// 팝업의 너비를 저장할 변수
	/**
	 * Milliseconds read from the "push_popup_showing_time" property; it stays 0 when the property
	 * is empty.
	 */
	private int 					showingTime = 0;					// 팝업창이 머무는 시간
	private int 					remainingTime = 0;					// 팝업창이 자동으로 소멸되기까지 남은 시간


	/**
	 * Order matters here: popupUtil must be set up and mResData loaded before settingPopupUI reads
	 * styling, and the timer must exist because settingPopupUI cancels it.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which is called at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		context = PushPopupActivity.this;
		popupUtil = new APMSPopupUtil();
		popupUtil.setParmSetting(context);
		// Loads the saved styling map that the code-built layout checks with containsKey for
		// colors and resource ids.
		popupUtil.mResData = popupUtil.getSaveMapData();

		activity = PushPopupActivity.this;
		popupUtil.setActivity(activity);

		int[] deviceData = PhoneState.getDeviceSize(this);
		int deviceWidth = deviceData[0];
		int deviceHeight = deviceData[1];

		// The popup is 80% of the shorter screen side, so it fits in both orientations; for a
		// 1080x1920 screen popupWidth is 864.
		if(deviceWidth < deviceHeight){
			popupWidth = (int)Math.round(deviceWidth * 0.8);
		}else{
			popupWidth = (int)Math.round(deviceHeight * 0.8);
		}
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setPadding(50,50,50,50);

		timer = new Timer();

		// The property must hold a whole number; Integer.valueOf throws on anything else.
		if(!StringUtil.isEmpty(ProPertiesFileUtil.getString(context, "push_popup_showing_time"))){
			showingTime = Integer.valueOf(ProPertiesFileUtil.getString(context, "push_popup_showing_time"));
		}

		// Registered as not exported, so only broadcasts from inside this app reach popupReceiver;
		// onDestroy unregisters it.
		ContextCompat.registerReceiver(context, popupReceiver, new IntentFilter("receiver_popup_change"), ContextCompat.RECEIVER_NOT_EXPORTED);

		// The root layout is filled before it becomes the content view.
		settingPopupUI(getIntent());
		setContentView(rootLayout);
	}

	@Override
	protected void onResume() {
		try{
			// Calls WebView.onResume through reflection. When webView is still null or the call
			// fails, the empty catch skips resumeTimers as well.
			Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView); //낮은 버전을 위해 대응 webview가 백그라운드에서 멈추는 현상 처리(버전별)
			webView.resumeTimers();
		}catch(Exception e){}
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView != null){
			webView.loadData("", "Text/html", "UTF8");
		}
		// Pairs with the registration in onCreate; the timer is cancelled too so it cannot call
		// finish after teardown.
		context.unregisterReceiver(popupReceiver);
		timer.cancel();
		activity = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// activity 가 이미 생성되어 있을 때 푸시를 받는 경우에 해당한다.
		super.onNewIntent(intent);
		settingPopupUI(intent);
	}

	/**
	 * Copies the code-built button settings from popupUtil into fields; settingPopupUI calls it
	 * only on the non-XML path, before createBottomButtons reads them.
	 */
	private void loadBottomBtnInfo(){
		bottomTextBtnCount = popupUtil.getBottomTextBtnCount();
		bottomRichBtnCount = popupUtil.getBottomRichBtnCount();
		bottomBtnImageResIds = popupUtil.getBottomBtnImageResource();
		bottomBtnTexts = popupUtil.getBottomBtnTextName();
	}

	/**
	 * Rebuilds the whole popup for a new intent: it drops the old views, builds either the XML or
	 * the code layout by message type, then restarts the auto-close countdown.
	 */
	public void settingPopupUI(Intent intent){
		if(context == null){
			context = PushPopupActivity.this;
		}

		pushMsg = new PushMsg(intent.getExtras());

		CLog.i(pushMsg + "");
		popupUtil.setMsgId(pushMsg.msgId);
		// When no flag is configured (null), the XML layout is used by default.
		final boolean useXmlView = popupUtil.getXmlAndDefaultFlag() == null ? true :  popupUtil.getXmlAndDefaultFlag();
		// Removes the previous message's views, because this also runs from onNewIntent on an
		// activity that already shows a popup.
		rootLayout.removeAllViews();
		
		try {
			if(useXmlView){
				View view = null;
				if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
					view = inflater.inflate(popupUtil.getLayoutXMLRichResId(), null);
					bindXmlRichPopup(view, pushMsg.message);
				}else{
					view = inflater.inflate(popupUtil.getLayoutXMLTextResId(), null);
					bindXmlTextPopup(view, pushMsg.notiMsg);
				}
				rootLayout.addView(view);
			}else{
				loadBottomBtnInfo();
				LinearLayout popupView = new LinearLayout(context);
				layoutParams = new LinearLayout.LayoutParams(popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				popupView.setLayoutParams(layoutParams);
				popupView.setOrientation(LinearLayout.VERTICAL);
				if(popupUtil.mResData.containsKey("popup_background_color")){
					popupView.setBackgroundColor(Color.parseColor(popupUtil.getPopUpBackColor()));
				}else if(popupUtil.mResData.containsKey("popup_background_res_id")){
					popupView.setBackgroundResource(popupUtil.getPopupBackImgResource());
				}

				if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
					popupView.addView(createRichPopup(pushMsg.message));
				}else{
					popupView.addView(createTextPopup(pushMsg.notiMsg));
				}
				rootLayout.addView(popupView);
			}
		}catch(NullPointerException e){
			CLog.e(e.getMessage());
		}

		// Resets the countdown so each new message gets the full showing time.
		remainingTime = showingTime;

		// A cancelled Timer cannot schedule again, so a new one replaces it.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Subtracts 1000 on each tick from time 0 and finishes only once the value falls
				// below -1. With showingTime 3000 the ticks give 2000, 1000, 0, -1000, then finish
				// at about 4 s; with 0 it closes at about 1 s.
				if(remainingTime > -1){
					remainingTime = remainingTime - 1000; //1초마다 남은 시간을 줄인다.
				}else{	
					timer.cancel();
					finish();
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * Builds the optional title bar, used only when getTopLayoutFlag is true. The title type
	 * chooses text or image; any other value leaves the bar empty apart from its background.
	 */
	private View createTopTitle(){
		LinearLayout titleView = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		titleView.setOrientation(LinearLayout.VERTICAL);
		titleView.setLayoutParams(layoutParams);
		titleView.setPadding(15, 15, 15, 15);
		try {
			if(popupUtil.mResData.containsKey("top_background_color")){
				titleView.setBackgroundColor(Color.parseColor(popupUtil.getTopBackColor()));
			}else if(popupUtil.mResData.containsKey("top_background_res_id")){
				titleView.setBackgroundResource(popupUtil.getTopBackImgResource());
			}
		} catch(Exception e){ CLog.e(e.getMessage());}
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT	
        , LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		// Each styling call is wrapped in try/catch so a bad color string or missing resource is
		// only logged and leaves the default look.
		if("text".equals(popupUtil.getTopTitleType())){
            TextView titleText = new TextView(context);
            titleText.setLayoutParams(layoutParams);
            titleText.setGravity(Gravity.CENTER);
            try {
            	titleText.setTextColor(Color.parseColor(popupUtil.getTopTitleTextColor()));
        		titleText.setTextSize(popupUtil.getTopTitleTextSize());
        		titleText.setText(popupUtil.getTopTitleName());
            } catch(Exception e){ CLog.e(e.getMessage());}
			titleView.addView(titleText);
		}else if("image".equals(popupUtil.getTopTitleType())){
			ImageView titleImage = new ImageView(context);
			titleImage.setLayoutParams(layoutParams);
			titleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			try {
				titleImage.setImageResource(popupUtil.getTopTitleImgResource());
            } catch(Exception e){ CLog.e(e.getMessage());}
			titleView.addView(titleImage);
		}	
		return titleView;
	}
	
    /**
     * 텍스트 팝업을 생성하는 함수
     */
    private View createTextPopup(String text){
    	CLog.i("getTextPopup");
		/* 텍스트 팝업 레이아웃 */
		LinearLayout textPopup = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		textPopup.setOrientation(LinearLayout.VERTICAL);
		textPopup.setLayoutParams(new ViewGroup.LayoutParams(
																ViewGroup.LayoutParams.MATCH_PARENT, 
																ViewGroup.LayoutParams.MATCH_PARENT));				
	    try {
	    	if(popupUtil.mResData.containsKey("content_background_color")){
	        	textPopup.setBackgroundColor(Color.parseColor(popupUtil.getContentBackColor()));
	        }else if(popupUtil.mResData.containsKey("content_background_res_id")){
	        	textPopup.setBackgroundResource(popupUtil.getContentBackImgResource());
	        }
		} catch(Exception e){CLog.e(e.getMessage());}
		
		/* 텍스트 팝업 컨텐츠 */
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 15, 15, 15);
		// Kept in the field so popupReceiver can later change the text without rebuilding.
		textView = new TextView(context);
		textView.setLayoutParams(layoutParams);
		try {
			textView.setTextColor(Color.parseColor(popupUtil.getContentTextColor()));
			textView.setTextSize(popupUtil.getContentTextSize());
		} catch(Exception e){CLog.e(e.getMessage());}
		textView.setText(text);
		// Child order sets the vertical layout: title bar first, then content text, then the
		// button row.
		if(popupUtil.getTopLayoutFlag()){
			textPopup.addView(createTopTitle());
		}
		textPopup.addView(textView);
		
		/* 텍스트 팝업의 하단 버튼들 */
		textPopup.addView(createBottomButtons());
		
		return textPopup;
    }

    /**
     * 기본 텍스트 팝업에 Xml을 이용한 데이터 바인딩 함수
     */
	private void bindXmlTextPopup(View view, String text){
		CLog.i("getXMLTextPopup");
		// The XML layout must contain a TEXTVIEW found by the tag name "ContentTextView"; if it is
		// missing, setText throws the NullPointerException that settingPopupUI catches.
		textView = (TextView)popupUtil.getSerachView(view, TEXTVIEW, "ContentTextView");
		textView.setText(text);
		
		// Xml에 정의된 버튼들을 찾아 클릭 리스너를 설정한다.
		String[] buttonTypes = popupUtil.getXMLTextButtonType();
		String[] buttonTagNames = popupUtil.getXMLTextButtonTagName();
		// Looks up each configured button by its type and tag name. The tag-name array must be at
		// least as long as the type array, and the loop index is passed to the listener as the
		// button number.
		for(int index=0;index<buttonTypes.length; index++){
			final int btnNumber = index;
			View button = popupUtil.getSerachView(view, popupUtil.getViewType(buttonTypes[index]), buttonTagNames[index]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupUtil.getTextBottomBtnClickListener(btnNumber).onClick();
				}
			});
		}
	}
	
    /**
     * 리치 텍스트를 지원하는 리치 팝업 생성 함수
     */
    private View createRichPopup(String html){
    	// Same structure as createTextPopup, except the content is a WebView followed by a
    	// progress bar.
    	CLog.i("getRichPopup");
		layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		LinearLayout richPopup = new LinearLayout(context);
		richPopup.setOrientation(LinearLayout.VERTICAL);
		richPopup.setLayoutParams(new ViewGroup.LayoutParams(
																ViewGroup.LayoutParams.MATCH_PARENT, 
																ViewGroup.LayoutParams.MATCH_PARENT));		
		try {
			if(popupUtil.mResData.containsKey("content_background_color")){
				richPopup.setBackgroundColor(Color.parseColor(popupUtil.getContentBackColor()));
			}else if(popupUtil.mResData.containsKey("content_background_res_id")){
				richPopup.setBackgroundResource(popupUtil.getContentBackImgResource());
			}
        } catch(Exception e){ CLog.e(e.getMessage());}		
		
		/* 리치 팝업 컨텐츠 */
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		webView = new WebView(context);
		webView.setLayoutParams(layoutParams);
		// Starts at 50 so the bar is visible before the first progress callback; setupWebView's
		// WebChromeClient then tracks progress and hides it at 100.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgress(50);
		// Shares the WebView's LayoutParams, including weight 1.
		progressBar.setLayoutParams(layoutParams);		
		setupWebView(progressBar, html);
		
		if(popupUtil.getTopLayoutFlag()){
			richPopup.addView(createTopTitle());
		}
		richPopup.addView(webView);
		richPopup.addView(progressBar);

		richPopup.addView(createBottomButtons());

		return richPopup;
    }
    
    /**
     * 설정된 Xml을 이용한 리치 팝업 데이터 바인딩 함수
     */
	private void bindXmlRichPopup(View view, String html){
		CLog.i("getXMLRichPopup");
		// The XML rich layout must provide views found by the tags "ContentProgressBar" and
		// "ContentWebView", because setupWebView uses both right away.
		ProgressBar progressBar = (ProgressBar)popupUtil.getSerachView(view, PROGRESSBAR, "ContentProgressBar");
		webView = (WebView)popupUtil.getSerachView(view, WEBVIEW, "ContentWebView");
		setupWebView(progressBar, html);
		
		final String[] buttonTypes = popupUtil.getXMLRichButtonType();
		final String[] buttonTagNames = popupUtil.getXMLRichButtonTagName();
		for(int index=0; index<buttonTypes.length; index++){
			final int btnNumber = index;
			View button = popupUtil.getSerachView(view, popupUtil.getViewType(buttonTypes[index]), buttonTagNames[index]);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupUtil.getRichBottomBtnClickListener(btnNumber).onClick();
				}
			});
		}
	}
	
	/**
	 * Sets up the WebView for one message and starts loading it. Content starting with "http"
	 * counts as a remote page: it gets no "pms" bridge, no automatic windows and no geolocation,
	 * while other content gets all three.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(final ProgressBar progressBar, final String content){
		// Clears the cache, history and form data left by a previous message, since the same
		// WebView can be set up again.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		
		try {
			webView.setBackgroundColor(android.R.style.Theme_Translucent);
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		// 웹 주소는 외부 페이지로 로드되므로 새창, 위치 정보, 브리지를 허용하지 않는다
		final boolean remotePage = content.startsWith("http");
		// 웹뷰에서 자바스크립트 실행가능 설정
		settings.setJavaScriptEnabled(true);  
		// 새창 띄우기 허용 설정 (SDK 컨텐츠만)
		settings.setJavaScriptCanOpenWindowsAutomatically(!remotePage);
		// 다중창 띄우기 허용 설정
		settings.setSupportMultipleWindows(true);
		// 웹뷰의 viewport 에 맞게 설정
		settings.setUseWideViewPort(true);
		// 컨텐츠를 화면 너비에 맞춰 표시하도록 설정
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 위치 정보 사용 허용 설정 (SDK 컨텐츠만)
		settings.setGeolocationEnabled(!remotePage);
		settings.setDomStorageEnabled(true);
		//웹뷰 가로사이즈 조정
		settings.setUseWideViewPort(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Swallows navigation to the "pms:" scheme by returning true; any other URL loads in this
		// WebView as normal.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				CLog.e("webViewClient:url=" + url);
				if(url.startsWith("pms:")){
					return true;
				}else{
					return false;
				}
			}
		});

		// Drives the ProgressBar passed in, and hides it once loading reaches 100.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress){
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				if(newProgress >= 100){
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		// The JavaScript bridge is named "pms" and is added only for content that is not a remote
		// page.
		if(!remotePage){
			final APMSWebViewBridge bridge = new APMSWebViewBridge(context);
			webView.addJavascriptInterface(bridge, "pms");
		}
		
		// Loading is posted to the UI thread after the clients and bridge are attached, so they
		// are in place before the first page event.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Only a "L" message whose content starts with "http" is loaded as a URL directly;
				// everything else goes through the branch below.
				if("L".equals(pushMsg.msgType) && content.startsWith("http")){
					webView.loadUrl(content);
				}else{
					String trimHtml = null;
					// trimHtml is set only for "H" messages, and only whether it is null matters
					// below. It picks the first present value among the "dlink", "img" and "a"
					// entries that parseHtmlTags returns, and falls back to the whole content.
					if("H".equals(pushMsg.msgType)){
						HashMap<String, String> map = parseHtmlTags(content);
						if(map != null && map.get("dlink") != null){
							trimHtml = Html.fromHtml(map.get("dlink")).toString();
						}else if(map != null && map.get("img") != null){
							trimHtml = Html.fromHtml(map.get("img")).toString();
						}else if(map != null && map.get("a") != null){
							trimHtml = Html.fromHtml(map.get("a")).toString();
						}else{
							trimHtml = Html.fromHtml(content).toString();
						}
					}
					
					// Needs both an "H" message and content starting with "http". Any other
					// content is loaded as HTML with "apms-sdk.js" appended and the fixed base
					// URL.
					if(trimHtml != null && content.startsWith("http")){
						webView.loadUrl(content);
					}else{
						String strJSscript = APMSUtil.loadJsScript(context, "apms-sdk.js");
						webView.loadDataWithBaseURL("tms://pms.example/", removeDensityParam(content + strJSscript), "text/html", "utf-8", null);
					}
				}
			}
		});
		
		//리치링크 클릭 리스너
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch restarts the auto-close countdown at the full showing time.
				if(remainingTime < showingTime){
					remainingTime = showingTime;
				}
				
				// Any touch other than a move swaps in a client that gives every later navigation
				// to popupUtil's rich-link listener and blocks it in the WebView, which replaces
				// the "pms:" handling set above.
				if(event.getAction() != MotionEvent.ACTION_MOVE){
					((WebView)v).setWebViewClient(new WebViewClient(){
						@Override
	        			public boolean shouldOverrideUrlLoading(WebView view, String url){
							CLog.e("webViewClient:url=" + url);
							popupUtil.setWebLinkUrl(url);
							popupUtil.getRichLinkTouchListener().onTouch();
							return true;
						}
					});
				}

				// Returning false lets the WebView still handle the touch, so links and scrolling
				// keep working.
				return false;
			}
		});
		
	}
	
	/**
	 * Parses the content as XML and maps each tag name to its src or href value or, failing that,
	 * to the text collected before its end tag. It returns null when parsing fails, for example on
	 * HTML that is not well-formed XML.
	 */
	private HashMap<String, String> parseHtmlTags(String data) {
		CLog.d("parserHtml data : " + data);
		
		HashMap<String, String> tagMap = new HashMap<String, String>();
		
		XmlPullParser parser;
		
		StringBuffer sBuffer = new StringBuffer();
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			// getBytes with no argument uses the platform default charset, and the null encoding
			// lets the parser detect it.
			parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
			int parserEvent = parser.getEventType();
	        while(parserEvent != XmlPullParser.END_DOCUMENT){
	            switch(parserEvent){
	                case XmlPullParser.START_TAG:
	                	// Each start tag empties the text buffer, so an end tag sees only the text
	                	// that follows the most recent start tag.
	                	sBuffer.delete(0,  sBuffer.capacity());
	                	String startTag = parser.getName();
	                	for(int i = 0; i < parser.getAttributeCount(); ++i){
	                		String strAttrName = parser.getAttributeName(i);
	                		// A later tag with the same name overwrites the earlier entry; for
	                		// example two <a href> tags leave only the second href.
	                		if(strAttrName.equals("src") || strAttrName.equals("href")){
	                			tagMap.put(startTag, parser.getAttributeValue(i));
	                		}
	                	}
	                    break;
	                case XmlPullParser.TEXT:
	                	String strSAppend = parser.getText();
	                	sBuffer.append(strSAppend);
	                	CLog.d("sBuffer : " + sBuffer.toString() +" / strSAppend : " + strSAppend);
	                    break;
	                // An end tag stores attribute values only if the parser reports attributes for
	                // it. Otherwise it stores the buffered text, but only when no value such as an
	                // href is stored for that tag yet.
	                case XmlPullParser.END_TAG:
	                	String endTag = parser.getName();
	                	if(endTag != null && endTag.length() > 0){
	                		int iAttrCnt = parser.getAttributeCount();
	                		if(iAttrCnt > 0) {
	                			for(int i = 0; i < iAttrCnt; ++i){
	                				String strAttrName = parser.getAttributeName(i);
	                				if(strAttrName.equals("src")){
	                					tagMap.put(endTag, parser.getAttributeValue(i));
	                				}
	                				if(strAttrName.equals("href")){
	                					tagMap.put(endTag, parser.getAttributeValue(i));
	                				}
	                			}
	                		}else if(!tagMap.containsKey(endTag)){
	                			String strSBuffer = sBuffer.toString();
	                			CLog.d("endTag : " + endTag +" / strSBuffer : " + strSBuffer);
	                			tagMap.put(endTag, strSBuffer);
	                		}
	                	}
	                    break;
	            }
	            parserEvent = parser.next();
	        }
			// Can be empty but never null when parsing succeeds; the caller's map null checks
			// cover the failure case.
			return tagMap;
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 하단 버튼들을 생성하는 함수
	 */
	private View createBottomButtons(){
		LinearLayout bottomLayout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		bottomLayout.setLayoutParams(layoutParams);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER);
		
		try {
			if(popupUtil.mResData.containsKey("bottom_Background_color")){
				bottomLayout.setBackgroundColor(Color.parseColor(popupUtil.getBottomBackColor()));
			}else if(popupUtil.mResData.containsKey("bottom_Background_res_id")){
				bottomLayout.setBackgroundResource(popupUtil.getBottomBackImgResource());
			}
		} catch(Exception e){ CLog.e(e.getMessage());}
		
		// Rich ("H" or "L") messages use the rich button count and all others use the text count;
		// both must match the length of bottomBtnTexts.
		int btnCount = -1;
		if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
			btnCount = bottomRichBtnCount;
		}else{
			btnCount = bottomTextBtnCount;
		}
		
		// A count of 0 gives an empty row, which still takes its background.
		LinearLayout[] buttons = new LinearLayout[btnCount];
		
		if(btnCount != 0){
			for(int index=0; index<btnCount; index++){
				buttons[index] = (LinearLayout)createBottomButton(bottomBtnTexts[index], index, btnCount);
				bottomLayout.addView(buttons[index]);
			}
		}
		return bottomLayout;
	}
	
	/**
	 * 하단 버튼을 생성하는 함수
	 */
	private View createBottomButton(String text, final int index, int btnCount){
		LinearLayout btnLayout = new LinearLayout(context);
		// Two buttons share the row equally by weight 50 each; any other count gives each button
		// half the popup width, for example 432 px when popupWidth is 864.
		if(btnCount == 2){
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 50;
		}else{
			layoutParams = new LinearLayout.LayoutParams(popupWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		layoutParams.setMargins(15, 15, 15, 15);
		btnLayout.setLayoutParams(layoutParams);

		View btnView = null;
		// With a button image set, the image layout itself is the clickable view and the label is
		// optional. Otherwise a plain Button inside the layout gets the click.
		if(popupUtil.mResData.containsKey("bottom_btn_res_id")){
			btnLayout.setBackgroundResource(bottomBtnImageResIds[index]);
			if(popupUtil.getBottomTextViewFlag()){
				btnLayout.addView(createBottomTextView(text));
			}
			btnView = btnLayout;
		}else{
			btnView = new Button(context);
			((Button)btnView).setText(text);
			btnLayout.addView(btnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// The listener is chosen by message type and gets the button's position, which matches how
		// the XML bind methods number their buttons.
		if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupUtil.getRichBottomBtnClickListener(index).onClick();
				}
			});
		}else{
			btnView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					popupUtil.getTextBottomBtnClickListener(index).onClick();
				}
			});
		}
		return btnLayout;
	}
	
	/**
	 * 버튼 이미지 존재 시 버튼 텍스트뷰 생성 함수
	 */
	private View createBottomTextView(String text){
		// A local view that hides the textView field, so button labels never replace the content
		// view that popupReceiver updates.
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(text);
		try {
			textView.setTextColor(Color.parseColor(popupUtil.getBottomBtnTextColor()));
		} catch(Exception e){ CLog.e(e.getMessage());}
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(10, 10, 10, 10);
		textView.setTextSize(popupUtil.getBottomBtnTextSize());
		
		return textView;
	}
	
	/**
	 * Removes the exact text ", target-densitydpi=device-dpi" from the content before loading. Any
	 * other spelling of the viewport parameter stays as it is.
	 */
	private String removeDensityParam(String content){
		String data = content;
		// Runs only on API levels above 16 and only when the content contains "target-densitydpi";
		// otherwise the content is returned unchanged.
		if(Build.VERSION.SDK_INT > 16 && content.indexOf("target-densitydpi") != -1){
 			data = content.replace(", target-densitydpi=device-dpi", "");
		}
		
		return data;
	}
}
