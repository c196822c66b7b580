/*
 * Builds a POST that sends one password in RQ to the check path and sets isUserProfileData. Any
 * returned CommonProfileModel is exposed through RS.profile, which defaults to null.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class PasswordCheckModel(password: String) : BaseModel<PasswordCheckModel.RQ, PasswordCheckModel.RS>() {

    init {
        setServiceAPI("/api/profile/password/check")
        setHttpMethod("POST")
        isUserProfileData = true
        rq = RQ(password)
    }

    class RQ(var password: String) : REQUEST()

    class RS : RESPONSE() {
        var profile:CommonProfileModel? = null
    }
}
