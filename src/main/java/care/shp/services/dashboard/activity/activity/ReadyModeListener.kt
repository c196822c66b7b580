/*
 * Dialog listener whose left button returns the detail activity's fragment to ready mode by
 * calling readyMode.
 */
package care.shp.services.dashboard.activity.activity

import care.shp.interfaces.IDialogButtonListener

internal class ReadyModeListener(
    private val activity: ActivityExerciseDetailActivity
) : IDialogButtonListener() {
    override fun onLeftClick() {
        activity.fragment.readyMode()
    }
}
