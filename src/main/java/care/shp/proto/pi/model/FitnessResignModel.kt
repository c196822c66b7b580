package care.shp.proto.pi.model

import care.shp.library.network.BaseModel
import java.io.Serializable

/**
 * The response type is Any, so no response fields are read.
 */
class FitnessResignModel : BaseModel<FitnessResignModel.RQ, Any>(), Serializable {

    class RQ : BaseModel.REQUEST()

    init {
        serviceAPI = "/api/piif/getMbrUncert"
        httpMethod = "POST"
        //전문 셋팅
        rq = RQ()
    }

}
