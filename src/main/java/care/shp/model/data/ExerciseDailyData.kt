/*
 * Serializable daily exercise summary holding calorie and step goals and totals, current and goal
 * weight, and a nullable list of measured exercise entries.
 */
package care.shp.model.data

import java.io.Serializable

class ExerciseDailyData : Serializable {
    var goalCalory = 0
    var walkCount = 0
    var totalCalory = 0
    var goalWalkCount = 0
    /**
     * Null when no entries are set; each entry is an inner-class instance, so it keeps a reference
     * to its enclosing summary.
     */
    var exerciseTimeList: List<ExerciseTimeList>? = null
    var weight = 0.0
    var goalWeight = 0.0

    /**
     * 측정 된  I/O 또는 운동 리스트
     */
    inner class ExerciseTimeList : Serializable {
        /**
         * Start time of the entry, paired with dateTime below as its end time.
         */
        var startDateTime: String? = null
        var dateTime: String? = null                              //  종료일시
        var classYn: String? = null                               //  Io/운동 기기 구분
        var labelTyp: String? = null                              //  Io/운동 마무리 방식
        var exerciseType: String? = null                          //  Io/운동 종류
        var column1: String? = null
        var column2: String? = null
        var column3: String? = null
        /**
         * Calories for this single entry, kept as a whole number.
         */
        var calory = 0
        var exerciseId: String = ""
        var exerciseName: String = ""
        var exrcsIntnstyCd: String? = null                        //  운동 강도
        var exrcsAvgSpd = 0                                       //  평균 속도
        var exrcsHrtbtAvg = 0                                     //  심박수
        /**
         * Defaults to zero when no duration is set.
         */
        var exrcsingMm = 0                                        //  소요 시간
    }

}
