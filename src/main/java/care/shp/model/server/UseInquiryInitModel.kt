/*
 * Fetches the inquiry write form with a GET to the same path the save model posts to. It returns a
 * form message and the selectable inquiry types.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseInquiryInitModel : BaseModel<UseInquiryInitModel.RQ, UseInquiryInitModel.RS>() {
    init {
        serviceAPI = "/api/support/inqry/write"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var formMessage: String = ""
        var qnaCategoryList: List<InquiryType> = listOf()

        class InquiryType {
            var inqryTypCd: String? = null
            var inqryTypNm: String? = null
        }
    }
}
