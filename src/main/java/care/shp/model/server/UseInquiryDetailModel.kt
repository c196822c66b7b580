/*
 * Requests one inquiry by bbsSeq via GET. Its detail type reuses the list item's fields and state
 * formatting and adds the nullable answer text.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseInquiryDetailModel(bbsSeq: Int) : BaseModel<UseInquiryDetailModel.RQ, UseInquiryDetailModel.RS>() {
    init {
        serviceAPI = "/api/support/inqry/view?bbsSeq=$bbsSeq"
        httpMethod = "GET"
        rq = RQ()
    }
    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var inqryInfo: InquiryDetail? = null
        class InquiryDetail: UseInquiryListModel.RS.Inquiry() {
            var inqryAnswr: String? = null
        }
    }
}
