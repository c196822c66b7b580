/*
 * Shows the map view, then posts a scroll to vertical offset posY; nothing scrolls when scrollView
 * is null.
 */
package care.shp.services.dashboard.activity.activity

internal class ScrollToPositionAction(private val activity: ExerciseResultActivity, private val posY: Int) : () -> Unit {
    override fun invoke() {
        activity.setVisibleMapView()
        activity.scrollView?.post { activity.scrollView?.scrollTo(0, posY) }
    }
}
