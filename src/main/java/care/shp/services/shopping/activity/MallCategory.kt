package care.shp.services.shopping.activity

/**
 * 카테고리 API의 개별 정보
 */
class MallCategory {

    /**
     * 카테고리 코드
     */
    var cd: String? = null

    /**
     * 카테고리 명
     */
    var cdNm: String? = null

}
