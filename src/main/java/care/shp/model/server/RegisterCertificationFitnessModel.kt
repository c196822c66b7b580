/*
 * Looks up workplace fitness registration info with a GET. The three constructor arguments travel
 * only in the query string built in init. The reply is read into RS's nested user record and its
 * two string fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.net.URLEncoder

class RegisterCertificationFitnessModel(userId: String, userName: String, wrkPlccd: String) : BaseModel<RegisterCertificationFitnessModel.RQ, RegisterCertificationFitnessModel.RS>() {

    class RQ() : REQUEST()
    /**
     * cfcMappingYn and cfcDuplicateYn are plain strings, and every field in this class and its
     * inner classes defaults to null.
     */
    class RS() : RESPONSE() {

        var cfcUserInfo: CfcUserInfo? = null
        var cfcMappingYn: String? = null
        var cfcDuplicateYn: String? = null

        inner class CfcUserInfo {
            var code: String? = null
            var result: String? = null
            var data: Data? = null

            inner class Data {
                var firstRegDatetime: String? = null
                var userId: String? = null
                var userName: String? = null
                var bizgrpcd: String? = null
                var compcd: String? = null
                var wrkPlccd: String? = null
                var devId: String? = null
                var deleteYn: String? = null
            }
        }
    }

    init {
        // The three arguments are URL-encoded into the query string, because a GET sends
        // no body.
        serviceAPI = "/api/fitness/workplace/infoForReg?userId=${URLEncoder.encode(userId, "UTF-8")}&userName=${URLEncoder.encode(userName, "UTF-8")}&wrkPlccd=${URLEncoder.encode(wrkPlccd, "UTF-8")}"
        httpMethod = "GET"
    }
}
