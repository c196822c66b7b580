package care.shp.services.challenge.model.data

/**
 * 챌린지 진행 현황 (개인: usrChlgInfo, 팀: teamChlginfo)
 */
data class ChallengeInfo(
    var teamNm: String? = null,
    /** 남은 진행일, 음수면 종료 */
    var rmiPrgDay: Int = 0,
    /** 목표값과 목표 문구 */
    var clgGlVl: Int = 0,
    var clgGlTxt: String? = null,
    var usrRnk: Int = 0,
    var usrCnt: Int = 0,
    var teamRnk: Int = 0,
    var teamCnt: Int = 0,
    /** 칼로리형: 오늘, 일 평균, 누적 값과 리워드 */
    var todayVl: Int = 0,
    var dayAvgVl: Int = 0,
    var accrVl: Int = 0,
    var todayRwrdVl: Int = 0,
    var accrRwrdVl: Int = 0,
    /** 걸음형: 오늘, 평균, 총 걸음수와 달성 횟수 */
    var todayStepCnt: Int = 0,
    var avgStepCnt: Int = 0,
    var totStepCnt: Int = 0,
    var ctnCmpltCnt: Int = 0,
    var accrCmpltCnt: Int = 0,
    /** 인증 리워드 */
    var rwrdPrvdYn: String? = null,
    var rwrdExcsCnt: Int = 0,
    var rwrdMealCnt: Int = 0,
    var rwrdStepCnt: Int = 0,
    var rwrdPrvdCnt: Int = 0
)
