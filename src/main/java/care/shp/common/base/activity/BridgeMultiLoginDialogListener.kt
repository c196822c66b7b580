/*
 * Dialog button handler for a WebView screen whose confirm button wipes the app's stored data.
 */
package care.shp.common.base.activity

import care.shp.common.utils.CommonUtil
import care.shp.interfaces.IDialogButtonListener

class BridgeMultiLoginDialogListener(private val activity: WebViewActivity) : IDialogButtonListener() {

    // 확인
    override fun onLeftClick() {
        CommonUtil.clearAppData(activity.mContext)
    }
}
