/*
 * Describes a GET call to /api/healthcare/mybody/info for a single check-up date. The date goes
 * into the query string, and the response holds a nullable list of body records.
 */
package care.shp.services.my_body.model

import care.shp.library.network.BaseModel

import java.util.ArrayList

class MyBodyDailyInfoModel(checkUpDate: String): BaseModel<MyBodyDailyInfoModel.RQ, MyBodyDailyInfoModel.RS>() {
    init {
        // The date is inserted as given, so it must already be in the format the server expects.
        serviceAPI = "/api/healthcare/mybody/info?checkUpDate=$checkUpDate"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()

    class RS : BaseModel.RESPONSE() {
        private var mybodyInfo : ArrayList<MyBodyInfo>? = null

        fun getMybodyInfo() : ArrayList<MyBodyInfo>? {
            return mybodyInfo
        }

        /**
         * A separate class from MyBodyAllInfoModel.RS.MyBodyInfo with the same fields, so values
         * cannot be passed between the two types.
         */
        class MyBodyInfo {
            var ctgryCd : String? = null
            var itmCd : String? = null
            var chckVlNmbr : String? = null
            var inputType : String? = null
        }
    }
}
