package care.shp.manager.model

/**
 * 사용자 프로필 모델입니다.
 */
class UserProfileModel {
    /**
     * 사용자명
     */
    var userName: String? = null

    /**
     * 성별
     */
    var gender: String? = null

    /**
     * 사용자 번호
     */
    var usrId: String? = null

    /**
     * 나이
     */
    var age = 0

    /**
     * 닉네임
     */
    var nickName: String? = null

    /**
     * 등록된 키
     */
    var height = 0.0

    /**
     * 등록된 몸무게
     */
    var weight = 0.0

    /**
     * 사용자 소속사 ID
     */
    var workPlaceId: String? = null

    /**
     * 사용자 소속사명
     */
    var workPlaceNm: String? = null

    /**
     * 사용자 생년월일
     */
    var birthDate: String? = null

    /**
     * 사용자 소속사 ID 2
     */
    var workPlaceId2: String? = null

    /**
     * 사용자 소속사명 2
     */
    var workPlaceNm2: String? = null

    /**
     * 사용자 소속사 ID 3
     */
    var workPlaceId3: String? = null

    /**
     * 사용자 소속사명 3
     */
    var workPlaceNm3: String? = null

    /**
     * 사용자 맛집 소속사 ID
     */
    var restaurantId: String? = null

    /**
     * 사용자 맛집 소속사명
     */
    var restaurantNm: String? = null

    /**
     * 사용자 맛집 소속사 ID 2
     */
    var restaurantId2: String? = null

    /**
     * 사용자 맛집 소속사명 2
     */
    var restaurantNm2: String? = null

    /**
     * 사용자 맛집 소속사 ID 3
     */
    var restaurantId3: String? = null

    /**
     * 사용자 맛집 소속사명 3
     */
    var restaurantNm3: String? = null

    /**
     * 사용자 부가정보
     */
    var adjunctionInformation: String? = null

    /**
     * 펀더스 ID
     */
    var ftnsId: String? = null

    /**
     * 펀더스명
     */
    var ftnsNm: String? = null

    /**
     * 번들 버전 코드
     */
    var bndVrsnCd: String? = null

    /**
     * 통합 분류 코드
     */
    var intnClsfctnCd: String? = null

    /**
     * 프로파일 이미지 URL
     */
    var profileImgUrl: String? = null

    /**
     * 근무 형태 코드
     */
    var workFormCd: String? = null

    /**
     * CFC 사용자 여부
     */
    var cfcUsrYn: String? = null

    /**
     * CFC 프로그램 순번
     */
    var ctmsPrgSeq: String? = null

    /**
     * 사용자 분류 코드
     */
    var usrClsfctnCd: String? = null

    /**
     * CFC 기기ID
     */
    var cfcDevId: String? = null

    /**
     * CFC 정보
     */
    var cfcInfo: CfcInfo? = null

    /**
     * CTMS 메시지 조회 URL
     */
    var ctmsMsgViewUrl: String? = null

    /**
     * 프로필 설정 여부
     */
    var prflSetYn: String? = null

    /**
     * 사업장 정보
     */
    var siteNm: String? = null

    /**
     * Nested rather than inner, so it holds no reference to the enclosing profile. Every field is
     * nullable and starts as null.
     */
    class CfcInfo {
        /**
         * CFC 사용자 여부
         */
        var cfcUserYn: String? = null

        /**
         * CFC 공장ID
         */
        var cfcFtnsId: String? = null

        /**
         * CFC 공장명
         */
        var cfcFtnsNm: String? = null

        /**
         * CFC 기기ID
         */
        var cfcDvcId: String? = null

        /**
         * CFC 계정
         */
        var account: String? = null

        /**
         * NFC 정보
         */
        var nfcData: String? = null

        /**
         * 사물함 번호
         */
        var lockerNum: String? = null

        /**
         * beacon info
         */
        var major: String? = null
        /**
         * Paired with major above. Both are strings, so an absent value stays null rather than
         * becoming 0.
         */
        var minor: String? = null
    }
}
