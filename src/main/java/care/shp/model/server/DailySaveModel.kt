/*
 * Describes a POST request that sends three lists in one RQ: water entries, heart-rate minimum,
 * maximum and average per checkup date, and walk counts with calories, a band flag and two wtch
 * fields. The lists reach the RQ in the constructor's order, and the response is empty.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class DailySaveModel(waterList: List<DailySaveModel.RQ.WaterList>, heartList: List<DailySaveModel.RQ.HeartList>, walkList: List<DailySaveModel.RQ.WalkList>) : BaseModel<DailySaveModel.RQ, DailySaveModel.RS>() {

    class RQ(
            var waterList: List<WaterList>,
            var heartList: List<HeartList>,
            var walkList: List<WalkList>
    ) : REQUEST() {

        class WaterList {
            var date: String? = null
            var inputType: String? = null
            var value: String? = null
        }

        class HeartList {
            var chkupdt: String? = null
            // Lowest HeartRate
            var hmin: Double = 0.0
            // Highest HeartRate
            var hmax: Double = 0.0
            // Average HeartRate
            var havg: Double = 0.0
        }

        class WalkList {
            var walkCount: Int = 0
            var walkCalory : Int = 0
            var walkDate : String? = null
            var bandYn: String? = null
            /**
             * wtchOs and wtchNm default to empty strings rather than null, unlike the other text
             * fields in these lists.
             */
            var wtchOs: String = ""
            var wtchNm: String = ""
        }
    }

    class RS : RESPONSE()

    init {
        setServiceAPI("/api/home/daily/save")
        setHttpMethod("POST")
        setAppForeground(false)
        setRq(RQ(waterList, heartList, walkList))
    }
}
