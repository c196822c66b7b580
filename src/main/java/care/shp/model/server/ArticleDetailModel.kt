/*
 * Describes the GET request for one article's details: the constructor puts the article number
 * into the query string, and the server response fills articleInfo.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ArticleDetailModel(articleSeq : Int)  : BaseModel<ArticleDetailModel.RQ, ArticleDetailModel.RS>() {
    class RQ(var articleSeq: String) : REQUEST()

    init {
        httpMethod = "GET"
        /**
         * The number is sent only in the URL, so the RQ body type is never filled for this
         * request.
         */
        this.serviceAPI = "/api/article/detail?articleSeq=$articleSeq"
    }

    class RS : RESPONSE() {
        var articleInfo: ArticleInfo? = null
            private set
    }

    data class ArticleInfo(val cntntNm : String, val articleTit: String,
                           val shrCnt: Int, var likeCnt: Int,
                           var likeYn: String, val articleImgList: List<ArticleImageInfo>,
                           var exrcsLinkVl: String,
                           var exrcsDsplYn: String = "N", var prmuYn: String = "N")
    data class ArticleImageInfo(val orderNo: Int, val articleDtlImgPath: String)
}
