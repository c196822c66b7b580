/*
 * Handles the outcome of a token refresh request for a WebView page. On success it hands the saved
 * token to the page, and on failure it shows an error dialog.
 */
package care.shp.common.base.activity

import android.webkit.WebView

import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener

class BridgeRefreshTokenListener(
    private val activity: WebViewActivity
): IHTTPListener() {

    override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
        val webView: WebView = activity.mWebView
        // Reads the token saved after the refresh and passes it to the page's
        // NativeInterface.setAccessToken, inside single quotes.
        webView.loadUrl("javascript:NativeInterface.setAccessToken('" + PreferencesUtil.getAccessToken(activity.mContext) + "')")
    }

    override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
        DialogUtil.showFailDialog(activity.mContext, code, null)
    }
}
