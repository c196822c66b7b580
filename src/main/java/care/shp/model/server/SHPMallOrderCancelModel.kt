/*
 * Sends a POST to cancel a mall order, carrying the order number in RQ's sp_order_no field; RS
 * adds nothing.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class SHPMallOrderCancelModel(orderNum: String?) :
    BaseModel<SHPMallOrderCancelModel.RQ, SHPMallOrderCancelModel.RS>() {


    class RQ(var sp_order_no: String?) : REQUEST() {

    }

    class RS : RESPONSE() {

    }

    init {
        serviceAPI = "/api/mall/ordr/cancel"
        httpMethod = "POST"
        rq = RQ(orderNum)
    }
}
