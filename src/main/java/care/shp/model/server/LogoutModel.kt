/*
 * Builds a POST to /oauth/revoke carrying the stored access token, read from preferences when RQ
 * is created, with token_type_hint set to access_token.
 */
package care.shp.model.server

import android.content.Context

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.network.BaseModel

/**
 * 로그아웃 API
 */
class LogoutModel(context: Context) : BaseModel<LogoutModel.RQ, LogoutModel.RS>() {

    init {
        serviceAPI = "/oauth/revoke"
        httpMethod = "POST"
        rq = RQ(context)
    }

    class RQ(context: Context) : REQUEST() {
        var token: String? = PreferencesUtil.getAccessToken(context)
        var token_type_hint = "access_token"
        var client_id = "shpapp"
        var client_secret = "shpapp"
    }

    class RS : RESPONSE()
}
