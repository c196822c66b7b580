/*
 * Reacts to an event pop-up while a suspended caller waits on the continuation. Both buttons move
 * on to the next event dialog and resume the caller with the Boolean it yields. The left one first
 * adds the current event's seq to the stored alarm list. An image tap instead passes the event's
 * URL and the continuation to the view model.
 */
package care.shp.services.dashboard.home.viewmodel

import androidx.lifecycle.lifecycleScope
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.INoticeEventDialogListener
import care.shp.model.server.HomeInfoModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

class EventDialogListener(
    private val events: List<HomeInfoModel.RS.Events>,
    private val model: HomeDialogViewModel,
    private val activity: BaseActivity,
    private val continuation: CancellableContinuation<Boolean>
) : INoticeEventDialogListener {

    override fun onBtnLeft() {
        // Indexing with model.eventPosition throws if the index falls outside events, unlike the
        // getOrNull used for image taps.
        model.eventPopUpAlarms!!.add(
            events[model.eventPosition].seq.toString()
        )
        PreferencesUtil.setEventPopUpAlarm(
            activity,
            model.eventPopUpAlarms
        )

        // Adding the lifecycle scope's context ties the coroutine to that scope's job, so it is
        // cancelled along with that scope.
        CoroutineScope(
            (Dispatchers.Main + activity.lifecycleScope.coroutineContext)
        ).launch {
            continuation.resume(model.showNextEventDialog(activity))
        }
    }

    override fun onBtnRight() {
        CoroutineScope(
            (Dispatchers.Main + activity.lifecycleScope.coroutineContext)
        ).launch {
            continuation.resume(model.showNextEventDialog(activity))
        }
    }

    override fun onImageClick() {
        events.getOrNull(model.eventPosition)?.url?.let {
            model.startWebViewAndCallNextDialog(
                activity,
                it,
                continuation,
                1
            )
        }
    }

}
