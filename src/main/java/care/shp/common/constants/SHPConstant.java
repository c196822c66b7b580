/*
 * Central set of shared constants for the app: build labels, text encodings and HTTP verb strings,
 * input-validation regular expressions, timing values, database table and column names, alarm
 * settings and server endpoint paths. All fields are static final and callers read them directly.
 * The nested DATABASE class names the database file, its version, tables and columns. Url builds
 * BASE_URL from a scheme and host and lists paths relative to it. ConfigAlarm holds alarm keys,
 * enums and repeat labels. Static final String and primitive literals are compile-time constants
 * that get copied into calling classes, so changing one means rebuilding those callers; BASE_URL
 * is the exception because it is computed when Url loads.
 */
package care.shp.common.constants;

import care.shp.BuildConfig;

public class SHPConstant {

    /**
     * Build type labels; BASE_URL does not use these and compares BuildConfig.BUILD_TYPE against
     * the literal "release" instead.
     */
    public static final String BUILD_POC = "poc";
    public static final String BUILD_DEBUG = "debug";

    public static final String ENCODING_UTF_8 = "utf-8";
    public static final String ENCODING_KSC_5601 = "KSC-5601";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String DELETE = "DELETE";

    public static final String FORM_DATA_BOUNDARY = "93a453a3f54f96de22c4242f647ffc74ba6e1b63";
    public static final String SIGN_UP_TYPE_EMAIL = "email";
    public static final String SIGN_UP_TYPE_KAKAO = "kakao";
    public static final String SIGN_UP_TYPE_FACEBOOK = "facebook";

    //Email select 0:삼성, 1:직접입력
    public final static int SELECT_SAMSUNG_EMAIL_TYPE = 0;
    public final static int SELECT_DIRECT_EMAIL_TYPE = 1;
    public final static String EMAIL_PATTERN = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-z]{2,}+$";
    /**
     * There are no anchors and the quantifier is a star, so under String.matches the whole
     * nickname must consist of digits, Latin letters, Hangul compatibility consonants and vowels,
     * or precomposed Hangul syllables, and a zero-length input also passes; under Matcher.find any
     * input yields a match.
     */
    public final static String NICK_NAME_PATTERN = "[0-9a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\ud79d]*";
    /**
     * Accepts only letters, digits, dots and hyphens, so "mail.co.kr" passes and "mail_co" fails;
     * unlike EMAIL_PATTERN it requires neither a dot nor a lowercase ending.
     */
    public final static String EMAIL_SECOND_PATTERN = "^[a-zA-Z0-9.-]+$";
    /**
     * Uses the same character set as the local part in EMAIL_PATTERN and allows no '@' at all.
     */
    public final static String COMPANY_EMAIL_FRONT_PATTERN = "^[a-zA-Z0-9._-]+$";
    /**
     * Like COMPANY_EMAIL_FRONT_PATTERN, but zero or more '@' characters may trail, so "john.doe",
     * "john.doe@" and "john.doe@@" match while "john@doe" fails because text follows the '@'.
     */
    public final static String INPUT_EMAIL_FRONT_PATTERN = "^[a-zA-Z0-9._-]+(@)*$";
    /**
     * Three lookaheads each require, anywhere in the string, a Latin letter, one listed symbol and
     * a digit, and then .{8,12} limits the total length to 8 to 12 characters. The nested [$],
     * [*], [+], [|], [/] and [?] groups are Java character-class unions that simply add those
     * single characters; dot and underscore also count as symbols. "abc123!x" (8 characters)
     * passes, and "abcdefgh1" fails for lack of a symbol.
     */
    public final static String PWD_CHARACTER_PATTERN = "^(?=.*[a-zA-Z]+)(?=.*[`~!@#[$]%\\^&[*]_[+][|]'\\[\\]\\{\\}\\(\\)<>,.[/][?]]+)(?=.*[0-9]+).{8,12}$";
    /**
     * Requires 8 to 12 characters drawn only from letters, digits and the same symbol set, but
     * checks for no mix, so "abcdefgh" passes here yet fails PWD_CHARACTER_PATTERN; together the
     * two patterns limit both content and variety.
     */
    public final static String PWD_PLACE_PATTERN = "^[a-zA-Z0-9`~!@#[$]%\\^&[*]_[+][|]'\\[\\]\\{\\}\\(\\)<>,.[/][?]]{8,12}$";

    //constants values
    public static final int CONNECTION_TIME_OUT = 60000;
    public static final int READ_TIME_OUT = 30000;


    // 1초 = 1000 millisecond.
    public static final int ONE_MINUTES = 1 * 60 * 1000;
    public static final int ONE_HOUR = 1 * 60 * 60 * 1000;   //1시간
    /**
     * The product 86,400,000 is computed in int arithmetic and widened to long only afterwards; it
     * stays under the int limit of 2,147,483,647, but a span such as 25 days (2,160,000,000) built
     * the same way would overflow before widening unless a factor carries an L suffix.
     */
    public static final long ONE_DAY_TIME = 1 * 24 * 60 * 60 * 1000;

    public final static int EMAIL_AUTH_TIME = 599;
    public final static int COMPANY_AUTH_TIME = 180;
    /**
     * 2 × 60,000 = 120,000, in the same unit as ONE_MINUTES.
     */
    public final static int SEND_SERVICE_DATA_INTERVAL_TIME = ONE_MINUTES * 2; //2분
    /**
     * 10 × 1000 = 10,000, in the same unit as ONE_MINUTES.
     */
    public final static int BAND_SCAN_INTERVAL_TIME = 10 * 1000; //10초

    public static final String CURRENT_VIEW = "ACTIVITY_CURRENT_VIEW";
    public final static String CACHENAME = "shpcash";

    public final static int SERVER_DATA_BUF_SIZE = 1024; //2^10
    public final static int BUF_SIZE = 4096; //2^12

    public static final String FILENAME = "sharescreenshot.png";

    /**
     * These "Y"/"N" flags differ from DATABASE.DATA_SEND_Y/DATA_SEND_N, which are "t"/"f", so the
     * two encodings are not interchangeable.
     */
    public static final String VALUE_Y = "Y";
    public static final String VALUE_N = "N";

    public static final int PAGE_COUNT = 10;

    /**
     * Table and column names are plain strings, and any SQL built from them addresses exactly
     * these spellings; several pairs differ only in letter case.
     */
    public static class DATABASE {

        public static final String DB_NAME = "shp.db";
        public static final int DB_VERSION = 10;   //10
        /**
         * Holds seven literal names matching, in order, BAND_RAW_TABLE, BAND_CALORIES_TABLE,
         * BAND_SLEEP_TABLE, EXERCISE_TABLE, MEAL_TABLE, MEDICINE_TABLE and WATER_TABLE. The
         * strings are repeated rather than referenced, so renaming one of those constants leaves
         * this array unchanged.
         */
        public static final String[] DB_TABLE_NAME = {"BAND_RAW", "band_calories", "band_sleep", "alarm_exercise", "alarm_meal", "alarm_medicine", "waterdrink"};

        // BAND_TABLE_START
        public static final String BAND_RAW_TABLE = "BAND_RAW";
        public final static String BAND_DATE = "BAND_DATE";
        public final static String TIME = "TIME";   //현재 시간 시(0~23)
        public final static String MSTEP = "M_STEP";
        public final static String BSTEP = "B_STEP";
        public final static String CALORIES = "CALORIES";
        public final static String DISTANCE = "DISTANCE";
        public final static String HRM = "HRM";
        public final static String SPEED = "SPEED";
        public final static String ALTITUDE = "ALTITUDE";
        public final static String STRESS = "STRESS";
        public final static String TYPE = "TYPE"; // S (스텝) 또는 E (예외) or U (try2) or UPS, USS (urban)
        /**
         * Five codes are defined for the TYPE column: S, E, U, UPS and USS. UPS and USS both begin
         * with U, so a prefix test on "U" would match all three.
         */
        public final static String TYPE_STEP = "S";
        public final static String TYPE_EX = "E";
        public final static String TYPE_URBAN = "U";    //Urban Data
        public final static String TYPE_UPS = "UPS";    // Ups(Urban position slope) Data
        public final static String TYPE_USS = "USS";    // Uss(Urban step slope) Data
        /**
         * Spelled "distance" in lowercase, which sets it apart from DISTANCE ("DISTANCE") only by
         * case.
         */
        public static final String GPS_DISTANCE = "distance";  // gps distance 정보.
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String DATE_MILLIS = "date_millis";  // 밀리 세컨드 단위로 저장.
        public static final String DATA_SEND_YN = "data_send_yn";  // 데이터 전송 여부.
        /**
         * The send flag is stored as "t" or "f", not as "Y"/"N".
         */
        public static final String DATA_SEND_Y = "t";
        public static final String DATA_SEND_N = "f";

        public static final String PAUSE_FLAG = "pause_flag";   // pause 여부.

        /**
         * Differs from BAND_DATE ("BAND_DATE") only by case.
         */
        public static final String BAND_DATE_KEY = "band_date";


        public static final String PLAYTYPE = "playType";


        //BandCaloriesInfo   //특정일자 칼로리 데이터를 저장
        public static final String BAND_CALORIES_TABLE = "band_calories";

        public static final String TOTAL_TIME = "total_time";
        public static final String TOTAL_LIGHT = "total_light";
        public static final String TOTAL_DEEP = "total_deep";

        public static final String CURRENT_SLEEP_TIME = "current_sleep_time";   //한시간간격 인식할 수 있는 string 형태 수면시간정보
        public static final String SLEEP_HOUR = "sleep_hour";           //수면 한시간간격 인식할 수 있는 int 형태 수면정보
        public static final String SLEEP_TIME = "sleep_time";           //수면 모든정보가 담긴 String 형태 수면정보
        public static final String HOUR_LIGHT = "hour_light";
        public static final String HOUR_DEEP = "hour_deep";
        public static final String START_SLEEP_TIME = "start_sleep_time";
        public static final String END_SLEEP_TIME = "end_sleep_time";

        // BAND_TABLE_END

        // WATER_TABLE_START
        public static final String WATER_TABLE = "waterdrink";
        public static final String WATER_MILLISEC = "date";
        /**
         * The water table keeps its date string in "resv1" and its send flag in "resv2", the same
         * names the alarm tables use for their RESV1/RESV2 columns, while WATER_MILLISEC maps to
         * the column named "date".
         */
        public static final String WATER_DATE = "resv1";
        public static final String WATER_AMOUNT = "amount";
        public static final String WATER_DATA_SEND_YN = "resv2";

        // WATER_TABLE_END

        //BandSleepInfo Main sleep 테이블
        public static final String BAND_SLEEP_TABLE = "band_sleep"; //day 별 수면

        /**
         * Not to be confused with DATE_MILLIS, whose value is "date_millis".
         */
        public static final String DATE_MILLISEC = "DATE_MILLISEC";


        // EXERCISE
        public final static String EXERCISE_TABLE = "alarm_exercise";
        /**
         * The three alarm tables share the column names id, time, repeat, activation, resv1 and
         * resv2; exercise and meal add "type", and medicine has "memo" instead.
         */
        public final static String EXERCISE_ID = "id";
        public final static String EXERCISE_TYPE = "type";
        public final static String EXERCISE_TIME = "time";          //HH:mm
        public final static String EXERCISE_REPEAT = "repeat";    // 일, 월, 화...
        public final static String EXERCISE_ACTIVATION = "activation";
        public final static String EXERCISE_RESV1 = "resv1";
        public final static String EXERCISE_RESV2 = "resv2";

        // MEAL
        public final static String MEAL_TABLE = "alarm_meal";
        public final static String MEAL_ID = "id";
        public final static String MEAL_TYPE = "type";
        public final static String MEAL_TIME = "time";
        public final static String MEAL_REPEAT = "repeat";      // 월수금
        public final static String MEAL_ACTIVATION = "activation";
        public final static String MEAL_RESV1 = "resv1";
        public final static String MEAL_RESV2 = "resv2";

        // MEDICINE
        public final static String MEDICINE_TABLE = "alarm_medicine";
        public final static String MEDICINE_ID = "id";      //알람 등록시 일련번호
        public final static String MEDICINE_MEMO = "memo";
        public final static String MEDICINE_TIME = "time";      //HH:mm
        public final static String MEDICINE_REPEAT = "repeat";    // 일, 월, 화...
        public final static String MEDICINE_ACTIVATION = "activation";
        public final static String MEDICINE_RESV1 = "resv1";
        public final static String MEDICINE_RESV2 = "resv2";


    }

    public static class ConfigAlarm {
        /**
         * Key used to carry an alarm id.
         */
        public static final String EXTRA_ID="extra_id";

        public enum EXERCISE_TYPE {
            BREAKFAST, LUNCH, DINNER
        }

        public enum MEAL_TYPE {
            BREAKFAST, LUNCH, DINNER
        }

        /**
         * A 24-hour, two-digit pattern in SimpleDateFormat or DateTimeFormatter syntax, so 7:05 pm
         * becomes "19:05"; it matches the HH:mm form noted for the exercise and medicine time
         * columns.
         */
        public final static String ALARM_TIME_FORMAT = "HH:mm";
        public static final String REPEAT_TYPE_EVERYDAY = "EVERYDAY";
        public static final String REPEAT_TYPE_WEEKDAYS = "WEEKDAYS";
        public static final String REPEAT_TYPE_WEEKENDS = "WEEKENDS";

        /**
         * These strings equal the enum constant names, so MEAL_TYPE.valueOf(BREAKFAST) returns
         * MEAL_TYPE.BREAKFAST and MEAL_TYPE.LUNCH.name() equals LUNCH; valueOf on any other string
         * throws IllegalArgumentException.
         */
        public static final String BREAKFAST = "BREAKFAST";
        public static final String LUNCH = "LUNCH";
        public static final String DINNER = "DINNER";
    }

    /**
     * For example, 2 hours × 60 = 120 minutes.
     */
    public static final int HOUR_TO_MINUTE = 60;

    public static class Url {
        /**
         * Both prefixes already end in "://", so a host string joins directly after them.
         */
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";

        /**
         * DEV includes an explicit port after the colon, while PRD relies on the scheme's default
         * port.
         */
        public static final String DEV = "203.0.113.10:8020";
        public static final String PRD = "www.service.example";


        /**
         * Not part of BASE_URL, so any use of it must add its own scheme prefix.
         */
        public static final String DAESANG = "apis.partner.example";

        // release 빌드는 PRD, 그 외에는 DEV 서버 사용 (시스템 속성 shp.baseUrl 이 있으면 그 주소, 예: stubs/server)
        public static final String BASE_URL = System.getProperty("shp.baseUrl", (BuildConfig.BUILD_TYPE.equals("release") ? HTTPS + PRD : HTTP + DEV) + "/shpV2");

        // login
        public static final String POST_AUTH_TOKEN = "/oauth/token";
        public static final String POST_AUTO_LOGIN_TOKEN_VALIDATE = "/oauth/validate";
        public static final String POST_OAUTH_REVOKE = "/oauth/revoke";
        public static final String GET_REQUEST_OTP = "/api/users/getOtp";
        public static final String GET_VALID_USER_OTP = "/api/users/validUserOtp";

        // register
        public static final String GET_CHECK_SNS_ACCOUNT = "/api/users/check/register";
        public static final String GET_SNS_EMAIL_DUPLICATE_CHECK = "/api/users/check/email";
        public static final String POST_USERS_REGISTER = "/api/users/simple/register";
        public static final String POST_USERS_RESTORE = "/api/users/restore";
        public static final String GET_USERS_CHECK_AUTH_MAIL = "/api/users/checkAuthMail";

        // password
        public static final String POST_PWD_UPDATE = "/api/member/password/modify";
        public static final String GET_PWD_UPDATE_DELAY = "/api/profile/password/update/delay";
        public static final String POST_PWD_CHECK = "/api/profile/password/check";

        public static final String GET_USERS_SEND_AUTH_MAIL = "/api/users/sendAuthMail";
        public static final String GET_USERS_FIELD = "/api/users/field";

        // band
        public static final String POST_BAND_PUT_BANDS = "/api/band/putBands";
        public static final String POST_BAND_UNBANDS = "/api/band/unBands";
        public static final String POST_BAND_FIRMWARE_UPDATE = "/api/band/getFirmware";

        // <editor-fold desc="Crash">
        public static final String POST_CRASH_REPORT = "/api/log/crash";
        // </editor-fold>

        // home
        public static final String GET_HOME_DASHBOARD = "/api/home/dashboardv21";
        public static final String GET_CALENDAR_INFO = "/api/home/recordDate";
        public static final String POST_HOME_DAILY_SAVE = "/api/home/daily/save";
        public static final String GET_HOME_MY_ACTIVITY_POPUP_CHART = "/api/home/myactivity/graph";
        public static final String GET_HOME_INFO = "/api/home/info";

        //profile
        public static final String POST_PROFILE_IMAGE_UPLOAD = "/api/profile/update";
        public static final String POST_REMOVE_MY_PROFILE = "/api/profile/removeMyProfile";
        public static final String POST_PROFILE_POPUP_UPDATE = "/api/profile/popup/update";

        // setting
        public static final String GET_USER_PUSH_SET = "/api/push/userPushSet";
        public static final String POST_TERMS_UPDATE = "/api/terms/update";
        public static final String POST_SNS_TOKEN_CHECK = "/api/profile/snsToken/check";
        public static final String GET_USER_PUSH_INFO = "/api/push/userPushInfo";
        public static final String GET_CHECK_APP_VERSION = "/api/device/app-version";
        public static final String GET_SETTING_SHOES_BASIC = "/api/setting/shoes/basic";

        // heartrate
        public static final String GET_HR_TODAY_DATA = "/api/heartrate/infoToday";
        public static final String GET_HR_WEEK_DATA = "/api/heartrate/infoWeek";
        public static final String GET_HR_MONTH_DATA = "/api/heartrate/infoMonth";

        // meal
        public static final String POST_MEAL_DELETE_UPDATE = "/api/meal/intake/modify";

        public static final String GET_MEAL_INTAKE_MEAL_TYPE = "/api/meal/intake/mealType";
        public static final String GET_MEAL_INTAKE_DAILY = "/api/meal/intake/daily";
        public static final String GET_MEAL_INTAKE_NUTRIENT = "/api/meal/intake/nutrient";

        // wear action post
        public static final String POST_LOG_DEVICE = "/api/log/device";
        public static final String POST_SLEEP_SAVE_HAND = "/api/sleep/save/hand";
        public static final String POST_SLEEP_SAVE_MULTI = "/api/sleep/save/multi";

        // buddy
        public static final String POST_MEAL_TIMER = "/api/home/timer";
        public static final String GET_ACTIVITY_EXERCISE_SEARCH = "/api/activity/exercise/search";
        public static final String GET_ACTIVITY_EXERCISE_LIST = "/api/activity/exercise/list";
        public static final String POST_ACTIVITY_EXERCISE_MULTI_SAVE = "/api/activity/exercise/saveMulti";
        public static final String POST_ACTIVITY_EXERCISE_MODIFYREALTIMEITM = "/api/activity/exercise/modifyRealtimeItm";

        // walk 건강목표
        public static final String GET_HEALTH_RANKING_LIST = "/api/healthranking/info";

        // quick menu
        public static final String GET_HOT_KEY_INFO = "/api/setting/quick-menu";
        /**
         * Same path as GET_HOT_KEY_INFO, so only the HTTP method tells the two requests apart.
         */
        public static final String POST_HOT_KEY_INFO = "/api/setting/quick-menu";
        public static final String POST_ACTIVITY_EXERCISE_RECORD_INPUT = "/api/activity/exercise/input/save";

        public static final String POST_MEAL_SAVE = "/api/meal-coaching/intake-search/save";

        public static final String GET_MEAL_RECENT_SEARCH = "/api/meal-coaching/recent-intake/getList";
        public static final String GET_MEAL_FOOD_SEARCH = "/api/meal-coaching/food/getFoodSearch";
        public static final String GET_MEAL_FOOD_AUTO_COMPLETE = "/api/meal-coaching/food/getAutoComplete";

        public static final String POST_INQUIRY_SAVE = "/api/setting/inquiry/save";

        public static final String POST_FITNESS_CHECKINOUT = "/api/fitness/checkInOut";
        public static final String POST_REGISTER_SHOES_MOVE_DISTANCE = "/api/setting/shoes/useDistance/modify";

        public static final String GET_ACTIVITY_EXERCISE_DETAIL_INFO = "/api/activity/exercise/dailyExerciseDetail";
        public static final String GET_ACTIVITY_EXERCISE_DAILY = "/api/activity/exercise/dailyExercise";
        public static final String GET_ACTIVITY_EXERCISE_REMOVE = "/api/activity/exercise/removeDailyExercise";

        public static final String POST_MY_BODY_DETAIL_ADD = "/api/healthcare/save";
        public static final String GET_MY_BODY_DAILY = "/api/healthcare/mybody/daily";
        public static final String GET_MY_BODY_TERM = "/api/healthcare/mybody/term";
        public static final String POST_MY_BODY_DELETE = "/api/healthcare/remove";

        public static final String GET_CERTIFICATION_FITNESS = "/api/fitness/workplace/info";
        public static final String GET_REGISTER_CERTIFICATION_FITNESS = "/api/fitness/workplace/infoForReg";
        public static final String GET_SEARCH_FITNESS_DEFAULT = "/api/fitness/workplace/list";
        public static final String DELETE_CERTIFICATION_FITNESS = "/api/fitness/workplace/remove";
        public static final String POST_UPDATE_MULTI_BODY_INFO_SAVE = "/api/healthcare/multiSave";


        public static final String GET_SEARCH_FITNESS_TEAM_SHP = "/api/gx/getAbleRstrtInfo";
        public static final String GET_SEARCH_WORKPLACE_DEFAULT = "/api/users/workplace/list/basic";
        public static final String GET_SEARCH_RESTAURANT_LIST = "/api/users/restaurant/list";

        public static final String GX_WIFI_INFO = "/api/gx/getWifiInfo";

        public static final String SET_CERTIFICATION_FITNESS_COMPLETE = "/api/workoutcoaching/fitness/syncFitnessInfo";


        public static final String GET_PROFILE = "/api/profile";


        //intake
        public static final String GET_DIARY_WALK_HISTORY = "/api/caloriebalance/statistics/walk";
        public static final String GET_DIARY_CALORY_HISTORY = "/api/caloriebalance/statistics/calorie";
        public static final String GET_DIARY_SLEEP_HISTORY = "/api/sleep/graph";
        public static final String GET_DIARY_INTAKE_WATER_HISTORY = "/api/caloriebalance/statistics/water";
        public static final String GET_DIARY_HRM_HISTORY = "/api/heartrate/graph";

        //Lifepattern calendar
        public static final String GET_DIARY_LIFE_PATTERN_CALENDAR = "/api/caloriebalance/statistics/monthAchiveInfo";

        //activity
        public static final String GET_ACTIVITY_RECOMMEND_LIST = "/api/activity/recommend/list";
        /**
         * Lies under /web instead of /api and ends in ".view", so it points at a page rather than
         * a JSON API.
         */
        public static final String GET_ACTIVITY_RECOMMEND_DETAIL_HYBRID = "/web/activity/recommendDetail.view";
    }

}
