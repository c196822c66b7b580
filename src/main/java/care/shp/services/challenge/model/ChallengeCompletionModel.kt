/*
 * Describes a GET call to /api/chlg/completion with an empty request; the response carries one
 * optional completion record.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

/**
 * 완료증 정보 조회
 */
class ChallengeCompletionModel : BaseModel<ChallengeCompletionModel.RQ, ChallengeCompletionModel.RS>() {
    init {
        serviceAPI = "/api/chlg/completion"
        httpMethod = "GET"
    }

    class RQ : BaseModel.REQUEST() {

    }

    class RS : BaseModel.RESPONSE() {
        /**
         * Starts as null, so callers must check it before reading any completion detail.
         */
        var cmpltnInfo: CompletionInfo? = null

        /**
         * Text fields default to null and totals, ranks and counts default to 0, so an absent
         * number reads as zero.
         */
        data class CompletionInfo(
            var clgTypNm: String? = null,
            var clgPtcptTyp: String? = null,
            var clgGlUntNm: String? = null,
            var usrNcknm: String? = null,
            var teamNm: String? = null,
            var dsbdCmpnyNm: String? = null,
            var prgStrDt: String? = null,
            var prgEndDt: String? = null,
            var cpltCtfctStrtDt: String? = null,
            var totVl: Int = 0,
            var usrRnk: Int = 0,
            var teamRnk: Int = 0,
            var teamCnt: Int = 0,
        )
    }

}
