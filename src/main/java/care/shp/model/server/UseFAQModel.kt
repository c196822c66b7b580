/*
 * Requests one page of FAQs by GET, using either a keyword-search path or a list path filtered by
 * type code.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.net.URLEncoder

class UseFAQModel(currentPage: Int, searchFaqTypCd: String = "", searchWord: String?): BaseModel<UseFAQModel.RQ, UseFAQModel.RS>() {
    init {
        // Any non-null searchWord, even an empty one, selects the search path and drops
        // searchFaqTypCd. The word is URL-encoded as UTF-8, while the type code goes in as given.
        serviceAPI = if (searchWord != null) {
            "/api/support/faq/list/search?currentPage=$currentPage&searchWord=${URLEncoder.encode(searchWord, "UTF-8")}"
        } else {
            "/api/support/faq/list?currentPage=$currentPage&searchFaqTypCd=$searchFaqTypCd"
        }

        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var totalCount: Int = 0
        /**
         * Next-page flag kept as a string, "N" until the response sets it.
         */
        var nextPageYn: String = "N"
        /**
         * Both lists start empty so readers never see null before data arrives.
         */
        var categoryList: List<Category> = listOf()
        var faqList: List<FAQ> = listOf()

        class Category {
            var faqTypCd: String? = null
            var faqTypNm: String = ""
        }

        class FAQ: UseDefaultDetailModel() {
            var faqTypNm: String = ""
            var viewCnt: Int = 0

            override fun getStateText(): String = faqTypNm
        }
    }
}
