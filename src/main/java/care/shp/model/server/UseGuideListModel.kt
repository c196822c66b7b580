/*
 * Requests a page of guide posts via GET, with range and currentPage in the query defaulting to 20
 * and 1.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseGuideListModel(range: Int = 20, currentPage: Int = 1) : BaseModel<UseGuideListModel.RQ, UseGuideListModel.RS>() {
    init {
        serviceAPI = "/api/support/guide/list?range=$range&currentPage=$currentPage"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var guideList: List<Guide> = listOf()
        var nextPageYn: String? = "N"

        class Guide: UseDefaultDetailModel() {
            var guideTypNm: String? = null

            /**
             * A null type name yields an empty state text instead of null.
             */
            override fun getStateText(): String = guideTypNm?: ""
        }
    }
}
