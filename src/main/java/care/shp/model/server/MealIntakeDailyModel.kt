/*
 * Describes a GET request for one day of meal records and the shape of its response. The init
 * block sets the endpoint, the method and an empty RQ, so the date travels only in the query
 * string. RS holds the day's total calorie figures, per-meal group statistics and record flags.
 * Its nested types add computed properties that turn meal codes and Y/N flags into a meal type, a
 * Calendar and a progress drawable. MealRecord is also reused by the monthly and weekly models.
 */
package care.shp.model.server

import care.shp.R
import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil.isY
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import java.io.Serializable
import java.util.Calendar

class MealIntakeDailyModel(mealDt: String) :
    BaseModel<MealIntakeDailyModel.RQ, MealIntakeDailyModel.RS>() {
    init {
        // mealDt is interpolated into the query string as given, with no formatting or checking
        // here.
        serviceAPI = "/api/meal/v3/record/day?mealDt=$mealDt"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    /**
     * RS and its nested classes implement Serializable, so the whole response can be passed as one
     * value; the three lists stay null, not empty, until assigned.
     */
    class RS : RESPONSE(), Serializable {
        /**
         * 일 식사 섭취량 통계 정보(총열량)
         */
        var totClryInfo: TotalCalorieInfo? = null

        /**
         * 식사 기록 정보
         */
        var mealRecord: List<MealRecord>? = null

        /**
         * 일 식사 섭취량 통계 정보(그룹별)
         */
        var mealDailyList: List<MealDaily>? = null

        class MealDaily : Serializable {
            /**
             * 분류코드(C01301:아침,C01302:점심,C01303:저녁,C01304:간식,C01305:야식)
             */
            var intkDvsnCd: String? = null

            /**
             * 분류명
             */
            var intkDvsnNm: String? = null

            /**
             * 권장 섭취량
             */
            var intkCntrlVl: Double = 0.0

            /**
             * 탄수화물 열량(kcal)
             */
            var crbhydrtClry: Double = 0.0

            /**
             * 단백질 열량(kcal)
             */
            var prtnClry: Double = 0.0

            /**
             * 지방 열량(kcal)
             */
            var fatClry: Double = 0.0

            /**
             * 나트륨(mg)
             */
            var naVl: Int = 0

            /**
             * 당류(g)
             */
            var sugarVl: Int = 0

            /**
             * 끼니 식단 이미지 URL
             */
            var imgUrl: String? = null

            /**
             * 끼니 식단 이미지개수
             */
            var imgCnt: Int = 0

            /**
             * 끼니 빈문자열 추가
             */
            var emptyStmch: String? = null

            /**
             * Computed on every read; a null or unlisted intkDvsnCd falls to OTHER instead of
             * throwing, so unknown codes still produce a usable type.
             */
            val mealType: MealSaveActivity.MealType
                get() = when (intkDvsnCd) {
                    "C01301" -> MealSaveActivity.MealType.BREAKFAST
                    "C01302" -> MealSaveActivity.MealType.LAUNCH
                    "C01303" -> MealSaveActivity.MealType.DINNER
                    "C01304" -> MealSaveActivity.MealType.SNACK
                    "C01305" -> MealSaveActivity.MealType.NIGHT
                    else -> MealSaveActivity.MealType.OTHER
                }
        }

        class TotalCalorieInfo : Serializable {
            /**
             * 식사구성 비율 (탄수화물)
             */
            var crbhydrtRat: Double = 0.0

            /**
             * 식사구성 비율 (단백질)
             */
            var prtnRat: Double = 0.0

            /**
             * 식사구성 비율 (지방)
             */
            var fatRat: Double = 0.0

            /**
             * 남은 열량
             */
            var rmnClryVl: Double = 0.0

            /**
             * 탄수화물
             */
            var crbhydrtVl: Double = 0.0

            /**
             * 단백질
             */
            var prtnVl: Double = 0.0

            /**
             * 지방
             */
            var fatVl: Double = 0.0

            /**
             * 나트륨(mg)
             */
            var naVl: Double = 0.0

            /**
             * 나트륨 권장량(mg)
             */
            var naRcmdVl: Int = 0

            /**
             * 당류(g)
             */
            var sugarVl: Double = 0.0

            /**
             * 당류 권장량(g)
             */
            var sugarRcmdVl: Int = 0

            /**
             * 총소진열량
             */
            var totClryVl: Double = 0.0

            /**
             * 권장열량
             */
            var glClryVl: Int = 0

            /**
             * 식사구성 비율 한줄 설명
             */
            var clryCmnt: String? = null
        }

        /**
         * One day's record flags, also used as the element type of the weekly and monthly record
         * lists.
         */
        class MealRecord : Serializable {
            var todayYn: String? = null

            /**
             * 기록 날짜(yyyyMMdd)
             */
            var rcrdDt: String? = null

            /**
             * 아침 기록 여부(Y,N)
             */
            var bfYn: String? = null

            /**
             * 점심 기록 여부(Y,N)
             */
            var lcYn: String? = null

            /**
             * 저녁 기록 여부(Y,N)
             */
            var dnYn: String? = null

            /**
             * Plays no part in isRecorded, but when isY accepts it, progressImage returns the
             * zero-progress icon whatever the meal flags say.
             */
            var ftrYn: String? = null

            /**
             * True when isY accepts any of the three meal flags; todayYn and ftrYn are ignored.
             */
            val isRecorded: Boolean
                get() = isY(bfYn) || isY(lcYn) || isY(dnYn)

            val calendar: Calendar?
                get() {
                    // A null rcrdDt short-circuits to a null Calendar; otherwise a fresh instance
                    // in the default time zone and locale is built on each read.
                    val calendarStr = rcrdDt ?: return null
                    val calendar = Calendar.getInstance()
                    // The text must follow yyyyMMdd, that is four year digits, then two month
                    // digits, then two day digits.
                    calendar.time = DateUtil.parse(calendarStr, "yyyyMMdd")
                    return calendar
                }

            val progressImage: Int
                get() {
                    // Counts the meal flags isY accepts, so cnt runs from 0 to 3.
                    var cnt = 0
                    if (isY(bfYn)) cnt++
                    if (isY(lcYn)) cnt++
                    if (isY(dnYn)) cnt++
                    if (isY(ftrYn)) return R.drawable.icon_weekly_progress_0
                    // Example: bfYn and dnYn accepted, lcYn and ftrYn not, gives cnt 2 and
                    // icon_weekly_progress_2; cnt 0 falls to the else branch.
                    return when (cnt) {
                        1 -> R.drawable.icon_weekly_progress_1
                        2 -> R.drawable.icon_weekly_progress_2
                        3 -> R.drawable.icon_weekly_progress_3
                        else -> R.drawable.icon_weekly_progress_0
                    }
                }
        }
    }
}
