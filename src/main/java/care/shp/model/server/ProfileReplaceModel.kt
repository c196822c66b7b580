/*
 * Builds a multipart POST that replaces the user's profile. The init block copies fields of a
 * UserProfileInfoModel into parameter and adds an optional image stream. RQ is left empty, so all
 * the values sit in parameter. RS returns the profile, code lists and avaPoint.
 */
package care.shp.model.server

import android.graphics.Bitmap
import care.shp.library.network.BaseModel
import care.shp.library.util.ImageUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.data.UserProfileInfoModel
import java.io.ByteArrayInputStream

class ProfileReplaceModel(bitmap: Bitmap?, profileUpdateModel: UserProfileInfoModel) : BaseModel<ProfileReplaceModel.RQ, ProfileReplaceModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var profile: CommonProfileModel? = null
        var gendarInfo:List<CodeValue>? = null
        var hospitalInfo: List<CodeValue>? = null //병원 정보
        var vsrnLst: List<CodeValue>? = null
        var avaPoint = 0 //현재포인트
        inner class CodeValue {
            var code: String? = null
            var `value`: String? = null
        }
    }

    init {
        setServiceAPI("/api/profile/update")
        setHttpMethod("POST")
        isMultiPart = true
        isUserProfileData = true

        if (bitmap != null) {
            // The image is added only when a bitmap is given; otherwise the profileImage key is
            // absent altogether.
            parameter["profileImage"] = ByteArrayInputStream(ImageUtil.getByteFromBitmap(bitmap))
        }

        // These !! reads throw NullPointerException if birthDate, gender, nickName or bndVrsnCd is
        // null, so callers must fill those fields first.
        parameter["birthDate"] = profileUpdateModel.birthDate!!
        parameter["gender"] = profileUpdateModel.gender!!
        parameter["nickName"] = profileUpdateModel.nickName!!
        parameter["adjunctionInformation"] = if (profileUpdateModel.adjunctionInformation == null) "" else profileUpdateModel.adjunctionInformation!!
        parameter["weight"] = profileUpdateModel.weight
        parameter["height"] = profileUpdateModel.height
        parameter["bndVrsnCd"] = profileUpdateModel.bndVrsnCd!!

        // Optional IDs fall back to an empty string, so each of these six keys is always present.
        parameter["workPlaceId"] = if (profileUpdateModel.workPlaceId == null) "" else profileUpdateModel.workPlaceId!!
        parameter["workPlaceId2"] = if (profileUpdateModel.workPlaceId2 == null) "" else profileUpdateModel.workPlaceId2!!
        parameter["workPlaceId3"] = if (profileUpdateModel.workPlaceId3 == null) "" else profileUpdateModel.workPlaceId3!!
        parameter["restaurantId"] = if (profileUpdateModel.restaurantId == null) "" else profileUpdateModel.restaurantId!!
        parameter["restaurantId2"] = if (profileUpdateModel.restaurantId2 == null) "" else profileUpdateModel.restaurantId2!!
        parameter["restaurantId3"] = if (profileUpdateModel.restaurantId3 == null) "" else profileUpdateModel.restaurantId3!!

        // workFormCd is sent only when intnClsfctnCd equals C03001; for any other value, including
        // null, the key is omitted.
        if ("C03001" == profileUpdateModel.intnClsfctnCd) {
            parameter["workFormCd"] = if (profileUpdateModel.workFormCd == null) "" else profileUpdateModel.workFormCd!!
        }

        rq = RQ()
    }
}
