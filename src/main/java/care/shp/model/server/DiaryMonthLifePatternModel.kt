package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class DiaryMonthLifePatternModel(date: String) :
    BaseModel<DiaryMonthLifePatternModel.RQ, DiaryMonthLifePatternModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var monthAchiveInfo: MonthAchieveInfo? = null
        /**
         * An inner class, so each instance holds a reference to its enclosing RS.
         */
        inner class MonthAchieveInfo : Serializable {
            var date: String? = null                        //조회 날짜
            /**
             * Every flag stays null unless a value is assigned, so callers must handle a third
             * state besides Y and N.
             */
            var drinkYN: String? = null                   //일일청량음료 섭취 여부 (달성: Y, 미달성: N)
            var superSnackYN: String? = null              //일일과자,빵,스낵, 음료 섭취 여부 (달성: Y, 미달성: N)
            var overIntakeYN: String? = null              //단기간 폭식 여부 (달성: Y, 미달성: N)
            var intakeCalYN: String? = null               //일일 섭취 열량 목표 달성 여부 (달성: Y, 미달성: N)
            var walkYN: String? = null                    //걸음 수 목표 달성 여부 (달성: Y, 미달성: N)
            var burnCalYN: String? = null                 //소모 열량 목표 달성 여부(달성: Y, 미달성: N)
            var waterYN: String? = null                   //물 섭취 목표 달성 여부(달성: Y, 미달성: N)
        }
    }

    init {
        // date goes into the query string exactly as passed.
        setServiceAPI("/api/caloriebalance/statistics/monthAchiveInfo?date=$date")
        setHttpMethod("GET")
        setRq(RQ())
    }
}
