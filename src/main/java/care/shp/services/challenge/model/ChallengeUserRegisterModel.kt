/*
 * Defines a GET call for one program's join details, with the sequence passed in the query string;
 * the response gives registration data and a team list.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

class ChallengeUserRegisterModel(seq: Int) : BaseModel<ChallengeUserRegisterModel.RQ, ChallengeUserRegisterModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var joinPrgInfo: ChallengeRegistrationData? = null

        var teamList: ArrayList<TeamInfo>? = null
    }

    init {
        serviceAPI = "/api/chlg/join/prg/info?prgSeq=" + seq
        httpMethod = "GET"
    }


}
