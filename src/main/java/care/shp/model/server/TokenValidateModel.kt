/*
 * Builds a POST to the validate endpoint and calls setUserProfileData(true). Its body is read from
 * stored preferences at construction time, so the RQ holds the access token and advertise id saved
 * when the model is created, not when it is sent. The reply adds profile, two flags and avaPoint.
 */
package care.shp.model.server

import android.content.Context

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class TokenValidateModel(context: Context) : BaseModel<TokenValidateModel.RQ, TokenValidateModel.RS>() {

    init {
        setServiceAPI("/oauth/validate")
        setHttpMethod("POST")
        setUserProfileData(true)
        setRq(RQ(context))
    }

    class RS : BaseModel.RESPONSE() {
        var profile: CommonProfileModel? = null
        var rptReadChk: Boolean = false
        var finalReport: Boolean = false
        var avaPoint: Int = 0
    }

    class RQ : BaseModel.REQUEST {
        var token: String? = null
        var deviceId: String? = null

        /**
         * Both fields are nullable, so whatever PreferencesUtil returns for this Context is stored
         * without checks.
         */
        constructor(context: Context) {
            token = PreferencesUtil.getAccessToken(context)
            deviceId = PreferencesUtil.getAdvertiseId(context)
            println("${RQ::class.java.simpleName} ==> deviceId:$deviceId")
        }
    }
}
