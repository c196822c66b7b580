/*
 * Reacts to a survey pop-up while a suspended caller waits on the continuation. The left button
 * moves on to the next survey dialog and resumes the caller with its result. The right button
 * first passes the current survey's URL, the continuation and 2 to the view model when such a URL
 * exists. It then also shows the next survey dialog and resumes the caller.
 */
package care.shp.services.dashboard.home.viewmodel

import androidx.lifecycle.lifecycleScope
import care.shp.common.base.activity.BaseActivity
import care.shp.interfaces.INoticeEventDialogListener
import care.shp.model.server.HomeInfoModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

class SurveyDialogListener(
    private val activity: BaseActivity,
    private val continuation: CancellableContinuation<Boolean>,
    private val model: HomeDialogViewModel,
    private val surveys: List<HomeInfoModel.RS.Surveys>
) : INoticeEventDialogListener {

    override fun onBtnLeft() {
        CoroutineScope(
            (Dispatchers.Main + activity.lifecycleScope.coroutineContext)
        ).launch {
            continuation.resume(model.showNextSurveyDialog(activity))
        }
    }

    override fun onBtnRight() {
        surveys.getOrNull(model.surveyPosition)?.url?.let {
            model.startWebViewAndCallNextDialog(
                activity,
                it,
                continuation,
                2
            )
        }

        CoroutineScope(
            (Dispatchers.Main + activity.lifecycleScope.coroutineContext)
        ).launch {
            continuation.resume(model.showNextSurveyDialog(activity))
        }
    }

    /**
     * Image taps do nothing for surveys.
     */
    override fun onImageClick() {

    }

}
