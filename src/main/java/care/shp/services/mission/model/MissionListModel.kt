/*
 * Builds a GET request for a mission list, placing dateDiv, strdDt and endDt into the query string
 * exactly as given, with an empty body. The reply carries a MissionItem list.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel
import care.shp.services.mission.model.data.MissionItem

/**
 * MissionList Model
 * 미션 리스트 정보 조회
 */
class MissionListModel(dateDiv: String, strdDt: String, endDt: String) : BaseModel<MissionListModel.RQ, MissionListModel.RS>() {
    class RQ : REQUEST()
    class RS : RESPONSE() {
        var missionList: ArrayList<MissionItem>? = null
            private set
    }

    init {
        serviceAPI = "/api/mssn/coach/list?dateDiv=$dateDiv&strdDt=$strdDt&endDt=$endDt"
        httpMethod = "GET"
        rq = RQ()
    }
}
