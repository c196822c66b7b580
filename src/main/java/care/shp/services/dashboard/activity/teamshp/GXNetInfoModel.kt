/*
 * Describes the GX Wi-Fi info request: a GET call whose RQ adds no fields of its own, answered by
 * an RS holding one optional access point record of nullable strings.
 */
package care.shp.services.dashboard.activity.teamshp

import care.shp.library.network.BaseModel

class GXNetInfoModel : BaseModel<GXNetInfoModel.RQ, GXNetInfoModel.RS>() {
    class RQ : REQUEST()
    class RS : RESPONSE() {
        var gxApInfo : NetworkInfo ?= null
        class NetworkInfo {
            var apNm : String ?= null
            var apSupportYn : String ?= null
            var delYn : String ?= null
            var detailPlace : String ?= null
            var ftnsId : String ?= null
            var ftnsRstrtId : String ?= null
            var ftnsRstrtNm : String?= null
            var ftnsRstrtNo : String ?= null
            var ipAdrs : String ?= null
            var password : String ?= null
            var passwordUseYn : String ?= null
        }
    }
    /**
     * The path, method and an empty RQ are assigned at construction, so every instance carries
     * them without further setup.
     */
    init {
        serviceAPI = "/api/gx/getWifiInfo"
        httpMethod = "GET"
        rq = RQ()
    }

}
