/*
 * Describes a POST that enters a user into a challenge program. The six constructor values become
 * the request body. The response gives a program sequence, a member number and the registration
 * record.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

class ChallengeResistUserModel(
    prgSeq:Int,
    userName:String,
    userHp:String,
    employeeCode:String,
    groupName:String,
    groupCd:String
): BaseModel<ChallengeResistUserModel.RQ, ChallengeResistUserModel.RS>() {


    init {
        serviceAPI = "/api/chlg/join/prg/enter"
        httpMethod = "POST"
        // The RQ fields are named differently from the constructor parameters: employeeCode fills
        // joinUsrCmpnNo, and groupName fills joinUsrDept.
        rq = RQ(prgSeq,userName,userHp,employeeCode,groupName,groupCd)
    }

    class RQ(
        var prgSeq:Int,
        var joinUsrNm:String,
        var joinUsrHpNo:String,
        var joinUsrCmpnNo:String,
        var joinUsrDept:String,
        var teamCd:String
    ): BaseModel.REQUEST()



    class RS: BaseModel.RESPONSE() {
        var ctmsPrgSeq: String? = null
        var joinPrgInfo: ChallengeRegistrationData? = null
        var memberNo: String? = null
    }
}
