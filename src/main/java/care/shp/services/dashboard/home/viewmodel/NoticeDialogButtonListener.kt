/*
 * Closes the notice pop-up by resuming the waiting caller with true from either button.
 */
package care.shp.services.dashboard.home.viewmodel

import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class NoticeDialogButtonListener(
    private val activity: BaseActivity,
    private val continuation: CancellableContinuation<Boolean>
) : IDialogButtonListener() {

    override fun onLeftClick() {
        super.onLeftClick()

        // Only the left button saves the dismissal, after the base handler runs, while the right
        // one resumes without storing anything.
        PreferencesUtil.setIsDismissNoticePopUp(
            activity
        )
        continuation.resume(true)
    }

    override fun onRightClick() {
        super.onRightClick()

        continuation.resume(true)
    }

}
