/*
 * Builds a GET request with no parameters for recommended exercises. In the response, each entry
 * carries its id, recommendation code, Korean and English names, video URL and thumbnail URL.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class ActivityRecommendListModel : BaseModel<ActivityRecommendListModel.RQ, ActivityRecommendListModel.RS>() {

    init {
        setServiceAPI("/api/activity/recommend/list")
        setHttpMethod("GET")

        // REQUEST 설정
        setRq(RQ());
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        /**
         * Starts as null and stays null until the parsed response fills it, so callers should
         * check it before iterating.
         */
        var recommendList: List<RecommendList>? = null

        inner class RecommendList : Serializable {
            var exerciseId: String? = null // 운동ID
            var engName: String? = null // 영문명
            var exerciseRecommendCd: String? = null // 운동추천코드
            var exerciseVideoUrl: String? = null // 운동비디오URL
            var korName: String? = null // 한글명
            var thumbnailUrl: String? = null // 썸네일 URL
        }
    }
}
