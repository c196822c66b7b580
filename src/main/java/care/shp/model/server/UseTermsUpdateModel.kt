package care.shp.model.server

import care.shp.library.network.BaseModel

/**
 * Every entry sends both the new and the previously saved Y/N values. Any value left unset
 * defaults to "N".
 */
class UseTermsUpdateModel(terms: List<UpdateTermsModel>) : BaseModel<UseTermsUpdateModel.RQ, UseTermsUpdateModel.RS>() {
    class RQ(var trms: List<UpdateTermsModel>): REQUEST()
    open class RS: RESPONSE()

    class UpdateTermsModel {
        var trmsNmbr: String? = null //약관 번호
        var trmsAgrmntYn = "N"  //약관동의 여부 Y,N
        var emailAgrmntYn = "N" //이메일 수신동의 여부 Y,N
        var oldTrmsAgrmntYn = "N"  //이전에 저장 되어 있던 약관 동의 여부
        var oldEmailAgrmntYn = "N" //이전에 저장 되어 있던 이메일 수신 동의여부
    }

    init {
        serviceAPI = "/api/terms/update"
        httpMethod = "POST"
        rq = RQ(terms)
    }
}
