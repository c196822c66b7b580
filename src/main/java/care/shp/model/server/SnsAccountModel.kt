package care.shp.model.server

import care.shp.library.network.BaseModel

class SnsAccountModel(snsType: String?, snsToken: String?) : BaseModel<SnsAccountModel.RQ, SnsAccountModel.RS>() {

    init {
        setServiceAPI("/api/users/check/register?snsType=$snsType&snsToken=$snsToken")
        setHttpMethod("GET")
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST() {}
}
