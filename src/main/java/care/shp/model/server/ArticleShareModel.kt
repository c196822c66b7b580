/*
 * Posts a share for an article by its number and returns the updated share count.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ArticleShareModel(articleSeq : Int )  : BaseModel<ArticleShareModel.RQ, ArticleShareModel.RS>() {
    class RQ(var articleSeq: Int) : REQUEST()

    init {
        httpMethod = "POST"
        this.serviceAPI = "/api/article/updateShareCnt"
        /**
         * The number goes in the POST body.
         */
        rq = RQ(articleSeq)
    }

    class RS : RESPONSE() {
        var shrCnt: Int? = null
            private set
    }
}
