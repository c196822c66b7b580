/*
 * Builds a GET request for the live exercise video list of the given seq, which is appended to the
 * query string unchanged. RS holds the video entries and a moreDataFlag.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class ActivityLiveListModel(seq: String) : BaseModel<ActivityLiveListModel.RQ, ActivityLiveListModel.RS>() {

    init {
        setServiceAPI("/api/activity/exrcsLive/list?seq=" + seq)
        setHttpMethod("GET")

        // REQUEST 설정
        setRq(RQ());
    }

    class RQ : REQUEST() {
        var seq: String? = null
    }

    class RS : RESPONSE() {
        var exrcsLiveList: List<ExerciseLiveList>? = null
        /**
         * Kept as the raw string from the server; nothing in this model interprets it.
         */
        var moreDataFlag: String? = null

        inner class ExerciseLiveList : Serializable {
            var exerciseId: String? = null // 운동ID
            var exerciseVideoUrl: String? = null // 운동비디오URL
            var thumbnailUrl: String? = null // 썸네일 URL
            var vdDscrptn: String? = null // 비디오 설명
            var vdNm: String? = null // 비디오명
        }
    }
}
