/*
 * Fetches water intake statistics by GET for a base date and info type. The reply carries the
 * water goal, the average intake, an achievement count and graph items. waterInfo stays null when
 * the reply omits it.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem

class DiaryIntakeWaterHistoryModel(baseDate: String, infoType: String) :
    BaseModel<DiaryIntakeWaterHistoryModel.RQ, DiaryIntakeWaterHistoryModel.RS>() {

    class RQ : REQUEST()

    class RS : DiaryResponseData() {
        var goalWaterIntake = 0
        var waterInfo: WaterInfo? = null
        var waterList = ArrayList<GraphListItem>()

        class WaterInfo {
            var avgWater = 0
            var achiveWaterCount = 0
        }
    }

    init {
        setServiceAPI("/api/caloriebalance/statistics/water?baseDate=$baseDate&infoType=$infoType")
        setHttpMethod("GET")
        setRq(RQ())
    }
}
