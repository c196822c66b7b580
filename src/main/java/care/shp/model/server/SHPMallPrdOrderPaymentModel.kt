/*
 * Sends the chosen delivery groups by POST to the product payment endpoint and receives the
 * order's payment details as a single UserOrderData. The request nests products inside delivery
 * groups and options inside products. It has the same shape as the order-registration request,
 * except that each group here carries a name instead of a shipping fee.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.UserOrderData
import java.io.Serializable

class SHPMallPrdOrderPaymentModel(dlvrGrpList: List<RQ.DlvrGrpListVO>): BaseModel<SHPMallPrdOrderPaymentModel.RQ, SHPMallPrdOrderPaymentModel.RS>(){

    init {
        serviceAPI = "/api/mall/ordr/pymntPrd"
        httpMethod = "POST"
        rq = RQ(dlvrGrpList)
    }


    class RQ(dlvrGrpList: List<DlvrGrpListVO>): REQUEST(){

        var dlvrGrpList: List<DlvrGrpListVO> = dlvrGrpList

        class DlvrGrpListVO : Serializable {
            var dlvrGrpSeq: String? = null
            var dlvrGrpNm: String? = null
            var prdList: List<PrdListVO>? = null
            class PrdListVO : Serializable {
                var prdSeq: String? = null
                var qnty: Int = 0
                var saleAmt: Int = 0
                var ordrPrdOptnList: List<OrdrPrdOptnListVO>? = null
                /**
                 * An option keeps its own quantity and sale amount, separate from its product's.
                 */
                class OrdrPrdOptnListVO : Serializable {
                    var optnGrpSeq: String? = null
                    var optnSeq: String? = null
                    var qnty: Int = 0
                    var saleAmt: Int = 0
                }
            }
        }
    }


    class RS: RESPONSE(){
        var ordrPymntList: UserOrderData? = null
    }
}
