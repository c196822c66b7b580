/*
 * Builds a POST that sends birth date, gender number, weight and height in RQ, with
 * isUserProfileData set. RS returns the updated profile, several string flags and code lists.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class ProfilePopupUpdateModel : BaseModel<ProfilePopupUpdateModel.RQ, ProfilePopupUpdateModel.RS> {

    constructor(birthDate: String, genderNum: String, weight: Double, height: Double) : super() {
        setServiceAPI("/api/profile/popup/update")
        setHttpMethod("POST")
        isUserProfileData = true
        rq = RQ(birthDate, genderNum, weight, height)
    }

    class RQ(var birthDate: String, var genderNum: String, var weight: Double, var height: Double) : REQUEST()

    class RS : RESPONSE() {
        var profile: CommonProfileModel? = null
        var reGoalPopupYn: String? = null
        var goalPopupYn: String? = null
        var prflSetYn: String? = null
        /**
         * These lists use ProfileModel.RS.CodeValue rather than the CodeValue declared below, so
         * their items have the same type as in ProfileModel responses.
         */
        var gendarInfo: List<ProfileModel.RS.CodeValue>? = null
        var hospitalInfo: List<ProfileModel.RS.CodeValue>? = null //병원 정보
        var vsrnLst: List<ProfileModel.RS.CodeValue>? = null
        var workFormInfo: List<ProfileModel.RS.CodeValue>? = null //근무형태
        var avaPoint = 0 //현재포인트

        inner class CodeValue {
            var code: String? = null
            var `value`: String? = null
        }
    }
}
