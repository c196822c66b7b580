/*
 * Fetches calorie statistics for a base date and info type by GET and holds the reply: basic and
 * recommended calorie, average intake and burn, and graph lists. The reply can also spread its
 * sparse intake list over one slot for each hour of the day.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem

class DiaryCalorieHistoryModel(baseDate: String, infoType: String) :
    BaseModel<DiaryCalorieHistoryModel.RQ, DiaryCalorieHistoryModel.RS>() {

    class RQ : REQUEST()

    class RS : DiaryResponseData() {
        var basicCal: Int = 0
        var avgIntkKcal = 0
        var avgBurnKcal = 0
        var recommendCalorie = 0
        var calorieList = ArrayList<GraphListItem>()
        var intakeList = ArrayList<GraphListItem>()

        /**
         * Returns exactly 24 items for hours 0 to 23. The first server item whose getMealTime
         * equals the hour is reused; any later duplicate for that hour is ignored, and an hour
         * with no item gets a new filler.
         */
        fun getConvertIntakeList(): ArrayList<GraphListItem> {
            return ArrayList<GraphListItem>().apply {
                var beforeVal = 0
                for (hh in 0..23) {
                    val findData = intakeList.find {
                        it.getMealTime() == hh
                    }
                    if (findData == null) {
                        add(GraphListItem(hh.toString()).apply {
                            // A filler holds 0 until an hour with a nonzero intake has been seen,
                            // and -1 after that. With a single item at hour 8 with intake 300,
                            // hours 0 to 7 get 0 and hours 9 to 23 get -1.
                            graphData.intake = if (beforeVal == 0) 0 else -1
                        })
                    } else {
                        beforeVal = findData.graphData?.intake ?: 0
                        // This changes the item inside intakeList itself, so its date becomes the
                        // hour text.
                        findData.date = hh.toString()
                        add(findData)
                    }
                }
            }
        }
    }

    init {
        setServiceAPI("/api/caloriebalance/statistics/calorie?baseDate=$baseDate&infoType=$infoType")
        setHttpMethod("GET")
        setRq(RQ())
    }
}
