package care.shp.services.mission.model

import care.shp.SHPApplication
import care.shp.library.network.BaseModel

/**
 * MissionInfo Model
 * 미션정보 조회
 */
class MissionInfoModel() : BaseModel<MissionInfoModel.RQ, MissionInfoModel.RS>() {
    class RQ() : REQUEST()

    class RS(): RESPONSE() {
        var mssnGdc: MissionDescription? = null
            private set
        var mssnGoalInfo: MissionInfo? = null
            private set

        class MissionDescription {
            var rwrdInfo: String? = null            // 리워드 정보
                private set
            var rwrdImgYn: String? = null           // 리워드 이미지 유무 Y/N
                private set
            var rwrdImgUrl: String? = null          // 리워드 이미지 url
                private set
            var mssnPrct: String? = null            // 미션설명
                private set
        }

        class MissionInfo {
            var usrNcknm: String? = null        // 참여자 닉네임
                private set
            var strDt: String? = null           // 시작일자
                private set
            var endDt: String? = null           // 종료일자
                private set
            /**
             * Counts stay 0 when the response omits them.
             */
            var todayMssnTotCnt: Int = 0        // 금일 총 미션 건수
                private set

            var todayMssnCmpltCnt: Int = 0      // 금일 미션 완료 건수
                private set
            var mssnTotCnt: Int = 0             // 총 미션수
                private set

            var mssnCmpltCnt: Int = 0           // 총 미션 완료 건수
                private set
            /**
             * Dates stay as strings; only today is documented as yyyy-MM-dd.
             */
            var today: String? = null           // 금일 날짜(yyyy-MM-dd)
                private set
        }

    }

    init {
        // walkCount is read from the stored step max count when the model is constructed. A later
        // change needs a new model.
        serviceAPI = "/api/mssn/coach/goal?walkCount=${SHPApplication.getInstance().db.wear.stepMaxCount}"
        httpMethod = "GET"
        rq = RQ()
    }
}
