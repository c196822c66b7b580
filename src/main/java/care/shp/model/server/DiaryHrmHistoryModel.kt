/*
 * Fetches heart rate graph data by GET for a base date and info type. The reply holds the average,
 * highest and lowest mean heart rate and a list of chart items. The RQ is empty, so every
 * parameter travels in the query string.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem

class DiaryHrmHistoryModel(baseDate: String, infoType: String) :
    BaseModel<DiaryHrmHistoryModel.RQ, DiaryHrmHistoryModel.RS>() {

    class RQ : REQUEST()

    class RS : DiaryResponseData() {
        var heartrateInfo: HeartrateInfo? = null
        var chartHeartrateList = ArrayList<GraphListItem>()

        class HeartrateInfo {
            var avgHeartrateAvg = 0        //평균심박수
            var avgHeartrateMax = 0            //최대 평균 심박수
            var avgHeartrateMin = 0            //최저 평균 심박수
        }
    }

    init {
        setServiceAPI("/api/heartrate/graph?baseDate=$baseDate&infoType=$infoType")
        setHttpMethod("GET")
        setRq(RQ())
    }

}
