/*
 * Builds a POST request to /api/piif/getMbrCert carrying a fitness ID, user ID and user name; its
 * response holds a nullable unMbrNo.
 */
package care.shp.proto.pi.model

import care.shp.library.network.BaseModel
import java.io.Serializable

class FitnessAuthModel(ftnsId: String, userId: String, userName: String) : BaseModel<FitnessAuthModel.RQ, FitnessAuthModel.RS>(), Serializable {

    class RQ(
        var ftnsId: String,
        var userId: String,
        var userName: String
    ) : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        /**
         * Starts as null and is the only field this response class adds.
         */
        var unMbrNo: String? = null
    }

    init {
        serviceAPI = "/api/piif/getMbrCert"
        httpMethod = "POST"
        //전문 셋팅
        rq = RQ(ftnsId, userId, userName)
    }

}
