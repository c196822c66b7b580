/*
 * Builds a POST request that marks one mission complete by sending prgMssnMppnSeq in the request
 * body. The response declares no fields of its own.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel

/**
 * MissionCompleteModel
 * 미션 성공 update 요청
 */
class MissionCompleteModel(prgMssnMppnSeq: Int) : BaseModel<MissionCompleteModel.RQ, MissionCompleteModel.RS>() {
    class RQ(
        var prgMssnMppnSeq: Int,
    ): REQUEST()
    class RS: RESPONSE()

    init {
        serviceAPI = "/api/mssn/complete"
        httpMethod = "POST"
        rq = RQ(prgMssnMppnSeq)
    }
}
