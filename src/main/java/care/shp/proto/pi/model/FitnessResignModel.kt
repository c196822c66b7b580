package care.shp.proto.pi.model

import care.shp.library.network.BaseModel
import java.io.Serializable

/**
 * The response has no fields of its own, so none are read.
 */
class FitnessResignModel : BaseModel<FitnessResignModel.RQ, FitnessResignModel.RS>(), Serializable {

    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE()

    init {
        serviceAPI = "/api/piif/getMbrUncert"
        httpMethod = "POST"
        //전문 셋팅
        rq = RQ()
    }

}
