/*
 * Describes a GET for the team's member list, with no request fields. The response nests a team
 * summary holding the team name, a user count and the member entries.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

import java.util.ArrayList

class ChallengeTeamMemberListModel: BaseModel<ChallengeTeamMemberListModel.RQ, ChallengeTeamMemberListModel.RS>() {
    init {
        // The page is fixed at 1 in the path, so only that page is ever requested.
        serviceAPI = "/api/chlg/team/usr/info?page=1"
        httpMethod = "GET"
    }

    class RQ(): BaseModel.REQUEST()

    class RS: BaseModel.RESPONSE() {


        /**
         * Stays null unless the response fills it, so callers must check it before reading the
         * team.
         */
        var teamUsrInfo: TeamMemberInfo?=null



        data class TeamMemberInfo(
            var teamNm:String?=null,
            var usrCnt:Int=0,
            var teamUsrList:ArrayList<MemberInfo>?=null
        )

        data class MemberInfo(
            var usrId:String?=null,
            var usrNcknm:String?=null,
            var prflImgUrl:String?=null,
            var usrPrflImgYn:String?=null,
            var accrVl:Int=0
        )

    }
}
