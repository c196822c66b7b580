/*
 * Dialog listener whose left button switches the detail activity's fragment to the "is_exercised"
 * exercise mode.
 */
package care.shp.services.dashboard.activity.activity

import care.shp.interfaces.IDialogButtonListener

internal class ExerciseModeSwitchListener(
    private val activity: ActivityExerciseDetailActivity
) : IDialogButtonListener() {
    override fun onLeftClick() {
        activity.fragment.setExerciseMode("is_exercised")
    }
}
