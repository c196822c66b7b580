package care.shp.services.challenge.model.data

import java.util.ArrayList

/**
 * 챌린지 상위 순위 데이터
 */
data class ChallengeTopRankInfo(
    /** 나의 순위 */
    var myRnk: Int = 0,
    var myRnkYn: String? = null,
    var myTeamRnk: Int = 0,
    var myTeamRnkYn: String? = null,
    var topInfoVl: Int = 0,
    /** 최저 기록 */
    var minVl: Int = 0,
    /** 최고 기록 */
    var maxVl: Int = 0,
    /** 상위 순위 개인 데이터 목록 */
    var frntRnkUsrList: ArrayList<ChallengeRankInfo> = arrayListOf(),
    /** 상위 순위 팀 데이터 목록 */
    var frntRnkTeamList: ArrayList<ChallengeRankInfo> = arrayListOf()
)
