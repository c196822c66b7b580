/*
 * Sends a like or unlike for an article by POST, with the liked state converted to a string by
 * StringUtil.str; the response returns the new count.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil

class ArticleLikeModel(articleSeq : Int, lkChecked: Boolean )  : BaseModel<ArticleLikeModel.RQ, ArticleLikeModel.RS>() {
    class RQ(var articleSeq: Int, var lkChecked: String) : REQUEST()

    init {
        httpMethod = "POST"
        this.serviceAPI = "/api/article/like"
        /**
         * Unlike the GET models, this one sends its parameters in the request body.
         */
        rq = RQ(articleSeq, StringUtil.str(lkChecked))
    }

    class RS : RESPONSE() {
        var lkCnt: Int? = null
            private set
    }
}
