/*
 * Defines a GET to /api/setting/quick-menu with an empty RQ, whose response carries an optional
 * quickMenuList.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.QuickMenuList

/**
 * 빠른 메뉴 정보 API
 */
class HotKeyInfoModel : BaseModel<HotKeyInfoModel.RQ, HotKeyInfoModel.RS>() {

    init {
        serviceAPI = "/api/setting/quick-menu"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var quickMenuList: List<QuickMenuList>? = null
    }
}
