/*
 * Builds a POST to /api/goal/v2/save from the goal weight, step count and water intake given to
 * the constructor. The response reports the resulting calorie and goal figures.
 */
package care.shp.services.my_body.model

import care.shp.library.network.BaseModel

class GoalSettingSaveModel(
    goalWeight: Float,
    goalStepsCnt: Int,
    goalWaterIntake: Int
) : BaseModel<GoalSettingSaveModel.RQ, GoalSettingSaveModel.RS>() {
    init {
        serviceAPI = "/api/goal/v2/save"
        httpMethod = "POST"
        rq = RQ(goalWeight, goalStepsCnt, goalWaterIntake)
    }

    class RQ(
        val goalWeight: Float,
        val goalStepsCnt: Int,
        val goalWaterIntake: Int
    ) {
        /**
         * All three codes are fixed, so every save sends the same values whatever the constructor
         * arguments are.
         */
        val intakeIntensity: String = "C02102"
        val recommendWorkout: String = "CM"
        val workoutIntensity: String = "C00902"
    }

    class RS : BaseModel.RESPONSE() {
        /**
         * The private setters make these fields read-only to callers.
         */
        var basicCal: Int = 0
            private set

        var goalCal: Int = 0
            private set

        var goalStepsCnt: Int = 0
            private set

        var goalWaterIntake: Int = 0
            private set
    }
}
