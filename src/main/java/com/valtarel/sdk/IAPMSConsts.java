/*
 * Holds the SDK's shared constants as interface fields, which Java makes implicitly public, static
 * and final, so any class reads them as IAPMSConsts.X or, by implementing the interface, by bare
 * name. The values fall into groups: intent action names, three-digit result codes, HTTP endpoint
 * names and request keys, storage and preference keys, tracking payload keys, property names and
 * popup view kinds. The interface has no methods and no state. Every value is a compile-time
 * constant, so javac copies it into each class that uses it, and changing one means rebuilding
 * those classes too.
 */
package com.valtarel.sdk;

public interface IAPMSConsts {

	/**
	 * Both values are bare file names with extensions and no directory part.
	 */
	String APMS_PROPERY_NAME = "apms.properties";
	String APMS_JS_NAME = "apms-sdk.js";
	String APMS_VERSION = "2.4.3";

	String TAS_VERSION = "1.0.0";


	String PREF_FILE_NAME = "pref_pms";
	/**
	 * ACTION_SESSION_TIME_OUT shares the "MQTT." prefix with the actions declared further down;
	 * action strings compared with equals must match case and punctuation exactly.
	 */
	String ACTION_SESSION_TIME_OUT = "MQTT.SESSION_TIME_OUT";
	/**
	 * These two values are fully qualified action strings rather than short names, so a filter or
	 * equals check against them must use this exact spelling.
	 */
	String ACTION_RECEIVE = "com.google.android.fcm.intent.RECEIVE";
	String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	String RECEIVER_PUSH = "com.valtarel.sdk.push";

	/**
	 * These literals spell out system broadcast actions in full; a filter built from them matches
	 * only when every character equals the action string actually sent.
	 */
	String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
	String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
	String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.ACTION_PACKAGE_RESTARTED";


	/**
	 * Short action names come in two families, "MQTT." and "SENDER."; all ten action values
	 * starting with those prefixes are distinct, so a chain of equals checks over them takes at
	 * most one branch.
	 */
	String ACTION_RECONNECT = "MQTT.RECONNECT";
	String ACTION_START = "MQTT.START";
	String ACTION_STOP = "MQTT.STOP";
	String ACTION_POLLING = "MQTT.POLLING";
	String ACTION_FORCE_START = "MQTT.FORCE_START";
	String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";
	String ACTION_SENDER_START = "SENDER.START";
	String ACTION_SENDER_STOP = "SENDER.STOP";
	String ACTION_RESTART = "MQTT.RESTART";

	String ACTION_MQTT_BUNDLE = "MQTT_BUNDLE"; //MQTT data put the Bundle key

	/*
	 * Error CODE
	 */
	String CODE_SUCCESS = "000";		//SUCCESS

	/**
	 * Result codes are three-digit Strings, so compare them with equals rather than ==, and keep
	 * the leading zeros of "000". The first digit groups them: 1xx for parameter problems, 2xx for
	 * internal or other failures, 9xx for session, network and license states.
	 */
	String CODE_NULL_PARAM = "100";		//파라메터값이 NULL일때
	String CODE_WRONG_SIZE_PARAM = "101";	//파라메터값의 크기가 맞지 않을때
	String CODE_WRONG_PARAM = "102";		//파라메터값이 맞지 않을때
	String CODE_DECRPYT_FAIL = "103";	//파라메터 결과 복호화 에러일때
	String CODE_PARSING_JSON_ERROR = "104";	//결과값 JSON 변환 오류발생일때
	String CODE_WRONG_SESSION = "105";	//JSON 세션값 Double 변환 에러
	String CODE_ENCRYPT_ERROR = "106";	//파라메터 암호화 에러일때

	/**
	 * CODE_API_INVALID ("109") falls in the parameter band and, unlike its neighbours, has no
	 * message text beside it.
	 */
	String CODE_API_INVALID = "109";

	String CODE_INNER_ERROR = "200";	//[FAIL]-내부 오류입니다.
	String CODE_EXTRA_ERROR = "201";	//[FAIL]-기타 오류입니다.

	//License 확인
	String CODE_SESSION_EXPIRED = "901";	//[FAIL]-세션이 만료되었습니다.
	String CODE_CONNECTION_ERROR = "902";	//[FAIL]-Network 연결이 되지 않았습니다.
	String CODE_NOT_RESPONSE ="903";					//[FAIL]-서버에 응답이 없습니다.
	String CODE_URL_IS_NULL ="904";					//[FAIL]-APMS_URL 값을 선언해 주세요.
	String CODE_PARAMS_IS_NULL ="905";					//[FAIL]-파라메터는 NULL이 될수 없습니다.
	String CODE_LICENSE_PENDING ="906";					//[FAIL]-라이선스 대기중 입니다.
	String CODE_LICENSE_EXPIRED ="907";					//[FAIL]-라이선스 기간이 만료되었습니다.
	String CODE_APP_DENY ="908";					//[FAIL]-APP 접근이 차단되었습니다.


	/**
	 * "999" is separate from the bands above, but a check on the first digit alone would lump it
	 * with the 9xx license and network codes.
	 */
	String CODE_UNKNOWN = "999";	// 알수없는 오류입니다.


	/*
	 * PARAM CODE
	 */
	String KEY_API_DEFAULT="d";
	/**
	 * KEY_API_DEFAULT, just above, holds "d", the same value as KEY_DATA further down, so either
	 * name reads or writes one JSON key.
	 */
	String KEY_API_CODE="code";		//JSON Result FIELD
	String KEY_API_MSG="msg";			//JSON Result FIELD

	/*
	 * Protocol
	 */
	String PROTOCOL_SSL = "S";
	/**
	 * Both protocol values are single upper-case letters; a stored choice compared against them
	 * must use the same case.
	 */
	String PROTOCOL_TCP = "T";


	/*
	 * Http
	 * API
	 */
	String API_GET_SIGNKEY = "getSignKey.m";			//SIGN KEY
	/**
	 * Endpoint values are file names ending in ".m" with no leading slash. With plain string
	 * concatenation the base must supply the slash: a base ending in "api/" plus "visit.m" gives
	 * "api/visit.m", while one ending in "api" gives "apivisit.m".
	 */
	String API_DEVICE_CERT = "deviceCert.m";			//디바이스 인증
	String API_LOGIN_PMS = "loginPms.m";			//로그인
	String API_LOGOUT_PMS = "logoutPms.m";		//로그아웃
	String API_SESSION_START = "sessionStart.m";		//세션 시작
	String API_SESSION_END = "sessionEnd.m";		//세션 종료
	String API_VISIT = "visit.m";					//Page View
	String API_EVENT = "event.m";					//Event

	String API_NEW_MSG = "newMsg.m";				//메시지 확인 요청
	String API_READ_MSG = "readMsg.m";			//메시지 읽음 요청
	String API_CLICK_MSG = "clickMsg.m";			//메시지 클릭 요청
	String API_PURCHASE ="purchase.m";
	String API_CART = "cart.m";								//장바구니

	String API_COLLECT_LOG ="collectLog.m";
	String API_CRASH ="crash.m";

	String API_SET_CONFIG ="setConfig.m";

	/*
	 * Http Parameter KEY
	 */
	String KEY_DATA = "d";
	/**
	 * Parameter keys are case-sensitive field names, and several are single letters: KEY_MSG_ID is
	 * "i" and KEY_MSG_TYPE is "t", the same value as PARAM_KEY_TYPE in the tracking group.
	 */
	String KEY_APP_KEY = "appKey";
	String KEY_DEVICE_ID = "deviceId";
	String KEY_APP_VERSION = "appVersion";
	String KEY_SDK_VERSION = "sdkVersion";
	String KEY_OS_VERSION = "osVersion";
	String KEY_DEVICE = "device";
	String KEY_PUSHTOKEN = "pushToken";
	String KEY_JAILBREAK = "jailBreak";
	String KEY_APPUSER_ID = "appUserId";
	/**
	 * KEY_APPUSER_ID ("appUserId") and KEY_APP_USER_ID ("id") differ in their names only by an
	 * underscore but carry different values, so swapping them sends a different field.
	 */
	String KEY_APP_USER_ID = "id";
	String KEY_NEW_USER = "newUser";
	String KEY_RETAINED_USER = "retainedUser";
	String KEY_UNIQUE_USER = "uniqueUser";
	String KEY_NETWORK_STATE = "networkState";
	String KEY_IP_ADDRESS = "ipAddress";
	String KEY_SESSION_ID = "sessionId";
	String KEY_MSG_ID = "i";
	String KEY_MSG = "message";
	String KEY_START_TIME = "startTime";
	String KEY_END_TIME = "endTime";
	String KEY_DUR_SECONDS = "durSeconds";
	String KEY_APPTRACT_STATE = "apptractState";
	/**
	 * KEY_ENC_PARAM is "data", the same string as TRACKING_KEY_DATA, while KEY_DATA is "d"; go by
	 * the value, not the name.
	 */
	String KEY_ENC_PARAM = "data";
	String KEY_POPUP_FLAG = "popupFlag";
	String KEY_MSG_TYPE = "t";
	/**
	 * KEY_HOST_NAME holds a URI scheme prefix including "://" rather than a field name. It
	 * therefore fits a startsWith check or a join in front of a host part.
	 */
	String KEY_HOST_NAME = "app://";
	String KEY_PLATFORM = "platform";

	String KEY_FULL_NETWORK_STATE_WIFI="WIFI";
	String KEY_FULL_NETWORK_STATE_3G="3G/LTE";

	/*
	 * Http State
	 */
	String FLAG_Y = "Y";
	String FLAG_N = "N";


	// User
	String DB_APP_USER_ID = "app_user_id";
	/**
	 * Storage key values mix case ("retained_User", "unique_User" beside "new_user"), and a lookup
	 * spelled with different case is a different key.
	 */
	String DB_NEW_USER = "new_user";
	String DB_RETAINED_USER = "retained_User";
	String DB_UNIQUE_USER = "unique_User";

	// Session
	long EXPIRE_RETAINED_TIME = 1800000L; //30 * 60 * 1000 =1800000L
	/**
	 * EXPIRE_RETAINED_TIME, above, is in milliseconds like DAY_PERIOD_TO_MILLI_SEC, and one day
	 * holds 48 such spans (86,400,000 / 1,800,000).
	 */
	String DB_SESSION_ID = "session_id";
	String DB_SESSION_START_FALG = "session_start_falg";
	String DB_SESSION_END_FALG = "session_end_falg";

	// Resource
	String CONTENT_BACKGROUND_COLOR = "content_background_color";
	/**
	 * Each area (content, popup, top, bottom) has a colour key paired with a resource-id key.
	 * TOP_TITLE_TEXT and TOP_TITLE_IMAGE hold the plain words "text" and "image", unlike the
	 * "top_"-prefixed keys around them.
	 */
	String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";
	String CONTENT_TEXT_COLOR = "content_text_color";
	String CONTENT_TEXT_SIZE = "content_text_size";
	String POPUP_BACKGROUND_COLOR = "popup_background_color";
	String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";
	String TOP_BACKGROUND_COLOR = "top_background_color";
	String TOP_BACKGROUND_RES_ID = "top_background_res_id";
	String TOP_TITLE_RES_ID = "top_title_res_id";
	String TOP_TITLE_TYEP = "top_title_type";
	String TOP_TITLE_TEXT = "text";
	String TOP_TITLE_IMAGE = "image";
	String TOP_TITLE_TEXT_COLOR = "top_text_color";
	String TOP_TITLE_SIZE = "top_text_size";
	String TOP_TITLE_TEXT_DATA = "top_title_text_data";
	String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color";
	String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id";
	String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count";
	String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count";
	String TOP_LAYOUT_FLAG = "top_layout_flag";


	String POPUP_ACTIVITY = "popup_activity";
	String RECEIVER_CHANGE_POPUP = "receiver_popup_change";

	// Install
	String DB_LICENSE_FLAG = "license_flag";		//Y, N, E, P
	/**
	 * The letters listed for DB_LICENSE_FLAG include "P" and "E", the same strings as
	 * LICENSE_PENDING and LICENSE_EXPIRED further down.
	 */
	String DB_ENC_KEY = "enc_key";
	String DEFAULT_ENC_KEY = "YOUR_DEFAULT_KEY";
	/**
	 * DB_APP_KEY holds "app_key", the same string as PRO_APP_KEY, and DB_TAS_CHANNEL_KEY equals
	 * PRO_TAS_CHANNEL_KEY. If both names are used with one store, they reach one entry.
	 */
	String DB_APP_KEY = "app_key";
	String DB_APP_FIRST_START = "app_first_start";

	String DB_SERVER_URL = "server_url";
	String DB_MQTT_SERVER_TCP_URL = "mqtt_server_tcp_url";
	String DB_MQTT_SERVER_SSL_URL = "mqtt_server_ssl_url";
	String DB_MQTT_SERVER_CHECK = "mqtt_server_check";
	String DB_API_SERVER_CHECK = "api_server_check";
	String DB_APP_KEY_CHECK = "app_key_check";
	String DB_UUID = "unique_id";
	String DB_PRIVATE_FLAG = "private_flag";
	String DB_PRIVATE_LOG_FLAG = "private_log_flag";
	String DB_API_LOG_FLAG = "api_log_flag";
	String DB_PRIVATE_PROTOCOL = "private_protocol";
	String DB_SDK_LOCK_FLAG = "sdk_lock_flag";
	String DB_GCM_TOKEN = "registration_id";
	String DB_ADID = "google_adid";
	String DB_LOGINED_CUST_ID = "logined_cust_id";
	String DB_LOCATION_FLAG = "location_flag";
	/**
	 * NO_TOKEN and NO_ADID are camel-case values, unlike the snake-case key names around them.
	 */
	String NO_TOKEN = "noToken";
	String NO_ADID = "noADID";
	String PRF_STRING_ID = "prefTasID";

	/*
	 * Dialog, Activity
	 */
	String DB_ISPOPUP_ACTIVITY = "ispopup_activity";
	String DB_VIBE_FLAG = "vibe_flag";
	String DB_RING_FLAG = "ring_flag";
	String DB_MSG_FLAG = "msg_flag";
	String DB_MKT_FLAG = "mkt_flag";
	String DB_NOTI_FLAG = "noti_flag";
	String DB_APP_TRACK_FLAG = "app_track_flag";
	String DB_APP_DENY_FLAG = "app_deny_flag";
	String DB_ALERT_FLAG = "alert_flag";

	String DB_YESTERDAY = "yesterday";
	String DB_LICENSE_YESTERDAY = "license_yesterday";
	String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";
	String DB_SENDER_COUNT = "sender_count";
	String DB_SENDER_TIME = "sender_time";
	String DB_USER_ID = "user_id";
	String DB_PAGE_VIEW_LAST = "page_view_last";
	String DB_ETQ_START = "etq_start";
	String DB_ETQ_END = "etq_end";
	String DB_USER_DATA = "user_data";
	String DB_IMMEDIATELY_SENDER = "immediately_sender";
	String DB_MAX_USER_MSG_ID = "max_user_msg_id";
	String DB_APP_SYSTEM_DATA = "app_system_data";

	String DB_NOTI_CHANNEL_ID = "noti_channel_id";

	String DB_PUSH_MSG_ID = "push_msg_id";

	long JOB_SCHEDULER_INTERVAL = 1000; //1 second
	/**
	 * The two IDs differ by one, so they stay separate wherever they are compared or registered.
	 */
	int JOB_SCHEDULER_ID = 0x1000;
	int JOB_SCHEDULER_ID_NETWORK_CHANGED = 0x1001;


	/**
	 * 24 * 60 * 60 is computed in int as 86,400, then the 1000L operand makes the last multiply
	 * long, giving 86,400,000 ms; javac folds the expression to that constant.
	 */
	long DAY_PERIOD_TO_MILLI_SEC = 24 * 60 * 60 *1000L;
	String DB_ONEDAY_LOG = "oneday_log";


	String PRO_NOTI_O_BADGE = "noti_o_badge";
	String PRO_SET_NOTI_O_BADGE = "default_noti_badge";
	String DB_CUST_ID = "cust_id";

	/*
	 * TRACKING
	 */
	String TRACKING_KEY_SESSION_START = "ssStart";
	/**
	 * Session tracking keys are the shortened "ssStart" and "ssEnd", and like all keys here they
	 * are case sensitive.
	 */
	String TRACKING_KEY_SESSION_END = "ssEnd";
	String TRACKING_KEY_SYS = "system";
	String TRACKING_KEY_DATA = "data";
	String TRACKING_KEY_CHANNEL_KEY = "key";

	//SYSTEM
	String TRACKING_SYS_KEY_DEVICE= "device";
	String TRACKING_SYS_KEY_OS = "os";
	String TRACKING_SYS_KEY_APP_VER = "appVer";
	String TRACKING_SYS_KEY_CARRIER = "carrierName";
	String TRACKING_SYS_KEY_LOCALE = "locale";

	//DATA
	String TRACKING_DATA_KEY_NAME = "name";
	String TRACKING_DATA_KEY_PHONE = "phone";
	String TRACKING_DATA_KEY_EMAIL = "email";
	String TRACKING_DATA_KEY_TAGS = "tags";
	String TRACKING_DATA_KEY_VALUE = "value";
	String TRACKING_DATA_KEY_DATA1 = "data1";
	String TRACKING_DATA_KEY_DATA2 = "data2";
	String TRACKING_DATA_KEY_DATA3 = "data3";
	String TRACKING_DATA_KEY_DATA4 = "data4";
	String TRACKING_DATA_KEY_DATA5 = "data5";
	String TRACKING_DATA_KEY_CATEGORY = "category";
	String TRACKING_DATA_KEY_PAGENAME = "pageName";
	String TRACKING_DATA_KEY_ENC = "enc";


	String TRACKING_DATA_VALUE_ENC_SEED = "seed";


	/*
	 * Tracking TYPE
	 */
	String TRACKING_TYPE_PROP = "prop";
	/**
	 * Tracking types are short codes, mostly three letters ("opn", "sys", "evt", "err"), alongside
	 * the longer "prop", "view" and "custom". All seven values are distinct.
	 */
	String TRACKING_TYPE_OPEN = "opn";
	String TRACKING_TYPE_SYSTEM = "sys";
	String TRACKING_TYPE_EVENT = "evt";
	String TRACKING_TYPE_PAGE_VIEW = "view";
	String TRACKING_TYPE_CRASH = "err";
	String TRACKING_TYPE_CUSTOM = "custom";


	String TRACKING_INFO_KEY_HOSTNAME = "hostname";
	String TRACKING_INFO_KEY_PAGENAME = "pagename";
	String TRACKING_INFO_KEY_PAGETITLE = "pagetitle";
	String TRACKING_INFO_KEY_CURRENTPAGE = "currPage";
	String TRACKING_INFO_KEY_LASTPAGE = "lastPage";
	/*
	 * Event Action NAME
	 */
	String EVENT_ACTION_UI = "ui";
	/**
	 * Event action names are lower case, and "cart_abandon" is the only one that joins two words
	 * with an underscore.
	 */
	String EVENT_ACTION_LOGIN = "login";
	String EVENT_ACTION_PURCHASE = "purchase";
	String EVENT_ACTION_CART = "cart";
	String EVENT_ACTION_JOIN = "join";
	String EVENT_ACTION_CART_ABANDON = "cart_abandon";

	String ERROR_TYPE_CRASH ="crash";
	String ERROR_TYPE_ERROR ="error";

	/**
	 * TYPE_PREV "P" equals LICENSE_PENDING and TYPE_NEXT "N" equals FLAG_N, so these single
	 * letters mean something only next to the field that holds them.
	 */
	String TYPE_PREV = "P";
	String TYPE_NEXT = "N";


	//Notification
	String KEY_NOTI_MSG = "notiMsg";
	String KEY_NOTI_TITLE = "notiTitle";
	String KEY_NOTI_IMG = "notiImg";
	String KEY_SOUND = "sound";
	String LICENSE_PENDING = "P";
	String LICENSE_EXPIRED = "E";
	String LICENSE_ACTIVITY = "A";
	String PRE_DOWNLOAD_SERVER_URL = "download_server_url";
	String DB_TAS_CHANNEL_KEY = "tas_channel_key";
	String DB_SSL_SIGN_KEY="ssl_sign_key";
	String DB_SSL_SIGN_PASS="ssl_sign_pass";

	/*
	 * Property
	 */
	String PRO_APP_KEY="app_key";
	String PRO_MQTT_SERVER_URL_TCP="mqtt_server_url_tcp";
	String PRO_MQTT_SERVER_URL_SSL="mqtt_server_url_ssl";
	String PRO_GCM_PROJECT_ID="gcm_project_id";
	String PRO_API_SERVER_URL="api_server_url";
	String PRO_MQTT_POLLING_FLAG ="mqtt_polling_flag";
	String PRO_MQTT_POLLING_INTERVAL="mqtt_polling_interval";
	String PRO_MQTT_FLAG ="mqtt_flag";
	String PRO_MQTT_SERVER_KEEPALIVE = "mqtt_server_keepalive";
	String PRO_MQTT_EXTEND_RECEIVER="mqtt_extend_receiver";
	String PRO_SCREEN_WAKEUP_FLAG="screen_wakeup_flag";
	String PRO_MQTT_WAKEUP_TIME = "mqtt_wakeup_time";
	String PRO_DEBUG_FALG="debug_flag";
	String PRO_DEBUG_LOG_FLAG="debug_log_falg";
	String PRO_DEBUG_TAG="debug_tag";
	String PRO_NOTI_RECEIVER_CLASS="noti_receiver_class";
	String PRO_PUSH_RECEIVER_CLASS="push_receiver_class";
	String PRO_NOTI_RECEIVER="noti_receiver";
	String PRO_NOTI_GROUP_FLAG="noti_group_flag";
	String PRO_ENABLE_APMS_UUID="enable_ApmsUUID";

	String PRO_PUSH_POPUP_ACTIVITY = "push_popup_activity";
	/**
	 * The constant name reads SHOWINT, but its string is "push_popup_showing_flag"; only the
	 * string takes part at runtime. Likewise, PRO_DEBUG_LOG_FLAG's value is spelled
	 * "debug_log_falg".
	 */
	String PRO_PUSH_POPUP_SHOWINT_FLAG = "push_popup_showing_flag";
	String PRO_PUSH_POPUP_SHOWING_TIME = "push_popup_showing_time";

	String PRO_USE_LOCATION= "use_location";

	/*
	 * Pref
	 */
	String PREF_START_TIME="pref_start_time";
	/**
	 * PREF_READ_LIST and PREF_CLICK_LIST lack the "pref_" prefix most keys in this group carry, so
	 * a search for "pref_" misses them.
	 */
	String PREF_READ_LIST ="read_list";
	String PREF_WEB_LINK_URL ="pref_web_link_url";
	String PREF_START_DURATION_TIME="pref_start_duration_time";
	String PREF_APP_USER_ID = "pref_app_user_id";
	String PREF_ENC_KEY = "pref_enc_key";
	String PREF_SSID_ID = "pref_ssid";
	String PREF_IS_RETAINED_RUN="pref_is_retained_run";
	String PREF_SYSTEM_START_TIME="pref_system_start_time";
	String PREF_PREV_EVENT_ID="pref_prev_event_id";
	String PREF_PREV_EVENT_TIME="pref_prev_event_time";
	String PREF_LAST_START_TIME="pref_last_start_time";
	String PREF_CLICK_LIST="click_list";
	String PREF_BADGE_COUNT="pref_badge_count";
	String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
	String PREF_LAST_API_TIME = "pref_last_api_time";
	String PREF_POPUP_SETTING = "pref_popup_setting";

	String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";
	String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";
	String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";

	String XML_TEXT_BUTTON_TAG_NAME = "xml_text_button_tag_name";
	String XML_TEXT_BUTTON_TYPE = "xml_text_button_type";
	String XML_RICH_BUTTON_TAG_NAME = "xml_rich_button_tag_name";
	String XML_RICH_BUTTON_TYPE = "xml_rich_button_type";

	String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name";
	String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color";
	String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size";
	String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state";
	String BOTTOM_BTN_RICH_CLICKLISTENER = "bottom_btn_rich_clickListener";
	String BOTTOM_BTN_TEXT_CLICKLISTENER = "bottom_btn_text_clickListener";
	String BOTTOM_BTN_RES_ID = "bottom_btn_res_id";

	String WEB_LINK_RICH_TOUCHLISTENER = "web_link_rich_touchListener";


	/*
	 * MaxOn Tracking 용 KEY
	 */
	String PARAM_KEY_SCREEN_W = "cw";
	/**
	 * Tracking parameter keys are two to five characters long. PARAM_KEY_SID ("sid") and
	 * PARAM_KEY_SSID ("ssId") differ in both letters and case. PARAM_VALUE_OS and PARAM_VALUE_SID
	 * are values, not keys.
	 */
	String PARAM_KEY_SCREEN_H = "ch";
	String PARAM_KEY_TYPE_OS="p";
	String PARAM_VALUE_OS="a";
	String PARAM_KEY_MAID = "maId";
	String PARAM_KEY_USERID = "userId";
	String PARAM_KEY_SID = "sid";
	String PARAM_KEY_SSID = "ssId";
	String PARAM_KEY_TYPE = "t";
	String PARAM_KEY_TIME = "ts";

	String PARAM_VALUE_SID="tas";


	/*
	 * DEV CERT
	 */
	String DEVICECERT_COMPLETE = "devicecert_complete";
	/**
	 * Device-cert states are lower-case words sharing the "devicecert_" prefix, unlike the
	 * single-letter license states.
	 */
	String DEVICECERT_PROGRESS = "devicecert_progress";
	String DEVICECERT_PENDING = "devicecert_pending";
	String DEVICECERT_FAIL = "devicecert_fail";


	/*
	 * popup type
	 */
	int LINEARLAYOUT = 2;
	/**
	 * The eight view kinds use each int from 1 to 8 exactly once, though they are declared out of
	 * order. A switch over them therefore has no duplicate labels, and a new kind needs an unused
	 * value such as 9.
	 */
	int IMAGEVIEW = 5;
	int TEXTVIEW = 1;
	int BUTTON_VIEW = 6;
	int IMAGE_BUTTON = 7;
	int WEBVIEW = 3;
	int PROGRESSBAR = 4;
	int RELATIVELAYOUT = 8;

	/**
	 * Both default sizes are bare ints, and nothing here fixes their unit.
	 */
	int TEXT_DEFAULT_SIZE = 15;
	int TITLE_TEXT_DEFAULT_SIZE = 25;

	String PRO_TAS_CHANNEL_KEY ="tas_channel_key";
	String PRO_TAS_SERVER_URL ="tas_server_url";
	String PRO_TAS_IMAGE_NAME = "tas_image_name";

	String PRO_BIG_TEXT_MODE="big_text_mode";

}
