package com.valtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;

import java.io.Serializable;

/**
 * APMS 팝업을 생성하고, 해당 메소드를 이용하여 팝업 속성을 설정한다.<br>
 * serialVersionUID : Serializable interface에 ID를 부여한다.<br>
 * Serializable : 객체를 파일화 할 수 있으며, 객체의 입출력 스트림 이용이 가능하다.<br>
 *
 * @see Activity
 */
public class APMSPopup implements IAPMSConsts, Serializable {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Local 변수
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static APMSPopup instance = null;
    /**
     * Fixed ID so the serialized form stays compatible across builds while the fields are
     * unchanged. The listener inner classes carry their own IDs for the same reason.
     */
    private final static long serialVersionUID = 1L;
    // xml flag 값 및 Package Name 변수
    private static Boolean xmlFlag = false;
    private static String packageName = "";
    // 팝업 상단 타이틀
    private static String titleName = "";
    /**
     * Public and replaced only in initialize, so every setter below forwards to the util built for
     * the first Context.
     */
    public APMSPopupUtil mApmsPopUtil = null;

    // 닫기 버튼
    private final APMSPopupUtil.btnEventListener closeListener = new APMSPopupUtil.btnEventListener() {
        private final static long serialVersionUID = 1L;

        public void onClick() {
            // Activity 닫기
            getActivity().finish();
        }
    };

    // 더보기(자세히 보기) 버튼
    private final APMSPopupUtil.btnEventListener detailListener = new APMSPopupUtil.btnEventListener() {
        private final static long serialVersionUID = 1L;

        // Order matters: the broadcast reads the Activity's Intent extras, so the Activity is
        // finished only afterwards.
        public void onClick() {

            /* 사용자 Receiver 로 읽음 Broadcast */
            startNotiReceiver();

            // Activity 닫기
            getActivity().finish();
        }
    };

    // 웹 링크 버튼
    private final APMSPopupUtil.touchEventListener linkTouchListener = new APMSPopupUtil.touchEventListener() {
        private final static long serialVersionUID = 1L;

        // Unlike the detail button, a link touch only records the message as read and sends no
        // broadcast.
        public void onTouch() {

            /* 메시지를 읽음 목록에 저장 */
            startClickEvent();

            // Intent - View 정의
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            // NO_HISTORY keeps the browser screen out of the back stack. NEW_TASK together with
            // MULTIPLE_TASK starts it in a new task rather than on top of the popup.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // 클릭 시 Android Web Browser로 이동
            intent.setData(Uri.parse(getWebLinkUrl()));
            // getActivity() comes from the util, so this works only while a popup Activity is
            // attached.
            getActivity().startActivity(intent);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public APMSPopup(Context context) {

        initialize(context);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public static 함수
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * APMSPopup 객체를 생성한다.<br>
     *
     * @param context      APMSPopup를 호출한 부모 Context Value
     * @param pkgName      앱 패키지 명
     * @param xmlPopupFlag true 인 경우 기본 팝업 설정 적용
     * @param layoutName   팝업 상단 타이틀
     * @return APMSPopup 객체
     */
    public static APMSPopup getInstance(Context context, String pkgName, Boolean xmlPopupFlag, String layoutName) {

        // These statics are overwritten on every call, but initialize reads packageName and
        // xmlFlag only when the single instance is first built. Later calls change only what a
        // later setDefaultPopup picks up, such as titleName.
        xmlFlag = xmlPopupFlag;
        packageName = pkgName;
        titleName = layoutName;

        // Only the first call's Context reaches APMSPopupUtil. Contexts passed later are ignored.
        if (instance == null) {
            instance = new APMSPopup(context);
        }

        return instance;
    }

    /**
     * Leaves the statics untouched. If this is the first call, packageName is "" and xmlFlag is
     * false, so no default popup is applied.
     */
    public static APMSPopup getInstance(Context context) {

        if (instance == null) {
            instance = new APMSPopup(context);
        }

        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // private 함수
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * APMS Popup 을 사용하는 경우 Application Package Name 설정<br>
     * new함수 1번만 호출.
     */
    private void initialize(Context context) {

        // Popup util 인스턴스 생성
        mApmsPopUtil = new APMSPopupUtil();

        /* context 설정 */
        mApmsPopUtil.setParmSetting(context);

        /* packageName 설정 */
        mApmsPopUtil.setPackageName(packageName);

        // Boolean unboxing, so a null xmlPopupFlag passed to getInstance throws here. When true,
        // the util's own flag is set to the opposite (false) before the built-in defaults are
        // applied, so the default layout is used instead of a custom XML one.
        if (xmlFlag) {

            /* xmlFlag 설정 */
            setXmlAndDefaultFlag(!xmlFlag);
            /* xmlFlag가 true 로 오면 setDefaultPopup() 호출 */
            setDefaultPopup();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // point 1. pms popup util 함수 사용 - 레이아웃, 색상 설정
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Popup 배경 색상 설정
     *
     * @param a : 투명도, 값이 작을수록 더 투명, 0~255 범위의 int 값
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setPopUpBackColor(int a, int r, int g, int b) {

        mApmsPopUtil.setPopUpBackColor(a, r, g, b);
    }

    /**
     * Popup 배경 이미지 설정
     *
     * @param imgName : 이미지 파일명(assets)
     */
    public void setPopupBackImgResource(String imgName) {

        mApmsPopUtil.setPopupBackImgResource(imgName);
    }

    /**
     * Popup 상단 레이아웃 사용 여부 설정
     *
     * @param topLayoutFlag 상단 영역(레이아웃) 사용 여부
     */
    public void setTopLayoutFlag(Boolean topLayoutFlag) {

        mApmsPopUtil.setTopLayoutFlag(topLayoutFlag);
    }

    /**
     * Popup 상단 배경 색상 설정
     *
     * @param a : 투명도, 값이 작을수록 더 투명, 0~255 범위의 int 값
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setTopBackColor(int a, int r, int g, int b) {

        mApmsPopUtil.setTopBackColor(a, r, g, b);
    }

    /**
     * Popup 상단 배경 이미지 설정
     *
     * @param imgName : 이미지 파일명(assets)
     */
    public void setTopBackImgResource(String imgName) {

        mApmsPopUtil.setTopBackImgResource(imgName);
    }

    /**
     * 상단 타이틀영역 설정 메소드
     * 상단 제목 Type 설정
     *
     * @param titleType image : 이미지 파일명으로 타이틀 설정(assets), text : 문자열로 타이틀 설정
     */
    public void setTopTitleType(String titleType) {

        mApmsPopUtil.setTopTitleType(titleType);
    }

    /**
     * 상단 타이틀영역 설정 메소드
     * 상단 제목 이미지 리소스 설정
     *
     * @param imgName : 이미지 파일명
     */
    public void setTopTitleImgResource(String imgName) {

        mApmsPopUtil.setTopTitleImgResource(imgName);
    }

    /**
     * popup top title name 설정
     * 상단 제목 텍스트 설정
     *
     * @param popupTopTitle : 텍스트로 제목 설정
     */
    public void setTopTitleName(String popupTopTitle) {

        mApmsPopUtil.setTopTitleName(popupTopTitle);
    }

    /**
     * 상단 타이틀영역 설정 메소드
     * 상단 제목 텍스트 색상을 설정한다.
     *
     * @param r : 범위는 0~255 범위의 int 값
     * @param g : 범위는 0~255 범위의 int 값
     * @param b : 범위는 0~255 범위의 int 값
     */
    public void setTopTitleTextColor(int r, int g, int b) {

        mApmsPopUtil.setTopTitleTextColor(r, g, b);
    }

    /**
     * popup top title text size 설정
     * 상단 제목 텍스트 크기(sp) 설정한다.
     *
     * @param size : int 값(sp단위)
     */
    public void setTopTitleTextSize(int size) {

        mApmsPopUtil.setTopTitleTextSize(size);
    }

    /**
     * popup content 영역의 배경 색상 설정
     *
     * @param a : 투명도, 값이 작을수록 더 투명, 0~255 범위의 int 값
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setContentBackColor(int a, int r, int g, int b) {

        mApmsPopUtil.setContentBackColor(a, r, g, b);
    }

    /**
     * popup content 영역의 이미지
     *
     * @param imgName : 이미지 파일명(assets)
     */
    public void setContentBackImgResource(String imgName) {

        mApmsPopUtil.setContentBackImgResource(imgName);
    }

    /**
     * Text content text color 설정
     *
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setContentTextColor(int r, int g, int b) {

        mApmsPopUtil.setContentTextColor(r, g, b);
    }

    /**
     * Text content text size 값 설정
     *
     * @param size : 텍스트 크기 int 값
     */
    public void setContentTextSize(int size) {

        mApmsPopUtil.setContentTextSize(size);
    }

    /**
     * Popup 하단 배경 이미지 설정
     *
     * @param imgName : 이미지 파일명(assets)
     */
    public void setBottomBackImgResource(String imgName) {

        mApmsPopUtil.setBottomBackImgResource(imgName);
    }

    /**
     * Popup 하단 배경 색상 설정
     *
     * @param a : 투명도, 값이 작을수록 더 투명, 0~255 범위의 int 값
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setBottomBackColor(int a, int r, int g, int b) {

        mApmsPopUtil.setBottomBackColor(a, r, g, b);
    }

    /**
     * Popup Text Type 하단 버튼 개수 설정
     *
     * @param count : 버튼 개수, 0: 버튼 없음, 1: 버튼1개, 2: 버튼 2개
     */
    public void setBottomTextBtnCount(int count) {

        mApmsPopUtil.setBottomTextBtnCount(count);
    }

    /**
     * Popup Rich Type 하단 버튼 개수 설정
     *
     * @param count : 버튼 개수, 0: 버튼 없음, 1: 버튼1개, 2: 버튼 2개
     */
    public void setBottomRichBtnCount(int count) {

        mApmsPopUtil.setBottomRichBtnCount(count);
    }

    /**
     * Popup 하단 버튼 이미지 설정
     *
     * @param imgName : 이미지 파일명(assets)
     */
    public void setBottomBtnImageResource(String... imgName) {

        mApmsPopUtil.setBottomBtnImageResource(imgName);
    }

    /**
     * 버튼 텍스트 뷰 사용 여부 설정
     *
     * @param flag 하단 버튼 내부 텍스트뷰 사용 여부, setBottomBtnTextName()와 같이 사용
     */
    public void setBottomTextViewFlag(Boolean flag) {

        mApmsPopUtil.setBottomTextViewFlag(flag);
    }

    /**
     * Popup 하단 버튼 텍스트 설정
     *
     * @param btnTextArray : 버튼 텍스트
     */
    public void setBottomBtnTextName(String... btnTextArray) {

        mApmsPopUtil.setBottomBtnTextName(btnTextArray);
    }

    /**
     * Text 하단 버튼 텍스트 색상 설정
     *
     * @param r : red 범위는 0~255 범위의 int 값
     * @param g : green 범위는 0~255 범위의 int 값
     * @param b : blue 범위는 0~255 범위의 int 값
     */
    public void setBottomBtnTextColor(int r, int g, int b) {

        mApmsPopUtil.setBottomBtnTextColor(r, g, b);
    }

    /**
     * 텍스트형 하단 버튼 텍스트 크기 설정
     *
     * @param size : 텍스트 크기 int 값
     */
    public void setBottomBtnTextSize(int size) {

        mApmsPopUtil.setBottomBtnTextSize(size);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // point 2. pms popup util 함수 사용 - 이벤트
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Popup Text Button 클릭 이벤트 Listener 지정 함수
     *
     * @param btnEventListeners : 버튼 개수별 버튼이벤트를 지정(e.g 2개 : setTextBottomBtnClickListener(btnListener1, btnListener2);)
     */
    public void setTextBottomBtnClickListener(APMSPopupUtil.btnEventListener... btnEventListeners) {

        mApmsPopUtil.setTextBottomBtnClickListener(btnEventListeners);
    }

    /**
     * Popup Rich Button 클릭 이벤트 Listener 지정 함수
     *
     * @param btnEventListeners : 버튼 개수별 버튼이벤트를 지정(e.g 2개 : setRichBottomBtnClickListener(btnListener1, btnListener2);)
     */
    public void setRichBottomBtnClickListener(APMSPopupUtil.btnEventListener... btnEventListeners) {

        mApmsPopUtil.setRichBottomBtnClickListener(btnEventListeners);
    }

    /**
     * Popup 링크 터치 이벤트 Listener 지정 함수
     *
     * @param touchEventListener : 터치이벤트를 지정
     */
    public void setRichLinkTouchListener(APMSPopupUtil.touchEventListener touchEventListener) {

        mApmsPopUtil.setRichLinkTouchListener(touchEventListener);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // point 3. pms popup util 함수 사용 - xml
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 텍스트형 팝업 커스터마이징 레이아웃 지정 함수
     *
     * @param id : 레이아웃 key Id값으로 지정
     */
    public void setLayoutXMLTextResId(String id) {

        mApmsPopUtil.setLayoutXMLTextResId(id);
    }

    /**
     * 리치형 팝업 커스터마이징 레이아웃 지정 함수
     *
     * @param id : 레이아웃 key Id값으로 지정
     */
    public void setLayoutXMLRichResId(String id) {

        mApmsPopUtil.setLayoutXMLRichResId(id);
    }

    /**
     * 텍스트형 팝업 커스터마이징 레이아웃 버튼 일치 지정 함수
     *
     * @param name : 버튼 type 값으로 지정
     */
    public void setXMLTextButtonType(String... name) {

        mApmsPopUtil.setXMLTextButtonType(name);
    }

    /**
     * 텍스트형 팝업 커스터마이징 레이아웃 버튼 일치 지정 함수
     *
     * @param name : 버튼 tagName 값으로 지정
     */
    public void setXMLTextButtonTagName(String... name) {

        mApmsPopUtil.setXMLTextButtonTagName(name);
    }

    /**
     * 리치형 팝업 커스터마이징 레이아웃 버튼 일치 지정 함수
     *
     * @param name : 버튼 type 값으로 지정
     */
    public void setXMLRichButtonType(String... name) {

        mApmsPopUtil.setXMLRichButtonType(name);
    }

    /**
     * 리치형 팝업 커스터마이징 레이아웃 버튼 일치 지정 함수
     *
     * @param name : 버튼 tagName 값으로 지정
     */
    public void setXMLRichButtonTagName(String... name) {

        mApmsPopUtil.setXMLRichButtonTagName(name);
    }

    // xml flag 변경 값
    public void setXmlAndDefaultFlag(Boolean flag) {

        // The util receives this value as is. initialize passes the negation of xmlFlag.
        mApmsPopUtil.setXmlAndDefaultFlag(flag);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // point 4. pms popup util 함수 사용 - util 함수
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Activity getActivity() {

        return mApmsPopUtil.getActivity();
    }

    public String getWebLinkUrl() {

        return mApmsPopUtil.getWebLinkUrl();
    }

    public void commit() {

        // Setters only hand values to APMSPopupUtil, and saveMapData is what stores them. Any
        // attribute changed after the last commit needs another commit.
        mApmsPopUtil.saveMapData();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // etc
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 기본 APMSPopup 속성 값을 설정한다.
     */
    public void setDefaultPopup() {

        // 팝업 배경 색상(타이틀영역~내용영역~버튼영역 까지 팝업 배경 색상설정)
        setPopUpBackColor(128, 128, 128, 200);

        // 상단 타이틀 영역
        setTopLayoutFlag(true);
        // With "text", the title comes from setTopTitleName rather than an image resource.
        setTopTitleType("text");

        setTopTitleTextColor(255, 255, 255);
        // Uses the layoutName from the most recent four-argument getInstance call, or "" if none.
        setTopTitleName(titleName); // 팝업 메세지 타이틀

        // 컨텐츠 영역
        setContentTextColor(255, 255, 255); // 컨텐츠 영역 텍스트 색상

        // The text popup shows two buttons (close, detail) and the rich popup shows one (close).
        // The name and listener lists below follow these counts in order.
        setBottomTextBtnCount(2); // 버튼 사용 개수 적용
        setBottomRichBtnCount(1); // 버튼 사용 개수 적용

        // 하단 버튼 영역
        setBottomTextViewFlag(false); // 하단 버튼 내부 텍스트뷰 사용 여부
        // Two names for the two text buttons, in the same order as the listeners passed to
        // setTextBottomBtnClickListener.
        setBottomBtnTextName("닫기", "자세히 보기"); // 버튼 text 개수는 버튼 개수랑 맞추도록 한다.

        // 버튼 이벤트
        setTextBottomBtnClickListener(closeListener, detailListener);
        // The rich popup's single button only closes the Activity, without sending the read
        // broadcast.
        setRichBottomBtnClickListener(closeListener);

        // 링크 터치 이벤트
        setRichLinkTouchListener(linkTouchListener);

        // 변경된 팝업 속성 값들을 설정한다.
        commit();

    }

    /**
     * read 관련 receiver 에 intent 전송
     */
    public void startNotiReceiver() {

        // The message id is logged before it is added to the read list.
        CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));

        // 읽음 목록을 pref 에 바로 저장
        APMSUtil.arrayToPrefs(getActivity(), "read_list",
                APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));

        String receiverClass = ProPertiesFileUtil.getString(getActivity(), "noti_receiver_class");
        Intent innerIntent = null;
        // Two-stage target lookup. An explicit receiver class from "noti_receiver_class" is tried
        // first. If that key is absent or the class cannot be loaded, an action from
        // "noti_receiver" is used instead, and a fixed action string is the last resort.
        if (receiverClass != null) {
            try {
                Class<?> cls = Class.forName(receiverClass);
                // The push payload is copied from the popup Activity's launching Intent, so this
                // must run before finish() is called in detailListener.
                innerIntent = new Intent(getActivity(), cls).putExtras(getActivity().getIntent().getExtras()); // 푸쉬 데이터 전달
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 사용자 receiver 설정이 없으면, 기본 receiver action 으로 전송
        if (innerIntent == null) {
            CLog.d("innerIntent is null");
            receiverClass = ProPertiesFileUtil.getString(getActivity(), "noti_receiver");
            if (receiverClass == null) {
                // Fallback action used when neither properties key is set.
                receiverClass = "com.pms.sdk.notification";
            }
            CLog.d("receiverClass : " + receiverClass);
            innerIntent = new Intent(receiverClass).putExtras(getActivity().getIntent().getExtras()); // 푸쉬 데이터 전달
            // Limiting the action broadcast to this app's package keeps other apps from receiving
            // the push extras. It also lets manifest-declared receivers in this app get it as an
            // explicit broadcast.
            innerIntent.setPackage(getActivity().getPackageName());
        }

        // Sent through the popup Activity, so it must still be attached at this point.
        getActivity().sendBroadcast(innerIntent);

    }

    /**
     * click 시 메시지를 읽음 목록에 저장
     */
    public void startClickEvent() {
        CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));
        // 읽음 목록을 pref 에 바로 저장
        APMSUtil.arrayToPrefs(getActivity(), "read_list",
                APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));
    }
}
