/*
 * Handles the certificate-error dialog of a WebView. Both buttons cancel the SSL handler, so the
 * page never loads. Only the left button also closes the activity.
 */
package care.shp.common.base.activity

import android.webkit.SslErrorHandler

import care.shp.interfaces.IDialogButtonListener

class SslErrorDialogListener (
    private val handler: SslErrorHandler,
    private val activity: WebViewActivity
) : IDialogButtonListener() {

    // 닫기
    override fun onLeftClick() {
        handler.cancel()
        activity.finish()
    }

    // 계속: 인증서 오류가 있는 페이지는 열지 않음
    override fun onRightClick() {
        handler.cancel()
    }


}
