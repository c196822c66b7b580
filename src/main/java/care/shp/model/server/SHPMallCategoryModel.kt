package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.services.shopping.activity.MallCategory

/**
 * The mall's category API, whose entries are MallCategory ("카테고리 API의 개별 정보"); SHPMallActivity
 * builds its tabs and pages from them.
 */
class SHPMallCategoryModel : BaseModel<SHPMallCategoryModel.RQ, SHPMallCategoryModel.RS>() {
    init {
        serviceAPI = "/api/mall/prd/category"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var categoryList: List<MallCategory>? = null
    }
}
