/*
 * Describes a POST that sends a password and snsType as the request body. Like TokenValidateModel,
 * it calls setUserProfileData(true) before setting the RQ. The only constructor assigns both
 * lateinit fields, so they are never read unset.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class SnsTokenCheckModel : BaseModel<SnsTokenCheckModel.RQ, VersionCheckModel.RS> {

    constructor(password: String, snsType: String) {
        setServiceAPI("/api/profile/snsToken/check")
        setHttpMethod("POST")
        setUserProfileData(true)
        setRq(RQ(password, snsType))
    }

    class RS : BaseModel.RESPONSE() {
        var profile: CommonProfileModel? = null
    }

    class RQ : BaseModel.REQUEST {
        lateinit var password: String
        lateinit var snsType: String

        constructor(password: String, snsType: String) {
            this.password = password
            this.snsType = snsType
        }
    }
}
