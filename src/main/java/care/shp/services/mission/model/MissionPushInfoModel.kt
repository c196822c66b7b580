/*
 * Builds a GET request with an empty body to the same calendar path that MissionCalendarListModel
 * uses. Its response class declares no fields.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel

/**
 * MissionPushInfo Model
 * 미션정보 조회
 */
class MissionPushInfoModel() : BaseModel<MissionPushInfoModel.RQ, MissionPushInfoModel.RS>() {
    class RQ() : REQUEST()

    class RS(): RESPONSE() {
    }

    init {
        serviceAPI = "/api/mssn/coach/calendar"
        httpMethod = "GET"

        rq = RQ()
    }
}
