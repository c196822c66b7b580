/*
 * Builds the GET query for a page of articles, optionally filtered by content type and limited in
 * size. The response carries the articles, the tab list, a new-content flag and whether more pages
 * exist.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ArticleListModel(cntntTp: String? = null, page: Int, limit: String? = null) : BaseModel<ArticleListModel.RQ, ArticleListModel.RS>() {
    class RQ() : REQUEST()

    init {
        httpMethod = "GET"
        /**
         * Each present parameter adds "name=value&", so for cntntTp "A", page 2 and no limit the
         * path ends "?cntntTp=A&page=2&". Values are not URL-encoded.
         */
        this.serviceAPI = "/api/article/list?"
        cntntTp?.let { this.serviceAPI += "cntntTp=$cntntTp&" }
        this.serviceAPI += "page=$page&"
        limit?.let { this.serviceAPI += "limit=$limit" }
    }

    class RS: RESPONSE() {
        var articleList: ArrayList<ArticleItem>? = null
            private set

        var articleTabList: ArrayList<ArticleTabItem>? = null
            private set

        var newCntntYn: Boolean? = null
            private set

        /**
         * Stays false unless the response sets it, so a missing field means no further pages.
         */
        var nextPageYn: Boolean = false
            private set
    }

    data class ArticleTabItem(val codeId : String, val codeNm: String, var checked: Boolean)
    data class ArticleItem(val articleSeq: Int, val articleTit: String,
                           val hitCnt: Int, var shrCnt: Int, var likeCnt: Int,
                           var likeYn: String, val thumbnailUrl : String, val cntntNm: String)
}
