/*
 * Builds a POST to /oauth/token whose RQ carries the grant type, the credentials or refresh token,
 * a device id and client fields, and whose RS holds the token, profile and report flags. The outer
 * constructor passes isProfileData to the inherited isUserProfileData and always sends
 * duplication_login as false. RQ reads the device id from PreferencesUtil as it is built, so a
 * Context is needed at construction.
 */
package care.shp.model.server

import android.content.Context

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

/**
 * 로그인 API
 */
class LoginModel(context: Context, grantType: String, userName: String?, password: String?,
                 refreshToken: String?, isProfileData: Boolean) : BaseModel<LoginModel.RQ, LoginModel.RS>() {
    init {
        serviceAPI = "/oauth/token"
        httpMethod = "POST"
        isUserProfileData = isProfileData
        rq = RQ(context, grantType, userName, password, refreshToken, false)
    }

    class RQ(context: Context, grant_type: String, username: String?, password: String?,
             refresh_token: String?, duplication_login: Boolean) : REQUEST() {
        var grant_type: String = ""
        var username: String? = ""
        var password: String? = ""
        var refresh_token: String? = ""
        var duplication_login = false
        var client_id = "shpapp"
        var client_secret = "shpapp"
        var deviceId: String? = null

        /**
         * username 값에 따른 SNS 타입 코드
         */
        fun getSnsType(): String? {
            // Only the exact strings "kakao" and "facebook" get their own codes; any other
            // username, null included, falls to the else code, so the result is never null despite
            // the String? return type.
            return when (username) {
                "kakao" -> "C02903"
                "facebook" -> "C02902"
                else -> "C02904"
            }
        }

        init {
            this.grant_type = grant_type
            this.username = username
            this.password = password
            this.refresh_token = refresh_token
            this.duplication_login = duplication_login
            // deviceId is read once here; a value stored in preferences later does not change an
            // RQ that already exists.
            this.deviceId = PreferencesUtil.getAdvertiseId(context)
        }
    }

    class RS : RESPONSE() {
        var resultToken: ResultToken? = null
        var profile: CommonProfileModel? = null
        var finalReport: Boolean = false
        var avaPoint : Int = 0
        var rptReadChk: Boolean = false

        /**
         * expires_in defaults to 0 when absent, while the other token fields stay null.
         */
        class ResultToken {
            var access_token: String? = null
            var token_type: String? = null
            var refresh_token: String? = null
            var expires_in = 0
        }
    }

    companion object {
        private const val serialVersionUID: Long = 1
    }
}
