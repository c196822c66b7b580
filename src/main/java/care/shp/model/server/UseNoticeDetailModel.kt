/*
 * Requests one notice by bbsSeq via GET. The result in noticeInfo is the list's Notice type, so it
 * shares the list's state text format.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseNoticeDetailModel(bbsSeq: Int) : BaseModel<UseNoticeDetailModel.RQ, UseNoticeDetailModel.RS>() {
    init {
        serviceAPI =  "/api/support/notice/view?bbsSeq=$bbsSeq"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var noticeInfo: NoticeDetail? = null

        class NoticeDetail: UseNoticeListModel.RS.Notice()
    }
}
