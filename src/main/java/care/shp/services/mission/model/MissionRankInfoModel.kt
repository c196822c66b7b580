package care.shp.services.mission.model

import care.shp.library.network.BaseModel

/**
 * MissionRankInfo Model
 * 미션 랭킹안내 정보 조회
 */
class MissionRankInfoModel() : BaseModel<MissionRankInfoModel.RQ, MissionRankInfoModel.RS>() {
    class RQ() : REQUEST()

    class RS(): RESPONSE() {
        var mssnRnkGoal: MissionRankInfo? = null
            private set

        /**
         * Week and program dates are plain strings. Counts stay 0 when the response omits them.
         */
        class MissionRankInfo {
            var usrNcknm: String? = null            // 참여자 닉네임
                private set
            var weekStrDt: String? = null           // 이번주 시작일자
                private set
            var weekEndDt: String? = null           // 이번주 종료일자
                private set
            var weekCmpltCnt: Int = 0               // 이번주 미션 완료 건수
                private set
            var weekTotCnt: Int = 0                 // 이번주 총 미션수
                private set
            var prgStrDt: String? = null            // 미션 시작일자
                private set
            var prgEndDt: String? = null            // 미션 종료일자
                private set
            var totCmpltCnt: Int = 0                // 총 미션 완료 건수
                private set
            var mssnTotCnt: Int = 0                 // 총 미션수
                private set
            var totUsrAvgCnt: Int = 0               // 참여자 총 미션수
                private set
        }
    }

    /**
     * GET with an empty RQ. Only mssnRnkGoal is read from the response, and it stays null if
     * absent.
     */
    init {
        serviceAPI = "/api/mssn/coach/rank/goal"
        httpMethod = "GET"

        val rq = RQ()

        this.rq = rq
    }
}
