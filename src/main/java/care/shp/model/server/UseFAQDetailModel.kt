/*
 * Requests one FAQ entry with a GET whose query string carries bbsSeq. The response exposes it as
 * faqInfo, a FAQDetail whose state text is its FAQ type name.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseFAQDetailModel(bbsSeq: Int) : BaseModel<UseFAQDetailModel.RQ, UseFAQDetailModel.RS>() {
    init {
        serviceAPI =  "/api/support/faq/view?bbsSeq=$bbsSeq"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var faqInfo: FAQDetail? = null

        class FAQDetail: UseDefaultDetailModel() {
            var faqTypNm: String = ""

            override fun getStateText(): String = faqTypNm

        }
    }
}
