/*
 * Sends a user id by POST to the email check endpoint. Unlike the GET models, the id travels in
 * the RQ body rather than the URL, and the reply adds no fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class EmailCheckModel(usrId: String) :
    BaseModel<EmailCheckModel.RQ, EmailCheckModel.RS>() {

    class RQ(usrId: String) : REQUEST() {
        var usrId: String = ""

        init {
            this.usrId = usrId
        }
    }

    class RS : RESPONSE()

    init {
        setServiceAPI("/api/users/check/email")
        setHttpMethod("POST")
        setRq(RQ(usrId))
    }
}
