/*
 * Describes a GET call to /api/goal/info that sends an empty request. Its response carries a
 * nullable GoalInfo with the goal and current body figures, plus a list of recommended workout
 * programs.
 */
package care.shp.services.my_body.model

import care.shp.library.network.BaseModel

class GoalSettingInfoModel : BaseModel<GoalSettingInfoModel.RQ, GoalSettingInfoModel.RS>() {

    init {
        serviceAPI = "/api/goal/info"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()

    class RS : BaseModel.RESPONSE() {
        /**
         * Stays null if the response has no goalInfo, so callers must check it before use.
         */
        private var goalInfo: GoalInfo? = null

        fun getGoalInfo(): GoalInfo? {
            return goalInfo
        }

        class GoalInfo {
            /**
             * Numeric fields missing from the response keep their 0 or 0.0 defaults, which look
             * the same as real zeros.
             */
            var bmi: Double = 0.0
            var chckVlNmbr: Double = 0.0
            var cidTypeCode: String? = null
            var currentState: Int = 0
            var currentStateMax: Double = 0.0
            var currentStateMin: Double = 0.0
            var currentStateTxt: String = ""
            var currentWeight: Double = 0.0
            var floatChckVlNmbr: Double = 0.0
            var goalCoaching: String? = null
            var goalMaxWeight: Double = 0.0
            var goalMinWeight: Double = 0.0
            /**
             * Nullable, so an absent list is not the same as an empty one.
             */
            var goalRecommendWorkoutList: List<RecommendWorkout>? = null
            var goalSettingYn: String? = null
            var goalStepsCnt: Int = 0
            var goalTypeCode: String = ""
            var goalWaterIntake: Int = 0
            var goalWeight: Double = 0.0
            var height: Double = 0.0
            var intakeIntensity: String? = null
            var recommendProgramId: String? = null
            var recommendWorkout: String? = null
            var workoutIntensity: String? = null
        }

        class RecommendWorkout {
            var programId: String? = null
            var programName: String? = null
        }
    }
}
