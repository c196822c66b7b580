/*
 * Dialog handler whose left button closes the WebView activity that showed the dialog.
 */
package care.shp.common.base.activity

import care.shp.interfaces.IDialogButtonListener

class ReceivedTitleDialogListener(
    private val activity: WebViewActivity
    ) : IDialogButtonListener() {

    // 확인
    override fun onLeftClick() {
        activity.finish()
    }
}
