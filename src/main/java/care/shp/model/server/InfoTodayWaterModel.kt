/*
 * Asks by GET for the water amount recorded for baseDate, which goes into the query string rather
 * than into RQ.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

/**
 * 금일의 마신 물양 조회
 */
class InfoTodayWaterModel(baseDate: String) : BaseModel<InfoTodayWaterModel.RQ, InfoTodayWaterModel.RS>() {
    init {
        serviceAPI = "/api/water/infoTodayWater?baseDate=$baseDate"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST() {
    }

    class RS : RESPONSE() {
        /**
         * waterData stays 0 when the response omits it.
         */
        var waterData: Int = 0
    }
}
