/*
 * Holds one ranking row, with user fields and team fields that default to null or zero when
 * absent.
 */
package care.shp.services.challenge.model.data

data class ChallengeRankInfo(
    var usrId: String? = null,
    var usrNcknm: String? = null,
    var prflImgUrl: String? = null,
    var totalVl: Int = 0,
    var usrRnk: Int = 0,
    var myRnkYn: String? = null,
    var usrVl: Int = 0,

    var teamNm: String? = null,
    var teamRnk: Int = 0,
    var myTeamRnkYn: String? = null,
    var teamVl: Int = 0,
)
