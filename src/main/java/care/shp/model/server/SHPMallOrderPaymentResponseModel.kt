package care.shp.model.server

import care.shp.library.network.BaseModel

/**
 * 결제 완료 리스트
 */
class SHPMallOrderPaymentResponseModel : BaseModel.RESPONSE() {

    //주문결제목록
    var ordrPymntList: SHPMallOrderCommonResponseModel? = null

}
