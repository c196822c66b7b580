/*
 * Fetches one day's heart-rate data for a base date by GET, with an empty request body. The
 * response has the same shape as HRInfoModel's, except it has no startDate or endDate, and each
 * exercise entry also carries start and end date-time strings.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class HRInfoTodayModel(baseDate:String) : BaseModel<HRInfoTodayModel.RQ, HRInfoTodayModel.RS>() {

    class RQ : REQUEST()
    class RS : RESPONSE() {
        var heartrateData:HeartRateData? = null
        inner class HeartRateData: Serializable{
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
                var heartrateExerciseList:List<HeartRateExerciseList>? = null

                /**
                 * Adds start and end date-time strings to each exercise entry. The week/month
                 * model's exercise entries have no such fields.
                 */
                inner class HeartRateExerciseList: Serializable {
                    var exerciseId:String?= null
                    var exerciseName:String?= null
                    var startDateTime:String?= null
                    var endDateTime:String?= null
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
        serviceAPI = "/api/heartrate/infoToday?baseDate=$baseDate"
        httpMethod = "GET"
        rq = RQ()
    }
}
