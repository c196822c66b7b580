package care.shp.services.dashboard.activity.activity

import care.shp.interfaces.IListClickCallback
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.ModifyRealtimeItmModel

class ExerciseListClickCallback(private val exerciseList: ArrayList<ActivityExerciseSearchModel.RS.ExerciseItem>, private val activity: ExerciseResultActivity, private val exerciseNameList: ArrayList<String>) : IListClickCallback {
    override fun onItemClicked(position: Int) {
        // exerciseNameList must line up with exerciseList by position.
        val exrcsDetails = exerciseList[position].exrcsDetails
        if (exrcsDetails != null) {
            // Uses the second detail entry. A details list with fewer than two entries throws
            // here.
            activity.modifyRealtimeItmModel = ModifyRealtimeItmModel(activity.exerciseId, exrcsDetails[1].exerciseId, activity.startDateTime, exerciseNameList[position])

            // Items with null details send no request.
            activity.requestManager.sendRequest(activity.mContext, activity.modifyRealtimeItmModel, activity.requestUpdateExerciseListener)
        }
    }

}
