/*
 * Describes a GET call to /api/chlg/cert/feed with an empty request; the response holds a nullable
 * list of feed entries, each linking an attachment sequence to its file and certification date.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel
import care.shp.model.server.CertificationFitnessModel

import java.util.ArrayList

/**
 * 활동피드 정보 조회
 */
class ChallengeFeedListModel : BaseModel<ChallengeFeedListModel.RQ, ChallengeFeedListModel.RS>() {
    init {
        serviceAPI = "/api/chlg/cert/feed"
        httpMethod = "GET"
    }

    class RQ : BaseModel.REQUEST() {

    }

    class RS : BaseModel.RESPONSE() {
        /**
         * Starts as null, so callers must handle a missing list apart from an empty one.
         */
        var feedList: ArrayList<FeedInfo>? = null

        /**
         * Sequence fields default to 0 and text fields to null when not set.
         */
        data class FeedInfo(
            var prgSeq: Int = 0,
            var rwrdTyp: String? = null,
            var rwrdTypNm: String? = null,
            var attachSeq: Int = 0,
            var filePath: String? = null,
            var orgFileNm: String? = null,
            var certDt: String? = null,
        )
    }

}
