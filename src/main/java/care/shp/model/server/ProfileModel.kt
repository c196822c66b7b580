/*
 * Builds a GET to the profile path with an empty RQ and isUserProfileData set. RS carries the
 * profile plus code/value lists and avaPoint.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class ProfileModel : BaseModel<ProfileModel.RQ, ProfileModel.RS>() {

    init {
        setServiceAPI("/api/profile")
        setHttpMethod("GET")
        isUserProfileData = true
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var profile: CommonProfileModel? = null
        var hospitalInfo: List<CodeValue>? = null //병원 정보
        var vsrnLst: List<CodeValue>? = null
        var workFormInfo: List<CodeValue>? = null //근무형태
        var avaPoint = 0 //현재포인트
        /**
         * An inner class, so each CodeValue instance is tied to an enclosing RS instance.
         */
        inner class CodeValue {
            var code: String? = null
            var `value`: String? = null
        }
    }
}
