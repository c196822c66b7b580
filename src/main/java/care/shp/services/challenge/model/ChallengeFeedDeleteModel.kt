/*
 * Builds a POST to /api/chlg/cert/delete whose request carries the attachment sequence given to
 * the constructor; the response has no fields.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

/**
 * 활동피드 사진 삭제
 */
class ChallengeFeedDeleteModel(attachSeq: Int) : BaseModel<ChallengeFeedDeleteModel.RQ, ChallengeFeedDeleteModel.RS>() {
    init {
        serviceAPI = "/api/chlg/cert/delete"
        httpMethod = "POST"
        rq = RQ(attachSeq)
    }

    class RQ(private val attachSeq: Int) : BaseModel.REQUEST() {

    }

    class RS : BaseModel.RESPONSE() {

    }

}
