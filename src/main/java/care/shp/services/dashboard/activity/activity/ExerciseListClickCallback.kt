/*
 * Handles a tap on an exercise search result: it builds a modify request from the tapped item's
 * detail entry, the activity's exercise id and start time, and the matching name, then sends it
 * through the activity's request manager.
 */
package care.shp.services.dashboard.activity.activity

import care.shp.interfaces.IListClickCallback
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.ModifyRealtimeItmModel

class ExerciseListClickCallback(private val exerciseList: ArrayList<ActivityExerciseSearchModel.RS.ExerciseItem>, private val activity: ExerciseResultActivity, private val exerciseNameList: ArrayList<String>) : IListClickCallback {
    override fun onItemClicked(position: Int) {
        val exrcsDetails = exerciseList[position].exrcsDetails
        // Items without details send nothing; position must be valid in both lists.
        if (exrcsDetails != null) {
            // Uses the second detail entry, or the only one when the list holds a single entry.
            val detail = exrcsDetails.getOrNull(1) ?: exrcsDetails[0]
            activity.modifyRealtimeItmModel = ModifyRealtimeItmModel(activity.exerciseId, detail.exerciseId, activity.startDateTime, exerciseNameList[position])

            activity.requestManager.sendRequest(activity.mContext, activity.modifyRealtimeItmModel, activity.requestUpdateExerciseListener)
        }
    }

}
