/*
 * Posts a promotion code to the profile auth endpoint, sending it as athCd with isAppForeground
 * set to false; RS returns a site code and name.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class SavePromotionModel(promoCode: String): BaseModel<SavePromotionModel.RQ, SavePromotionModel.RS>(){

    init {
        serviceAPI = "/api/profile/auth"
        httpMethod = "POST"
        isAppForeground = false
        rq = RQ(promoCode)
    }

    class RQ(athCd: String): REQUEST(){
        var athCd: String = athCd
    }

    class RS: RESPONSE(){
        val siteCd: String = ""
        val siteNm: String = ""
    }
}
