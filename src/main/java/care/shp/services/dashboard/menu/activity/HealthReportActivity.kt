/*
 * Requests report info as soon as it is created and, when the response arrives, opens the matching
 * report page in WebViewActivity and closes itself. A token-refresh reply resends the same request
 * with the same listener.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.ReportMoveInfoModel

class HealthReportActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestReportInfo()
    }

    override fun finish() {
        super.finish()
        // Zero animations, so closing this screen shows no transition.
        overridePendingTransition(0, 0)
    }

    private val requestListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            super.onSuccess(request, result, refreshToken)

            // The request is repeated with this listener; the screen stays open until a real
            // result comes.
            if (refreshToken) {
                requestManager.sendRequest(this@HealthReportActivity, ReportMoveInfoModel(), this)
            } else {
                (result as ReportMoveInfoModel.RS).apply {
                    // A type outside these three opens nothing, but the screen still finishes.
                    when (type) {
                        "none" -> openWebPage("/web/mobilereport/report_list.view")
                        "rpt" -> openWebPage("/web/mobilereport/report_home.view?dt=$value&infoType=w")
                        "prmRpt" -> openWebPage("/web/mobilereport/premiumHome.view?mblRptseq=${value}")
                    }
                }

                finish()
            }
        }
    }

    fun openWebPage(url: String) {
        Intent(this, WebViewActivity::class.java).apply {
            putExtra("webUrl", url)
            // SINGLE_TOP reuses an existing WebViewActivity already on top instead of stacking a
            // new one.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(this)
        }
    }

    fun requestReportInfo() {
        requestManager.sendRequest(mContext, ReportMoveInfoModel(), requestListener)
    }
}
