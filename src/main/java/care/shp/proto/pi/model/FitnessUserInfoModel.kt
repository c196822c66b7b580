/*
 * Describes a GET call to the membership-info endpoint. The init block fixes the path, the method
 * and an empty RQ, and RS carries one nullable FitnessUserInfo record with the member's branch,
 * names, member numbers, grade and timestamps.
 */
package care.shp.proto.pi.model

import care.shp.library.network.BaseModel
import java.io.Serializable

/**
 * 건강/운동 조회용 회원번호 조회
 *
 */
class FitnessUserInfoModel : BaseModel<FitnessUserInfoModel.RQ, FitnessUserInfoModel.RS>(), Serializable {
    class RQ : REQUEST()

    class RS : RESPONSE() {
        /**
         * The setter is private, so code outside RS can only read certInfo, and it stays null
         * until something inside RS assigns it.
         */
        var certInfo: FitnessUserInfo? = null
            private set
    }

    /**
     * Every field defaults to 0 or null, so a record can be built with no arguments.
     */
    data class FitnessUserInfo(
        var piifUsrPrflSeq: Int = 0
        , var endpNo: String? = null
        , var brchNo: String? = null
        , var brchNm: String? = null
        , var piUserId: String? = null
        , var piUserNm: String? = null
        , var usrId: String? = null
        , var delYn: String? = null
        , var mbshMbrNo: String? = null
        , var unMbrNo: String? = null
        , var mbrGradeCd: String? = null
        , var expirDt: String? = null
        , var crtDtm: String? = null
        , var crtUsrId: String? = null
        , var updtDtm: String? = null
        , var updtUsrId: String? = null
    )

    init {
        serviceAPI = "/api/piif/getMbrInfo"
        httpMethod = "GET"
        rq = RQ()
    }
}
