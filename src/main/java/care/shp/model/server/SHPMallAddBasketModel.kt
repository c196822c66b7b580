/*
 * Builds the POST request for adding products to the cart: construction sets serviceAPI and
 * httpMethod, then wraps cartNotExist and dlvrGrpList in RQ. Each DlvrGrpListVO holds a prdList of
 * PrdListVO, and each PrdListVO holds its own ordrPrdOptnList, so qnty and saleAmt appear at both
 * product and option level.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class SHPMallAddBasketModel(cartNotExist: Boolean, dlvrGrpList: List<SHPMallAddBasketModel.RQ.DlvrGrpListVO>) :
    BaseModel<SHPMallAddBasketModel.RQ, SHPMallAddBasketModel.RS>() {
    //[/api/mall/prd/addCart] : 장바구니에 담기
    init {
        serviceAPI = "/api/mall/prd/addCart"
        httpMethod = "POST"
        rq = RQ(cartNotExist, dlvrGrpList)
    }

    class RQ(cartNotExist: Boolean, dlvrGrpList: List<RQ.DlvrGrpListVO>) : BaseModel.REQUEST() {
        var cartNotExist: Boolean
        var dlvrGrpList: List<RQ.DlvrGrpListVO>

        init {
            this.cartNotExist = cartNotExist
            // Stores the caller's list reference without copying it.
            this.dlvrGrpList = dlvrGrpList
        }

        class DlvrGrpListVO : Serializable {
            var prdList: List<DlvrGrpListVO.PrdListVO>? = null

            class PrdListVO : Serializable {
                var ordrPrdOptnList: List<PrdListVO.OrdrPrdOptnListVO>? = null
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

    class RS : BaseModel.RESPONSE()
}
