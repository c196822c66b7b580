/*
 * Registers a user with a multipart POST. Its fields are put into parameter, and RQ stays empty.
 * usrId and the Gson-serialised trms always go in, and the other fields depend on the profile
 * type. Company accounts send an OTP number and password. Kakao and facebook sign-ups send the SNS
 * token and profile details. All other sign-ups send password, mailAuthSeq and usrClsfctnCd.
 */
package care.shp.model.server

import android.graphics.Bitmap
import care.shp.library.network.BaseModel
import care.shp.library.util.ImageUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.data.UserProfileInfoModel
import com.google.gson.Gson
import java.io.ByteArrayInputStream

class RegisterProfileModel(bitmap: Bitmap?, model: UserProfileInfoModel) : BaseModel<RegisterProfileModel.RQ, RegisterProfileModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var profile: CommonProfileModel? = null
        var vsrnLst: List<CodeValue>? = null
        var gendarInfo: List<CodeValue>? = null
        var hospitalInfo: List<CodeValue>? = null
        var avaPoint = 0

        inner class CodeValue {
            var code: String? = null
            var value: String? = null
        }
    }

    init {
        serviceAPI = "/api/users/simple/register"
        httpMethod = "POST"
        multiPart = true
        // The image part is added only when a bitmap is given, as an in-memory stream of the bytes
        // from ImageUtil.
        if (bitmap != null) {
            parameter.put("profileImage", ByteArrayInputStream(ImageUtil.getByteFromBitmap(bitmap)))
        }
        parameter.put("usrId", model.usrId)
        if(model.isCompany) {
            parameter.put("otpCrtfdNmbr", model.otpCrtfdNmbr)
            parameter.put("password", model.password)
        }
        else {
            // Kotlin's == is null-safe here, so a null snsType falls through to the password
            // branch.
            if ("kakao" == model.snsType || "facebook" == model.snsType) {
                parameter.put("snsType", model.snsType)
                parameter.put("snsToken", model.snsToken)
                parameter.put("nickName", model.nickName)
                parameter.put("gender", model.gender)
                parameter.put("birthDate", model.birthDate)
            } else {
                parameter.put("password", model.password)
                parameter.put("mailAuthSeq", model.mailAuthSeq)
                parameter.put("usrClsfctnCd", model.usrClsfctnCd)
            }
        }
        val trmsJson = Gson().toJson(model.trms)
        parameter.put("trmsJson", trmsJson)
        rq = RQ()
    }

}
