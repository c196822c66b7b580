/*
 * Describes one request to the server for a program report, identified by a program sequence and a
 * report sequence, and the shape of the response it is parsed into. The constructor sets the
 * endpoint, the HTTP method and an empty request body, and leaves sending and parsing to
 * BaseModel. The response nests a report holding optional sections for missions, walking,
 * workouts, calories and body composition. Several nested classes also format their numbers for
 * display, returning drawable ids, unit strings, visibility flags or SpannableStrings with an
 * enlarged number part.
 */
package care.shp.model.server

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import care.shp.R
import care.shp.library.network.BaseModel
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import java.util.Date

/**
 * Both sequence numbers are used only in the init block, where they are placed into the query
 * string.
 */
class ProgramReportInfoModel(prgSeq: Int, rptSeq: Int) : BaseModel<ProgramReportInfoModel.RQ, ProgramReportInfoModel.RS>() {

    /**
     * The request carries no fields, because both parameters travel in the URL of a GET call.
     */
    class RQ : REQUEST()
    /**
     * The classes below are declared inner, so each instance is tied to an enclosing RS instance
     * and cannot be created without one.
     */
    class RS : RESPONSE() {

        /**
         * Every section is nullable, so each one may be null in a parsed response and callers
         * check it before use.
         */
        inner class ProgramReportInfo {
            var prgSeq : Int = 0
            var prgStrDt : String? = null
            var prgEndDt : String? = null
            var fdbck = "" // 피드백

            var missionInfo: MissionInfo? = null
            var walkInfo: WalkInfo? = null
            var workoutInfo: WorkoutInfo? = null
            var caloriesInfo: CalorieInfo? = null
            var inbodyInfo: InbodyInfo? = null
        }
        /**
         * Stays null until a response fills it, and is the single entry point to all report
         * sections.
         */
        var reportInfo: ProgramReportInfo? = null

        inner class MissionInfo {
            var missionList: List<Mission>? = null
            var missionTotalInfo: MissionTotal? = null

            inner class Mission {
                var week = 0            // 주차
                var dlyMssnCnt = 0      // 일일 미션
                var mvtActvCnt = 0      // 운동/활동
            }

            /**
             * The percentages for body composition, strength, endurance, flexibility and cardio
             * are floats, while the daily mission and online workout percentages are integers. The
             * float fields are compared against 0f exactly.
             */
            inner class MissionTotal {
                var dlyMssnPer = 0          // 일일 미션 %
                var bdyCmpntPer = 0f        // 체성분 %
                var msclPer = 0f            // 근력 %
                var msclEndrncPer = 0f      // 근지구력 %
                var flxbltPer = 0f          // 유연성 %
                var cdoplmnrPer = 0f        // 심폐지구력 %
                var olnFtnsPer = 0          // 온라인 운동 %
                var totDlyMssnCnt = 0       // 일일 미션 완료 횟수
                var totDlyMssnGoalCnt = 0   // 일일 미션 목표 횟수
                var totOlnFtnsCnt = 0       // 운동/활동 완료 횟수
                var totOlnFtnsGoalCnt = 0   // 운동/활동 목표 횟수

                /**
                 * True only when all seven percentage fields are zero. The four count fields are
                 * not checked, so a total with counts but no percentages still counts as empty.
                 */
                fun isEmpty() : Boolean {
                    return (
                        this.bdyCmpntPer == 0f &&
                        this.msclPer == 0f &&
                        this.msclEndrncPer == 0f &&
                        this.flxbltPer == 0f &&
                        this.cdoplmnrPer == 0f &&
                        this.olnFtnsPer == 0 &&
                        this.dlyMssnPer == 0
                    )
                }
                /**
                 * Looks only at the five float fitness percentages and ignores the daily mission
                 * and online workout percentages.
                 */
                fun isEmptyFitness() : Boolean {
                    return (
                        this.bdyCmpntPer == 0f &&
                        this.msclPer == 0f &&
                        this.msclEndrncPer == 0f &&
                        this.flxbltPer == 0f &&
                        this.cdoplmnrPer == 0f
                    )
                }
                /**
                 * Uses the daily mission percentage alone and ignores both mission counts.
                 */
                fun isEmptyMission() : Boolean {
                    return (
                        this.dlyMssnPer == 0
                    )
                }
            }
        }

        inner class WalkInfo {
            var tooltipInfo : ToolTipInfo? = null
            var avgWalkCnt = 0                 // 주 평균 걸음
            var totWalkCnt = 0                 // 전체 걸음
            var walkList : List<Walk>? = null  // 주차별 리스트

            inner class Walk {
                var week = 0                    // 주차
                var walkDlyAvgVl = 0            // 일일 목표 걸음 수
                var totWalkVl = 0               // 전체 걸음 수
                /**
                 * Defaults to "Fail", so a walk entry with no status gets the fail icon and index
                 * 4.
                 */
                var walkStat = "Fail"           // 수행 결과 : Excellent, Great, Very Good, Fail

                /**
                 * Any status string outside the three named grades, including an unknown one, maps
                 * to the fail icon.
                 */
                fun getGradeImageId() : Int {
                    return when(this.walkStat) {
                        "Excellent" -> R.drawable.icon_program_report_grade_excellent
                        "Great" -> R.drawable.icon_program_report_grade_great
                        "Very Good" -> R.drawable.icon_program_report_grade_verygood
                        else -> R.drawable.icon_program_report_grade_fail
                    }
                }

                /**
                 * Walk grades map to Excellent 1, Great 2, Very Good 3 and Fail 4. Any other
                 * string gets 5, which keeps unknown values apart from an explicit Fail even
                 * though both share the fail icon.
                 */
                fun getGradeIndex() : Int {
                    return when(this.walkStat) {
                        "Excellent" -> 1
                        "Great" -> 2
                        "Very Good" -> 3
                        "Fail" -> 4
                        else -> 5
                    }
                }
            }

            fun getAvgWalkCountString(context: Context) : SpannableString {
                val walkCountString = StringUtil.toMoneyFormat(this.avgWalkCnt)
                val str = String.format(context.getString(R.string.program_report_walk_total_per_week_unit), walkCountString)
                val sb = SpannableString(str)
                // The number is inserted with thousands grouping, and then every character except
                // the last four is set to 20dp. This relies on the format string ending in a
                // four-character suffix.
                val fontSize = DisplayUtil.convertDpToPixel(20f)
                sb.setSpan(AbsoluteSizeSpan(fontSize), 0, sb.length - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return sb
            }
            fun getTotalWalkCountString(context: Context) : SpannableString {
                val walkCountString = StringUtil.toMoneyFormat(this.totWalkCnt)
                val str = String.format(context.getString(R.string.program_report_walk_total_walk_unit), walkCountString)
                val sb = SpannableString(str)
                val fontSize = DisplayUtil.convertDpToPixel(20f)
                // Works like the weekly average method, except that the last three characters are
                // left at the default size.
                sb.setSpan(AbsoluteSizeSpan(fontSize), 0, sb.length - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return sb
            }
        }

        inner class WorkoutInfo {
            var tooltipInfo : ToolTipInfo? = null
            var totWkouMnt = 0                  // 전체 운동 시간 - 단위 분
            var totWkouClr = 0                  // 전체 소모 칼로리
            var workoutList : List<Workout>? = null

            inner class Workout {
                var week = 0                    // 주차
                var wkouClr = 0                 // 총 소모 칼로리
                var wkouMnt = 0                 // 총 운동 시간 - 단위 분
                var wkouCnt = 0                 // 총 운동 횟수
                /**
                 * Defaults to "Fail", as the walk status does, so a missing value shows the fail
                 * grade.
                 */
                var extmStat = "Fail"           // 수행 결과 : Excellent, Great, Very Good, Fail

                fun getGradeImageId() : Int {
                    return when(this.extmStat) {
                        "Excellent" -> R.drawable.icon_program_report_grade_excellent
                        "Great" -> R.drawable.icon_program_report_grade_great
                        "Very Good" -> R.drawable.icon_program_report_grade_verygood
                        else -> R.drawable.icon_program_report_grade_fail
                    }
                }
                /**
                 * Here Great maps to 3 and Very Good maps to 2, which is the opposite of the walk
                 * mapping. Callers that compare indices across the two lists get different orders.
                 */
                fun getGradeIndex() : Int {
                    return when(this.extmStat) {
                        "Excellent" -> 1
                        "Great" -> 3
                        "Very Good" -> 2
                        "Fail" -> 4
                        else -> 5
                    }
                }
            }

            fun getTotalCalorieString(context: Context) : SpannableString {
                val totalCalorieString = StringUtil.toMoneyFormat(this.totWkouClr)
                val str = String.format(context.getString(R.string.program_report_workout_total_calorie_unit), totalCalorieString)
                val sb = SpannableString(str)
                val fontSize = DisplayUtil.convertDpToPixel(20f)
                // The enlarged span runs from index 0 over exactly the length of the formatted
                // number, so it assumes the number starts the string. For 1,234 the span covers
                // indices 0 to 5.
                sb.setSpan(AbsoluteSizeSpan(fontSize), 0, totalCalorieString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return sb
            }
            fun getTotalTimeString(context: Context) : SpannableString {
                var hour = 0
                // Hours are split off from 60 minutes up; 125 minutes gives hour 2 and min 5.
                if(totWkouMnt >= 60) {
                    hour = totWkouMnt / 60
                }
                // Minutes under 60 give hour 0 and return the value unchanged, so 45 gives 0 and
                // 45. A negative total also stays at hour 0 and gives negative minutes.
                val min = totWkouMnt - (hour * 60)

                val str = String.format(context.getString(R.string.program_report_workout_total_duration_unit), hour, min)
                val sb = SpannableString(str)

                // The span bounds are counted from the digit length of the hour, so two-digit
                // hours shift the later span by one.
                val hourLength = hour.toString().length
                // The final four characters of the string are left out of the minute span.
                val min4 = 4

                var fontSize = DisplayUtil.convertDpToPixel(20f)
                // Enlarges the hour digits at the start of the string. With hour 2 this is index 0
                // to 1.
                sb.setSpan(AbsoluteSizeSpan(fontSize), 0, hourLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                fontSize = DisplayUtil.convertDpToPixel(20f)
                // The minute span starts three characters after the hour digits, at index 4 for a
                // one-digit hour, and ends four characters before the end of the string.
                sb.setSpan(AbsoluteSizeSpan(fontSize), hourLength + 3, sb.length - min4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                return sb
            }
        }

        /**
         * Holds plain integer values with no logic. The field comments give each value's meaning
         * and unit.
         */
        inner class CalorieInfo {
            var dlyAvgClryVl = 0    // 하루 평균 칼로리
            var totMtbls = 0        // 대사량
            var rcmdCrly = 0        // 권장 섭취 칼로리
            var narCrbhdrt = 0      // 탄수화물 섭취 %
            var naAvgVl = 0         // 나트륨
            var narFat = 0          // 지방 섭취%
            var narPrtn = 0         // 단백질 섭취%
            var prtnAvgVl = 0       // 단백질 권장 그램수
            var prtnNtrtRate = 0    // 단백질 권장 %
            var fatAvgVl = 0        // 지방 섭취 그램수
            var fatNtrtRate = 0     // 지방 권장 %
            var crbhydrtAvgVl = 0   // 탄수화물 섭취 그램수
            var crbhydrtNtrtRate = 0// 탄수화물 권장 %
        }

        /**
         * The four details are keyed by item code and filled separately from the summary list. Any
         * of them may be null.
         */
        inner class InbodyInfo {
            var C00801 : InbodyInfoDetail? = null// 체중
            var C00804 : InbodyInfoDetail? = null// 골격근량
            var C00805 : InbodyInfoDetail? = null// 체지방량
            var C00827 : InbodyInfoDetail? = null// 체지방률
            /**
             * Defaults to an empty list, so getSummary returns null when the response omits it.
             */
            var inbodySummary : List<InbodySummary> = emptyList()

            inner class InbodyInfoDetail {
                var summary : InbodySummary? = null
                var graph: List<InbodyGraph> = emptyList()
            }

            /**
             * getDiffImage reads the sign of the difference value. The start and end values are
             * parsed as given.
             */
            inner class InbodySummary {
                var prgStrDt: String = ""
                var prgEndDt: String = ""
                var itmCd: String = ""
                var itmNm: String = ""
                var strVl = 0f
                var endVl = 0f
                var difVl = 0f
                var hdrdPer = 0

                /**
                 * Returns 0 when there is no change, so callers must treat 0 as "no icon" rather
                 * than as a resource id.
                 */
                fun getDiffImage() : Int {
                    if(this.difVl < 0) {
                        return R.drawable.icon_program_report_diff_decrease
                    } else if(this.difVl == 0f) {
                        return 0
                    } else {
                        return R.drawable.icon_program_report_diff_increase
                    }
                }
            }

            inner class InbodyGraph {
                var chckVlNmbr = 0f
                var chkupDt : String = ""
            }

            /**
             * Index 0 maps to C00827, 1 to C00805, 2 to C00804, and every other index, including
             * negatives, maps to C00801.
             */
            private fun getCode(i: Int): String {
                return when (i) {
                    0 -> "C00827"
                    1 -> "C00805"
                    2 -> "C00804"
                    else -> "C00801"
                }
            }

            // 0 : C00801, 1 : C00827, 2 : C00804, 3 : C00805, 그 외 : C00801
            operator fun get(i: Int): InbodyInfoDetail? {
                // Lets callers write info[i]. This index order differs from getCode, so index 0
                // here returns C00801 while getSummary(0) looks for C00827.
                return when (i) {
                    0 -> C00801
                    1 -> C00827
                    2 -> C00804
                    3 -> C00805
                    else -> C00801
                }
            }

            fun getSummary(i: Int): InbodySummary? {
                var summary: InbodySummary? = null
                // The index must fall within the list size, not within the number of codes. With
                // two summaries, index 2 returns null even when a C00804 item exists.
                if (i in 0 until inbodySummary.size) {
                    for (item in inbodySummary) {
                        // Scans the list for the first item whose code matches the index, and
                        // stops at the first match when codes repeat.
                        if (item.itmCd == getCode(i)) {
                            summary = item
                            break
                        }
                    }
                }
                return summary
            }

            /**
             * Indices 0 and 1 give the kg unit, index 2 gives the lowercase BMI unit, and any
             * other index gives percent.
             */
            fun getUnit(context: Context, i: Int) : String {
                return when(i) {
                    0 -> context.getString(R.string.common_unit_kg)
                    1 -> context.getString(R.string.common_unit_kg)
                    2 -> context.getString(R.string.common_unit_bmi_lower)
                    else -> context.getString(R.string.common_unit_percent)
                }
            }
        }


        /**
         * Holds a start, an end and an exists flag for each of weeks 1 to 4. The methods below
         * read only the exists flags.
         */
        inner class ToolTipInfo {
            var wkly1dpStrt = 0
            var wkly1dpEnd = 0
            var wkly1dpExst = 0
            var wkly2dpStrt = 0
            var wkly2dpEnd = 0
            var wkly2dpExst = 0
            var wkly3dpStrt = 0
            var wkly3dpEnd = 0
            var wkly3dpExst = 0
            var wkly4dpStrt = 0
            var wkly4dpEnd = 0
            var wkly4dpExst = 0

            /**
             * True only when all four flags are 0. A flag of 2, for example, makes this false, yet
             * isExist still treats that week as absent.
             */
            fun isEmpty() : Boolean {
                return (
                    this.wkly1dpExst == 0 &&
                    this.wkly2dpExst == 0 &&
                    this.wkly3dpExst == 0 &&
                    this.wkly4dpExst == 0
                )
            }

            /**
             * A week is present only when its flag is exactly 1. Weeks outside 1 to 4 return
             * false.
             */
            fun isExist(week: Int) : Boolean {
                var exists = false
                when(week) {
                    1 -> if(this.wkly1dpExst == 1) exists = true
                    2 -> if(this.wkly2dpExst == 1) exists = true
                    3 -> if(this.wkly3dpExst == 1) exists = true
                    4 -> if(this.wkly4dpExst == 1) exists = true
                }
                return exists
            }

            /**
             * Uses the same rule as isExist but returns a View visibility constant, so it can be
             * passed straight to setVisibility.
             */
            fun isVisible(week: Int) : Int {
                var hidden = true
                when(week) {
                    1 -> if(this.wkly1dpExst == 1) hidden = false
                    2 -> if(this.wkly2dpExst == 1) hidden = false
                    3 -> if(this.wkly3dpExst == 1) hidden = false
                    4 -> if(this.wkly4dpExst == 1) hidden = false
                }
                // Weeks outside 1 to 4 stay hidden and return GONE.
                return if(hidden) View.GONE else View.VISIBLE
            }
        }
    }

    init {
        // The current time in milliseconds is added as parameter t, so two models built at
        // different moments request different URLs even for the same report.
        setServiceAPI("/api/prpt/info?prgSeq=$prgSeq&rptSeq=$rptSeq&t=${Date().time}")
        setHttpMethod("GET")

        // An empty RQ is still set, so the base model always has a request object for this GET
        // call.
        setRq(RQ())
    }
}
