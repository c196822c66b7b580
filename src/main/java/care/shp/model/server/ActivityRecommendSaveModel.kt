/*
 * Builds a POST request that saves a played recommended exercise, sending its id, recommendation
 * code, play time and total time in the body; the response adds no fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ActivityRecommendSaveModel(exerciseId: String, exerciseRecommendCd: String, playTime: String, totalTime: String) : BaseModel<ActivityRecommendSaveModel.RQ, ActivityRecommendSaveModel.RS>() {

    init {
        setServiceAPI("/api/activity/recommend/save")
        setHttpMethod("POST")

        // REQUEST 설정
        setRq(RQ(exerciseId, exerciseRecommendCd, playTime, totalTime));
    }

    class RQ(exerciseId: String, exerciseRecommendCd: String, playTime: String, totalTime: String) : REQUEST() {
        /**
         * Each field takes its value directly from the matching constructor argument.
         */
        var exerciseId: String = exerciseId // 운동ID
        var exerciseRecommendCd: String = exerciseRecommendCd // 운동추천코드
        var playTime: String = playTime // 재생시간
        var totalTime: String = totalTime // 총시간
    }

    class RS : RESPONSE()
}
