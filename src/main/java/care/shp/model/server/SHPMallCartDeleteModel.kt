/*
 * Builds the POST request that removes cart entries. Each CartListVO names one entry by cartSeq,
 * and RS exposes ordrPymntList as UserOrderData.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.UserOrderData
import java.io.Serializable

class SHPMallCartDeleteModel(cartList: List<SHPMallCartDeleteModel.RQ.CartListVO>) :
    BaseModel<SHPMallCartDeleteModel.RQ, SHPMallCartDeleteModel.RS>() {
    //[/api/mall/prd/deleteCart] : 장바구니에서 제외
    init {
        serviceAPI = "/api/mall/prd/deleteCart"
        httpMethod = "POST"
        rq = RQ(cartList)
    }

    class RQ(cartList: List<CartListVO>) : BaseModel.REQUEST() {

        /**
         * Holds the caller's list directly, with no copy.
         */
        var cartList: List<CartListVO> = cartList

        class CartListVO : Serializable {
            var cartSeq: String? = null
        }
    }

    class RS : BaseModel.RESPONSE() {
        var ordrPymntList: UserOrderData? = null
    }
}
