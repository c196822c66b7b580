/*
 * Requests a page of notices via GET, with range and currentPage defaulting to 20 and 1.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseNoticeListModel(range: Int = 20, currentPage: Int = 1) : BaseModel<UseNoticeListModel.RQ, UseNoticeListModel.RS>() {
    init {
        serviceAPI = "/api/support/notice/list?range=$range&currentPage=$currentPage"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var nextPageYn: String? = "N"
        var noticeList: List<Notice> = listOf()

        open class Notice: UseDefaultDetailModel() {
            var ntcTypNm: String? = null


            override fun getStateText(): String {
                // Dashes in crtDtm become dots, so "A-B-C" shows as "A.B.C". A null type name or
                // time prints as "null".
                return String.format("%s | %s", ntcTypNm,crtDtm?.replace("-","."))
            }
        }
    }
}
