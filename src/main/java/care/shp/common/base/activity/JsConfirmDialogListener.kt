/*
 * Answers a page's JavaScript confirm() from a native dialog. The left button makes it return
 * false and the right button makes it return true.
 */
package care.shp.common.base.activity

import android.webkit.JsResult

import care.shp.interfaces.IDialogButtonListener

class JsConfirmDialogListener(private val result: JsResult) : IDialogButtonListener() {

    // 취소
    override fun onLeftClick() {
        result.cancel()
    }

    // 확인
    override fun onRightClick() {
        result.confirm()
    }
}
