/*
 * Fetches health ranking info by GET for an item code, optionally narrowed to a workplace, and
 * holds the reply. The reply pairs the user's own rank with a list of rankers and with challenge
 * step data. The challenge class exposes its date and time fields through getters that trim or
 * extend the stored text, so callers never see the raw values.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class DiaryHealthRankingListModel: BaseModel<DiaryHealthRankingListModel.RQ, DiaryHealthRankingListModel.RS> {

    /**
     * Only itmCd is put in the query, and the RQ stays empty.
     */
    constructor(itmCd : String): super() {
        setServiceAPI("/api/healthranking/info?itmCd=${itmCd}")
        setHttpMethod("GET")
        setRq(RQ())
    }

    /**
     * Both values are placed in the query as given, with workPlaceId ahead of itmCd.
     */
    constructor(workPlaceId: String, itmCd: String): super() {
        setServiceAPI("/api/healthranking/info?workPlaceId=$workPlaceId&itmCd=${itmCd}")
        setHttpMethod("GET")
        setRq(RQ())
    }

    class RQ: REQUEST() {

    }

    class RS: RESPONSE() {
        var beforeWeekBeginDay : String? = null
        var beforeWeekEndDay : String? = null
        var rankingSize : Double = 0.0
        var userRankInfo : UserRankInfo? = null
        /**
         * This stays null, not empty, when the reply has no ranker list.
         */
        var rankerList: ArrayList<RankingList>? = null
        var challengeRankingInfo: ChallengeRankingInfo? = null

        inner class UserRankInfo: Serializable {
            var rank : Int = 0 // 순위
            var ratio : Double = 0.0
            var ttlCnt : Int = 0 //플레이어수
            var score : Int = 0
            var scoreComma: String? = null
            var rankLevel : String = ""
            var comment: String? = null
            var itmCd : String? = null
        }

        inner class RankingList: Serializable {
            var userId : String? = null
            var nickName : String? = null
            var scoreComma : String? = null
            var rank : Int = 0
            var profileImgYn: String? = null
            var profileImgUrl : String? = null
        }

        inner class ChallengeRankingInfo {
            /**
             * With private setters, only deserialization, which writes fields directly, can fill
             * these values.
             */
            var currentSteps: Int = 0
                private set
            var goalSteps: Int = 0
                private set
            var firstYn: Boolean = false
                private set
            var myRank: Int = 0
                private set
            var myTeamRank: Int = 0
                private set
            // Start and end dates drop their last six characters
            val eventStartDt: String = ""
                get() {
                    // A missing field (left null by Gson, which skips the initializer of this
                    // inner class) or one shorter than six characters gives an empty string.
                    return field.orEmpty().dropLast(6)
                }
            /**
             * A 14-character value reads as its first eight characters.
             */
            val eventEndDt: String = ""
                get() {
                    return field.orEmpty().dropLast(6)
                }
            /**
             * The getter puts a space and 기준 after the stored text and, unlike the two date
             * getters, does not apply orEmpty.
             */
            val lastCallAPI: String = ""
                get() {
                    return "$field 기준"
                }
            val comment: String = ""
        }
    }
}
