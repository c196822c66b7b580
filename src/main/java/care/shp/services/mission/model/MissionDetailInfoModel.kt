/*
 * Builds a GET request for one mission's details. prgMssnMppnSeq travels in the query string, so
 * the request body is empty, and the reply holds a single MissionItem.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel
import care.shp.services.mission.model.data.MissionItem

/**
 * MissionDetailInfo Model
 * 미션 상세 정보 조회
 */
class MissionDetailInfoModel(prgMssnMppnSeq: Int) : BaseModel<MissionDetailInfoModel.RQ, MissionDetailInfoModel.RS>() {
    class RQ : REQUEST()
    class RS : RESPONSE() {
        var mssnDtl: MissionItem? = null
            private set
    }

    init {
        serviceAPI = "/api/mssn/coach/detail?prgMssnMppnSeq=$prgMssnMppnSeq"
        httpMethod = "GET"
        rq = RQ()
    }
}
