/*
 * Builds the POST request that orders cart products, wrapping the caller's DlvrGrpListVO list in
 * RQ and returning UserOrderData in RS. The nested request types follow the shape in
 * SHPMallAddBasketModel, adding dlvrGrpNm and dlvrGrpSeq to each group and cartSeq to each
 * product. Unlike the other request models here, the outer class also implements Serializable.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.UserOrderData
import java.io.Serializable

class SHPMallCartOrderPaymentModel(dlvrGrpList: List<SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO>) :
    BaseModel<SHPMallCartOrderPaymentModel.RQ, SHPMallCartOrderPaymentModel.RS>(), Serializable {
    //[/api/mall/ordr/pymntCart] : 장바구니 상품 주문
    init {
        serviceAPI = "/api/mall/ordr/pymntCart"
        httpMethod = "POST"
        rq = RQ(dlvrGrpList)
    }

    class RQ(dlvrGrpList: List<DlvrGrpListVO>) : BaseModel.REQUEST() {
        var dlvrGrpList: List<DlvrGrpListVO> = dlvrGrpList

        class DlvrGrpListVO : Serializable {
            var dlvrGrpNm: String? = null
            var dlvrGrpSeq: String? = null
            var prdList: List<PrdListVO>? = null

            class PrdListVO : Serializable {
                /**
                 * This is the same key field that SHPMallCartDeleteModel sends and
                 * SHPMallBasketListModel returns for each product.
                 */
                var cartSeq: String? = null
                var ordrPrdOptnList: List<OrdrPrdOptnListVO>? = null
                var prdSeq: String? = null
                var qnty: Int = 0
                var saleAmt: Int = 0

                class OrdrPrdOptnListVO : Serializable {
                    var optnGrpSeq: String? = null
                    var optnSeq: String? = null
                    var qnty: Int = 0
                    var saleAmt: Int = 0
                }
            }
        }
    }

    class RS : BaseModel.RESPONSE() {
        var ordrPymntList: UserOrderData? = null
    }
}
