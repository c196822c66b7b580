/*
 * Fetches the user's push settings with a GET whose request carries no fields; the response holds
 * the device id and a nullable flag per notification category.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UserPushInfoModel: BaseModel<UserPushInfoModel.RQ, UserPushInfoModel.RS>() {
    class RQ: REQUEST()
    class RS : RESPONSE() {
        var usrPushInfo: UsrPushInfo? = null

        /**
         * Declared inner, so each instance belongs to an enclosing RS.
         */
        inner class UsrPushInfo {
            var deviceId: String? = null
            var totalYn: String? = null
            var updateYn: String? = null
            var eatYn: String? = null
            var exrcsYn: String? = null
            var inbdYn: String? = null
            var chkupYn: String? = null
            var adYn: String? = null
        }
    }

    init {
        serviceAPI = "/api/push/userPushInfo"
        httpMethod = "GET"
        rq = RQ()
    }
}
