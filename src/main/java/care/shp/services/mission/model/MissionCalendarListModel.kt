/*
 * Describes a GET request with an empty body for mission calendar data, and turns the reply into a
 * map from date to completion.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel

/**
 * MissionCalendarListModel
 * 미션 달력정보 조회
 */
class MissionCalendarListModel : BaseModel<MissionCalendarListModel.RQ, MissionCalendarListModel.RS>() {

    class RS : RESPONSE() {
        var mssnClndList: List<MissionCalendarInfo>? = null
            private set

        class MissionCalendarInfo {
            var mssnDt: String? = null  // string[10] 날짜
                private set
            var cmpltChk: String? = null  // string[10] 미선완료 체크
                private set
        }

        /**
         * Keys are mssnDt values, and a value is true only when cmpltChk is exactly "Y". A null
         * list gives an empty map, null dates are skipped, and a repeated date keeps its last
         * entry.
         */
        fun getCalendarInfoListToMap(): HashMap<String, Boolean> {
            val map = hashMapOf<String, Boolean>()
            mssnClndList?.apply {
                this.forEach {
                    it.mssnDt?.apply {
                        map.put(this, it.cmpltChk == "Y")
                    }
                }
            }
            return map
        }
    }

    class RQ : REQUEST() {}

    init {
        serviceAPI = "/api/mssn/coach/calendar"
        httpMethod = "GET"

        val rq = RQ()

        this.rq = rq
    }
}
