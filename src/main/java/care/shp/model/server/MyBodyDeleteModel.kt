/*
 * Defines a POST to the healthcare remove endpoint. It sends date and ctgryCd in RQ, and RS adds
 * no fields of its own.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class MyBodyDeleteModel(date: String, ctgryCd: String) : BaseModel<MyBodyDeleteModel.RQ, MyBodyDeleteModel.RS>() {

    init {
        serviceAPI = "/api/healthcare/remove"
        httpMethod = "POST"
        rq = RQ(date, ctgryCd)
    }

    class RQ(var date: String, var ctgryCd: String) : REQUEST()

    class RS : RESPONSE()
}
