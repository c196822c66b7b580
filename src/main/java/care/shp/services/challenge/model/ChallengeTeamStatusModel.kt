/*
 * Defines a GET call to the team challenge status endpoint with an empty request; the response
 * holds the team's challenge info, which is null until filled.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel
import care.shp.model.server.CertificationFitnessModel
import care.shp.services.challenge.model.data.ChallengeInfo

class ChallengeTeamStatusModel : BaseModel<ChallengeTeamStatusModel.RQ, ChallengeTeamStatusModel.RS>() {
    class RQ : REQUEST()
    class RS : RESPONSE(){
        var teamChlginfo: ChallengeInfo? = null
    }

    init{
        serviceAPI = "/api/chlg/status/team"
        httpMethod = "GET"
    }
}
