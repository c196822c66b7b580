/*
 * Builds a GET request for one meal's details, with intake date and meal type passed in the URL
 * query rather than in RQ, which stays empty. RS carries the meal time, attachments, nutrient
 * totals and food list, and it and its nested types are Serializable.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.model.data.MealFoodInfo
import java.io.Serializable
import java.util.Date

/**
 * 끼니별 음식 목록 조회
 */
class MealDetailModel(intakeDate: String, mealType: String) : BaseModel<MealDetailModel.RQ, MealDetailModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/detail?intakeDate=$intakeDate&mealType=$mealType"
        httpMethod = "GET"

        rq = RQ()
    }

    class RQ : REQUEST()
    open class RS : RESPONSE(), Serializable {
        var intakeDate: String? = null
        var mealType: String? = null
        var mealTypeNm: String? = null
        var hhmm: String? = null
        var attachCnt: Int = 0
        var attachList: List<Attach>? = null
        var totalInfo: TotalCalorieInfo? = null
        var foodList: List<MealFoodInfo>? = null

        /**
         * Takes the day from intakeDate parsed as yyyyMMdd and the hour and minute from hhmm
         * parsed as HHmm, e.g. hhmm "0730" sets 07:30 on that day. A null value on either side
         * falls back to the current date or time, and seconds are not reset, so a null intakeDate
         * keeps the current seconds.
         */
        val date: Date
            get() {
                val intakeDate = this.intakeDate
                val _date: Date = if (intakeDate == null) Date()
                else DateUtil.parse(intakeDate, "yyyyMMdd")
                val hhmm = this.hhmm
                val _time: Date = if (hhmm == null) Date()
                else DateUtil.parse(hhmm, "HHmm")
                _date.hours = _time.hours
                _date.minutes = _time.minutes
                return _date
            }

        class Attach : Serializable {
            var attachSeq: Int? = null
            var filePath: String? = null
        }

        class TotalCalorieInfo : Serializable {
            var intkCntrlVl: Double? = 0.0
            var crbhydrtVl: Double? = 0.0
            var prtnVl: Double? = 0.0
            var fatVl: Double? = 0.0
            var crbhydrtRat: Double? = 0.0
            var prtnRat: Double? = 0.0
            var fatRat: Double? = 0.0
        }
    }
}
