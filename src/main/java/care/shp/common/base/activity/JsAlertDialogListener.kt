/*
 * Handles a page's JavaScript alert from a native dialog. The confirm button cancels the pending
 * JsResult, so the page's script can go on.
 */
package care.shp.common.base.activity

import android.webkit.JsResult

import care.shp.interfaces.IDialogButtonListener

class JsAlertDialogListener(private val result: JsResult) : IDialogButtonListener() {

    // 확인
    override fun onLeftClick() {
        result.cancel()
    }
}
