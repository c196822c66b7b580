/*
 * Fetches one page of the user's orders by GET, sending months and page in the query string; RS
 * holds the orders and a next-page flag that starts as "N".
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.UserOrderData

class SHPMallOrderShippingListModel(type: Int, page: Int): BaseModel<SHPMallOrderShippingListModel.RQ, SHPMallOrderShippingListModel.RS>(){
    init {
        this.serviceAPI = "/api/mall/ordr/list?months=$type&page=$page"
        this.httpMethod = "GET"
        rq = RQ()
    }

    class RQ: REQUEST()

    class RS: RESPONSE(){
        var ordrList: List<UserOrderData>? = null
        var nextPageYn: String = "N"
    }
}
