/*
 * Declares a GET to /api/profile/password/update/delay; its request and response classes carry no
 * fields of their own.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class PwdUpdateDelayModel: BaseModel<PwdUpdateDelayModel.RQ, PwdUpdateDelayModel.RS>() {

    class RQ(): REQUEST()

    class RS(): RESPONSE()

    init {
        serviceAPI = "/api/profile/password/update/delay"
        httpMethod = "GET"
        rq = RQ()
    }

}
