/*
 * Dialog listener whose left button clears the app's data through CommonUtil, using the detail
 * activity's context.
 */
package care.shp.services.dashboard.activity.activity

import care.shp.common.utils.CommonUtil
import care.shp.interfaces.IDialogButtonListener

internal class ClearAppDataListener(
    private val activity: ActivityExerciseDetailActivity
) : IDialogButtonListener() {
    override fun onLeftClick() {
        CommonUtil.clearAppData(activity.mContext)
    }
}
