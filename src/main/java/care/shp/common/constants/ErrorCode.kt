package care.shp.common.constants

/**
 * All codes are strings, so compare them as strings: "0000" and "200" are different codes. Each
 * value must stay unique so that a match maps to only one name.
 */
object ErrorCode {
    //서버 전달
    var SERVER_FAIL_CODE = "9000"
    var SERVER_BAD_REQUEST_CODE = "9001"
    var SERVER_MEAL_IMAGE_TOO_SMALL = "9306"
    var SERVER_SYSTEM_ERROR = "9999"

    /**
     * These share HTTP status numbering but, unlike the const status codes below, are mutable.
     */
    var SERVER_NO_DATA = "204"
    @JvmField
    var SERVER_NOT_FOUND = "404"
    var SERVER_UNUSUAL_ACCESS = "405"

    //서버 http 응답 코드
    const val SERVER_SUCCESS = "200" // API Success
    const val SERVER_REQUEST_FAILED = "400" //서버 오류
    const val SERVER_AUTH_EXPIRED = "403" //세션 만료
    const val SERVER_IN_ERROR = "500" // Internal Error(서버 에러)
    const val SERVER_IS_UNAVAILABLE = "503" // Service Unavailable( 서비스 불가능)
    /**
     * This code is non-numeric, so it can never equal any of the numeric codes here.
     */
    const val NETWORK_ERROR = "E1001"


    //서버 응답 코드
    const val SERVER_SUCCESS_CODE = "0000" // Success
    const val LOGIN_FAIL_COUNT = "9221"

    //로그인
    const val SERVER_NO_ACCESS_TOKEN_CODE = "9002" // AccessToken 이 없는 경우
    const val SERVER_ACCESS_TOKEN_INVALID_CODE = "9003" // AccessToken 이 만료된 경우
    const val SERVER_ACCESS_TOKEN_REFRESH_CODE = "9004" // AccessToken 갱신되야하는 경우 (7일 이내(로그인 상태 해제))
    const val LOGIN_DUPLICATION = "9228" //단말기 2개 이상
    const val LOGIN_DORMANT_ACCOUNT = "9229" //휴면계정
    const val LOGIN_FAIL_FIVE_OVER_COUNT = "9220" //로그인 5회 이상 실패
    const val SNS_TOKEN_INVALID = "9212" // SNS 토큰 유효성 실패
    const val LOGIN_FAIL_NOT_EXIST_USER = "9216" //로그인 사용자 가입된 사용자 없음
    const val LOGIN_FAIL_LEAVE_MEMBER = "9217" //로그인 사용자 탈퇴한 회원
    const val LOGIN_FAIL_KAKAO_INVALID_USER_CLSFCTN_CD = "9219" // 카카오 계정이 아닌 사용자가 접속
    const val LOGIN_FAIL_FACEBOOK_INVALID_USER_CLSFCTN_CD = "9218" // 페이스북 계정이 아닌 사용자가 접속
    const val LOGIN_FAIL_KAKAO_TOKEN_INVALID = "9215" // 카카오 로그인 접속 토큰 인증 실패
    const val LOGIN_FAIL_FACEBOOK_TOKEN_INVALID = "9214" // 페이스북 로그인 접속 토큰 인증 실패
    const val UNRECOGNIZE_REFRESH_TOKEN = "9222" // refresh Token 인식 실패
    const val UNRECOGNIZE_REVOKE_TOKEN = "9227" // revoke Token 인식 실패

    //회원가입
    const val EXIST_ID = "9201" //이미 가입된 싱글Id
    const val SHP_NOT_EXIST_USER = "9202" //가입된 사용자가 없을 경우
    const val OTP_NUMBER_NOT_EXIST = "9203"
    const val OTP_NUMBER_FAIL = "9205" //OTP 인증 번호 5회 미만 실패
    const val OTP_NUMBER_FAIL_FIVE_OVER_COUNT = "9204" //OTP 인증 번호 5회 이상 실패
    const val OTP_NUMBER_OVER_THREE_MINUTE = "9206" //OTP 인증 번호 3분 이상 경과
    const val SINGLE_ID_NOT_EXITST = "9207" //존재하지 않는 SINGLE ID
    const val SIGN_UP_TIME_OVER = "9208" //회원가입 30분 경과
    const val CHANGE_PWD_SAME_TO_SINGLE_ID = "9209" //비밀번호와 ID 동일
    const val CHANGE_PWD_SAME_TO_NOW_PWD = "9210" //변경비밀번호가 현재비밀번호 동일
    const val CHANGE_PWD_SAME_TO_BEFORE_PWD = "9211" //변경비밀번호가 이전비밀번호 3회이내 사용
    const val IMAGE_UPLOAD_TYPE_NOT_JPEG = "9213" // JPEG 아닌 이미지 변경 요청
    const val WELSTORY_DB_ERROR = "9249" // DB Connection Error
    const val NO_SEARCH_SNS_PASSWORD = "9250"
    const val WRONG_SAMSUNG_EMAIL = "9252"
    const val EMAIL_AUTH_NOT_CONFIRM_SAMSUNG = "9248"
    const val SINGLE_ID_NOT_EXIST_PHONE_NUMBER = "9230"

    //이메일 인증
    const val EMAIL_INVALD_MOMAIN = "9231"
    const val EMAIL_AUTH_NOT_CONFIRM = "9244"
    const val EMAIL_AUTH_OVER_TEN_MINUTE = "9243"
    const val EMAIL_INFO_NOT_EXIST = "9242"
    const val EMAIL_RETRY_IN_ONE_MINUTE = "9241"

    //소셜 가입 - 회원가입 시 개인 아이디로 가입 시
    const val SIGN_UP_FAIL_IMPASABLE_SAMSUNG_EMAIL_FROM_PERSON = "9224"

    //SNS 계정 존재 확인 (통합계정 연동, 소셜 로그인 계정 연동)
    const val EXIST_SNS_ID = "9225"
    const val EXIST_USER_IN_SNS_ID = "9226"

    const val OTP_RETRY_IN_ONE_MINUTE = "9223" //OTP 인증번호 발급 일방향 이메일 발급 1분이내 재발급

    //QR 식사 태깅
    const val EXIST_TAGGING_DATA = "9302"

    //푸시 챌린지 관련
    const val CHALLENGE_RESIST_PERIOD_EXPIRED = "9811"
    const val CHALLENGE_RESIST_DUPLICATE = "9812"

    //vod
    const val VOD_NO_INFORMATION = "9401"
    const val VOD_NOT_OPEN_YET = "9402"
    const val VOD_UNPUBLISHED_VOD = "9404"


    //워터
    const val MY_BODY_RECODE_EXIST = "9751"
    const val NO_DELETE_MY_BODY = "9752" // PC 와 같이 워터 입력한 데이터를 임의로 삭제 못함
    const val EXIST_EXERCISE_SAME_TIME = "9753"
    const val EXIST_MEAL_SAME_TIME = "9304"

    const val SHP_MALL_ALREADY_EXIST = "9806" // 이미 상품이 구매되어 있음.
    const val SHP_MALL_NOT_EXIST = "9807" // 상품이 정지
    const val SHP_MALL_ITEM_OVER_COUNT = "9804" // 구매 갯수가 한정 갯수를 초과

    const val PI_FITNESS_USER_SEARCH_NO_RESULT = "9910"
    const val PI_FITNESS_USER_EXPIRED = "9911"

    const val WRONG_ORDER_NUMBER = "9904"
}
