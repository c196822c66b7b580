/*
 * Posts to the goal-complete endpoint a body listing goals, built from a map of goal type to
 * value; the response adds no fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class GoalCompleteModel(
    goalList:MutableMap<String, Int>
) : BaseModel<GoalCompleteModel.RQ, GoalCompleteModel.RS>() {

    init {
        setServiceAPI("/api/home/goal/complete")
        httpMethod = "POST"
        rq = RQ(goalList)
    }

    class RQ(
        goalHistList:MutableMap<String, Int>
    ): REQUEST() {

        /**
         * One Data entry per map key, in the map's iteration order, so a goal type appears at most
         * once.
         */
        var goalHistList:MutableList<Data> = ArrayList()

        init {
            // the constructor's map is iterated here; the property is the list being filled
            goalHistList.forEach {
                this.goalHistList.add(Data(it.key, it.value))
            }
        }

        inner class Data(
            var goalType:String,
            var goalValue:Int
        )
    }

    class RS : RESPONSE()
}
