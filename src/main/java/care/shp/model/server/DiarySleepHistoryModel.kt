/*
 * Fetches sleep graph data by GET for a base date and info type. The reply gives average light,
 * deep and total sleep time along with chart items. The RQ carries nothing, so every parameter
 * travels in the query string.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem

class DiarySleepHistoryModel(baseDate: String, infoType: String) :
    BaseModel<DiarySleepHistoryModel.RQ, DiarySleepHistoryModel.RS>() {

    class RQ : REQUEST()

    class RS : DiaryResponseData() {
        var sleepInfo: SleepInfo? = null
        var chartSleepList : ArrayList<GraphListItem> = ArrayList()

        class SleepInfo {
            var avgLightTm = 0             //평균 수면 시간(얕은수면)
            var avgDeepTm = 0                //평균 수면 시간(깊은 수면)
            var avgSleepSumTm = 0            //평균 수면 시간(총수면시간)
        }
    }

    init {
        setServiceAPI("/api/sleep/graph?baseDate=$baseDate&infoType=$infoType")
        setHttpMethod("GET")
        setRq(RQ())
    }

}
