/*
 * Both checks treat a dialog as unusable when its context is an Activity that AppUtil does not
 * report in the foreground; any other context skips that test.
 */
package care.shp.library.util

import android.app.Activity
import android.app.Dialog

object DialogUtil {

    /**
     * True only for a non-null dialog that is not yet showing, so a caller can safely decide to
     * show it.
     */
    fun isAvailDialog(dialog: Dialog?) : Boolean {
        val activityContext = dialog?.context is Activity
        val getForegroundActivity = if(activityContext) dialog?.context?.run { AppUtil.isForegroundActivity(this as Activity) } ?: true else true
        return if(dialog == null || dialog.isShowing || !getForegroundActivity) { false } else { true }
    }

    fun isShowingDialog(dialog: Dialog?) : Boolean {
        val activityContext = dialog?.context is Activity
        val getForegroundActivity = if(activityContext) dialog?.context?.run { AppUtil.isForegroundActivity(this as Activity) } ?: true else true
        return if(dialog == null || !dialog.isShowing || !getForegroundActivity) { false } else { true }
    }
}
