/*
 * Posts an empty request to /api/profile/unauth with isAppForeground set to false. RS exposes
 * siteCd and siteNm, both declared as read-only vals.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ResetPromotionModel() : BaseModel<ResetPromotionModel.RQ, ResetPromotionModel.RS>() {

    class RQ(): REQUEST()

    class RS(): RESPONSE() {
        val siteCd: String = ""
        val siteNm: String = ""
    }

    init {
        serviceAPI = "/api/profile/unauth"
        httpMethod = "POST"
        isAppForeground = false
        rq = RQ()
    }


}
