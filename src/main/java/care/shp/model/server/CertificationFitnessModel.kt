/*
 * Describes a GET request that looks up workplace info by user ID, user name and workplace code.
 * The response carries a nested CfcUserInfo with a code, a result and user data. It also carries
 * the cfcMappingYn and cfcDuplicateYn strings and a CommonProfileModel profile.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonProfileModel

class CertificationFitnessModel(userId: String?, userName: String?, wrkPlccd: String?) : BaseModel<CertificationFitnessModel.RQ, CertificationFitnessModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {

        var cfcUserInfo: CfcUserInfo? = null
        var cfcMappingYn : String? = null
        var cfcDuplicateYn : String? = null

        var profile : CommonProfileModel? = null

        inner class CfcUserInfo {
            var code: String? = null
            var data: Data? = null
            var result: String? = null

            inner class Data {
                var bizgrpcd: String? = null
                var compcd: String? = null    // 회사명
                var deleteYn: String? = null  // 계정사용여부코드
                var firstRegDatetime: String? = null  // 최초사용일시
                var userId: String? = null    // user id
                var userName: String? = null  // 사용자 이름
                var wrkPlccd: String? = null  // 사업장명코드
            }
        }
    }

    init {
        // The nullable arguments are concatenated as they are, so a null argument appears in the
        // query as the text null.
        setServiceAPI("/api/fitness/workplace/info?userId=" + userId + "&userName=" + userName + "&wrkPlccd=" + wrkPlccd)
        setHttpMethod("GET")
    }
}
