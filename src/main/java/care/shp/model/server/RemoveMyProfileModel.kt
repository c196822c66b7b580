/*
 * Posts a profile removal request that carries only a date stamp.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil

class RemoveMyProfileModel : BaseModel<RemoveMyProfileModel.RQ, RemoveMyProfileModel.RS>() {

    class RQ : BaseModel.REQUEST() {
        /**
         * The date is set when init constructs RQ, so it is the day the model was built, not the
         * day it is sent.
         */
        var requestDate: String = DateUtil.getTodayDate()
    }

    class RS : BaseModel.RESPONSE() {

    }

    init {
        serviceAPI = "/api/profile/removeMyProfile"
        httpMethod = "POST"
        rq = RQ()
    }
}
