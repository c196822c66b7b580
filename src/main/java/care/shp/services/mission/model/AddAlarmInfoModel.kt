/*
 * Builds a POST request that sends an alarm type, a time, a weekly schedule and mdcnNm, which
 * defaults to an empty string.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel

class AddAlarmInfoModel(
    alrmTyp: String?,
    alrmTm: String,
    schudule: Array<String>,
    mdcnNm: String = ""
) : BaseModel<AddAlarmInfoModel.RQ, AddAlarmInfoModel.RS>() {

    class RQ(
        val alrmTyp: String?,
        val alrmTm: String,
        schudule: Array<String>,
        val mdcnNm: String
    ) : REQUEST() {
        /**
         * schudule is read by position, from index 0 as Monday through 6 as Sunday. Fewer than
         * seven entries throws, and extra entries are ignored.
         */
        val mon: String = schudule[0]
        val tue: String = schudule[1]
        val wed: String = schudule[2]
        val thu: String = schudule[3]
        val fri: String = schudule[4]
        val sat: String = schudule[5]
        val sun: String = schudule[6]
    }
    class RS : RESPONSE()

    init {
        serviceAPI = "/api/settings-tmp/alarm"
        httpMethod = "POST"
        rq = RQ(alrmTyp, alrmTm, schudule, mdcnNm)
    }
}
