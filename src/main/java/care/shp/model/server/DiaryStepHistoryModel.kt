/*
 * Fetches walk statistics by GET for a base date and info type. The reply holds the average
 * counts, the achievement count and graph items. walkInfo stays null when absent, while walkList
 * starts as an empty list.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem

class DiaryStepHistoryModel(baseDate: String, infoType: String) :
    BaseModel<DiaryStepHistoryModel.RQ, DiaryStepHistoryModel.RS>() {

    class RQ : REQUEST()

    class RS : DiaryResponseData() {
        var walkInfo: StepInfo? = null
        var walkList = ArrayList<GraphListItem>()

        class StepInfo {
            var avgMbCnt = 0
            var avgBdCnt = 0
            var achiveWalkCount = 0
        }
    }

    init {
        setServiceAPI("/api/caloriebalance/statistics/walk?baseDate=$baseDate&infoType=$infoType")
        setHttpMethod("GET")
        setRq(RQ())
    }
}
