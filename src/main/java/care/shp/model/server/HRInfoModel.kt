/*
 * Fetches week or month heart-rate data for a base date by GET, with an empty request body and the
 * endpoint picked by the weekOrMonth flag. The response nests a date range, the user's sex and
 * age, per-day exercise entries with heart-rate figures and zone minutes, an overall min/max
 * summary, and per-date chart points. Every nested class implements Serializable.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class HRInfoModel(baseDate:String, weekOrMonth:Int): BaseModel<HRInfoModel.RQ, HRInfoModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var heartrateData:HeartRateData? = null
        /**
         * As an inner class, each instance keeps a reference to its enclosing RS instance.
         */
        inner class HeartRateData: Serializable{
            var startDate:String?= null
            var endDate:String?= null
            var user:User? = null
            var exerciseList:List<ExerciseList>? = null
            var chartHeartrateSummary:ChartHeartrateSummary? = null
            var chartHeartrateList:List<ChartHeartrateList>? = null

            inner class User: Serializable {
                var sex:String?= null
                var age:Int = 0
            }

            inner class ExerciseList: Serializable {
                var exerciseDate:String?= null
                var heartrateExerciseList:List<HeartrateExerciseList>? = null

                inner class HeartrateExerciseList: Serializable {
                    var exerciseId:String?= null
                    var exerciseName:String?= null
                    /**
                     * The type is inferred as Int from the initial 0, matching the other minute
                     * and rate fields.
                     */
                    var exerciseCalory = 0
                    var exerciseMinute:Int = 0
                    var muscleStrengthMinute:Int = 0
                    var fatBurnMinute:Int = 0
                    var heartrateAvg:Int = 0
                    var heartrateMin:Int = 0
                    var heartrateMax:Int = 0
                }

            }
            inner class ChartHeartrateSummary: Serializable {
                /**
                 * The summary holds Doubles while each chart point uses Floats, so comparing them
                 * needs a conversion.
                 */
                var minOfMin:Double = .0
                var maxOfMax:Double = .0
            }
            inner class ChartHeartrateList: Serializable {
                var chartDate:String?= null
                var heartrateAvg:Float = .0f
                var heartrateMin:Float = .0f
                var heartrateMax:Float = .0f
            }
        }

    }

    init {
        // Only the value 1 selects the week endpoint; every other value, such as 0 or 2, goes to
        // the month endpoint.
        serviceAPI = if (weekOrMonth == 1) "/api/heartrate/infoWeek?baseDate=$baseDate"
                     else "/api/heartrate/infoMonth?baseDate=$baseDate"
        httpMethod = "GET"
        rq = RQ()
    }
}
