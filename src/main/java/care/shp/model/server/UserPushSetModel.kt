/*
 * Posts the user's seven push notification flags, copying each constructor argument unchanged into
 * RQ, and receives a UsrPushInfo with the same fields as the info query.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UserPushSetModel(totalYn: String, updateYn: String, eatYn: String, exrcsYn: String, inbdYn: String, chkupYn: String, adYn: String) :
    BaseModel<UserPushSetModel.RQ, UserPushSetModel.RS>() {
    class RQ(var totalYn: String, var updateYn: String, var eatYn: String, var exrcsYn: String, var inbdYn: String, var chkupYn: String, var adYn: String) : REQUEST()
    class RS : RESPONSE() {
        var usrPushInfo: UsrPushInfo? = null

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
        serviceAPI = "/api/push/userPushSet"
        httpMethod = "POST"
        // All seven parameters are Strings, so swapping two would still compile; the order must
        // match RQ's declaration.
        rq = RQ(totalYn, updateYn, eatYn, exrcsYn, inbdYn, chkupYn, adYn)
    }
}
