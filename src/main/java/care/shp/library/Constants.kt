package care.shp.library

object Constants {
    const val IS_DEBUG_MODE = false
    /**
     * Tied to IS_DEBUG_MODE, so switching debug mode also switches user-test mode.
     */
    const val IS_USER_TEST = IS_DEBUG_MODE
    const val BUILD_DEBUG = "debug"

    object ActivityResultCode {
        const val REQUEST_PERMISSION_RESULT = 100000
    }

    object DEVICE {
        /* 기기 연결 상태 */
        const val DEVICE_DISCONNECTED = 0
        const val DEVICE_CONNECTING = 1
        /**
         * These three values equal the first three Wearable.STATE codes.
         */
        const val DEVICE_CONNECTED = 2

        /**
         * Lies well above the 0–2 connection states, so it never equals one of them.
         */
        const val DEVICE_CONFUSE = 133      // 스마트폰과 연결되지 않은 overlay wearable 생성
    }

    object Wearable {
        /* Connection state */
        object STATE {
            const val STATE_DISCONNECTED = 0    // 연결되지 않음
            const val STATE_CONNECTING = 1      // 연결 중
            const val STATE_CONNECTED = 2       // 연결됨
            /**
             * Codes are not sequential: 0, 1, 2, 3, 5 and 10 are taken, so a new state needs a
             * different number.
             */
            const val STATE_UNKNOWN = 5 // 상태 없음
            const val STATE_CONNECT_FAIL = 3    // 연결 실패
            const val STATE_NO_DEVICE = 10      // 기기 설정해야함
        }

        /* Error state */
        object ERROR {
            // API 동작 결과 코드
            const val RESULT_SUCCESS = 0
            /**
             * Error codes sit at 41001 and 42001, apart from RESULT_SUCCESS at 0.
             */
            const val ERROR_IS_EXERCISE = 41001
            const val ERROR_EXERCISE_STILL_LOADING = 42001
        }

        /* Message command */
        object COMMAND {
            /**
             * Constant names and string values do not always match, e.g. LAUNCH_PLAY_STORE holds
             * "start_play_store", so search by value too.
             */
            const val CONNECTION_STATE = "connection_state" // 스마트폰 연결 상태
            const val GET_VERSION = "get_version" // 어플리케이션 버전 요청/응답
            const val PASSIVE_DATA = "passive_data" // 패시브 데이터 요청/응답
            const val PASSIVE_SERVICE_CHECK = "passive_service_check" // 일상 걸음수 서비스 상태 체크
            const val GET_PROFILE = "get_profile" // 스마트폰 프로파일 요청
            const val DISCONNECT = "disconnect"
            const val AWAKE_DEVICE = "awake_device" // 기기 화면 켜기
            const val LAUNCH_PLAY_STORE = "start_play_store" //Play Store 콜
            const val LAUNCH_APPLICATION = "launch_application" // 어플리케이션 실행
            const val ECHO = "echo"
            const val SYNC_EXERCISE_DATA = "sync_exercise_data"
            const val DAILY_STEP_COUNT = "daily_step_count"
            const val SET_PROFILE = "set_profile"
            const val SET_PROFILE_RESPONSE = "set_profile_response"
            const val SYNC_EXERCISE_DATA_RESPONSE = "sync_exercise_data_response"
            const val SYNC_EXERCISE_SPLIT_DATA = "sync_exercise_split_data"
            const val EXERCISE_DATA = "exercise_data"
            const val EXERCISE_SUMMARY = "exercise_summary"
            const val EXERCISE_LOCATION = "exercise_location"

            const val START_EXERCISE_FROM_WEAR = "start_exercise_from_wear"
            const val START_EXERCISE = "start_exercise" // Start keyword
            const val PAUSE_EXERCISE = "pause_exercise"     // Pause keyword
            const val RESUME_EXERCISE = "resume_exercise"
            const val CANCEL_EXERCISE = "cancel_exercise"
            const val STOP_EXERCISE = "stop_exercise"   // Stop keyword
            const val SUMMARY_EXERCISE = "summary_exercise"
            const val READY_EXERCISE = "ready_exercise"

            const val ERROR_PHONE_IS_STILL_LOADING_GPS = "error_phone_is_still_loading_gps"

            const val GET_EXERCISE_LOG_LIST = "get_exercise_log_list" // 운동 기록 요청
            const val GET_FAVORITE_EXERCISE_LIST = "get_favorite_exercise_list" // 즐겨 찾는 운동 목록 요청
            const val SET_FAVORITE_EXERCISE_LIST = "set_favorite_exercise_list" // 즐겨 찾는 운동 목록 변경
            const val SET_FAVORITE_EXERCISE_LIST_RESPONSE = "set_favorite_exercise_list_response" // 즐겨 찾는 운동 목록 변경 응답
        }

        /* Message type */
        const val REQUEST_ACTION = 1
        const val RESPONSE_ACTION = 1
        const val CAPABILITY_WEAR_APP = "wear_capability" // 웨어러블 앱
        const val CAPABILITY_PHONE_APP = "app_capability" // 어플리케이션 앱
        /**
         * Message paths start with a slash; the capability names above do not.
         */
        const val MESSAGE_PATH_WEAR = "/wear_capability_path"
        const val MESSAGE_PATH_PHONE = "/app_capability_path"
        const val COMMAND_TYPE = "command_type"
        const val COMMAND_KEY = "command_key"
        const val DATA = "data"

        /* Data 정보 요청 */
        const val REQUEST_DATA = 31 // 데이터 정보 요청
        /**
         * Each response code is its request code followed by 01: 31 gives 3101, 21 gives 2101 and
         * 11 gives 1101.
         */
        const val RESPONSE_DATA = 3101 // 데이터 정보 응답

        /* 운동 정보 요청 */
        const val REQUEST_EXERCISE = 21 // 운동 시작/일시정지/종료 등 요청
        const val RESPONSE_EXERCISE = 2101

        /* 프로파일 정보 요청 */
        const val REQUEST_PROFILE = 11 // 프로파일 조회 요청
        const val RESPONSE_PROFILE = 1101 // 프로파일 조회 응답
    }
}
