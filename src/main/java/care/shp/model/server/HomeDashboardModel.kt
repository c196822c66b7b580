/*
 * Holds the request and response shapes for the home dashboard call: the init block sets the
 * endpoint path, the GET method and an empty RQ, and RS carries the card lists and groups the
 * server sends. The program, body and activity card classes turn a server division code string
 * into an enum through getType by comparing it with each constant's id. BodyInfo.isZeroValue and
 * ProgramCard.isOverGoal read numbers out of string fields. The group classes pair a title with a
 * list of items.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil
import java.io.Serializable

class HomeDashboardModel : BaseModel<HomeDashboardModel.RQ, HomeDashboardModel.RS>() {
    data class BodyInfo(
        var itmDiv: String? = null,
        var itmTitle: String? = null,
        var itmVl: String? = null,
        var itmUnit: String? = null,
        var itmSub: String? = null
    ) : Serializable {
        /**
         * 카드 종류별 Enum 타입 ([BodyInfoType]) 반환
         */
        fun getType(): BodyInfoType {
            // Each branch compares itmDiv with a constant's id, so "ITM003" gives MUSCLE, while a
            // null or unlisted code falls through to ELSE.
            return when (this.itmDiv) {
                BodyInfoType.WEIGHT.id -> BodyInfoType.WEIGHT

                BodyInfoType.FAT.id -> BodyInfoType.FAT

                BodyInfoType.MUSCLE.id -> BodyInfoType.MUSCLE

                BodyInfoType.WATER.id -> BodyInfoType.WATER

                BodyInfoType.SLEEP.id -> BodyInfoType.SLEEP

                else -> BodyInfoType.ELSE
            }
        }

        /**
         * 값이 0 일 경우를 판단하여 반환하는 함수
         *
         * @return 입력된 값이 0 인 경우 `true` 그렇지 않은 경우 `false` 반환
         */
        fun isZeroValue(): Boolean {
            // The let block runs only when itmVl is non-null, so a null value skips straight to
            // the final return.
            itmVl?.let {
                // "-" counts as zero, and toInt runs only after StringUtil.isNumberString accepts
                // the text. So "0" gives true, "72" gives false, and text that check rejects gives
                // false.
                return if (itmVl == "-") true else if (StringUtil.isNumberString(itmVl)) itmVl?.toInt() == 0 else false
            }

            // Reached only when itmVl is null, so a missing value is treated the same as zero.
            return true
        }
    }

    class ProgramCard : Serializable {
        var cardDiv: String? = null
        var cardTitle: String? = null
        var cardTopBnnr: String? = null
        var cardVl1: String? = null
        var cardVl2: String? = null
        /**
         * Challenge details that go with this card, held as a ChallengeInfo.
         */
        var chlgInfo: ChallengeInfo? = null

        /**
         * 카드 종류별 Enum 타입 ([ProgramCardType]) 반환
         */
        fun getType(): ProgramCardType {
            // Matched against the ProgramCardType ids ("CARD01" to "CARD07"); null or unknown
            // cardDiv yields ELSE.
            return when (this.cardDiv) {
                ProgramCardType.CALORIE_CHALLENGE.id -> ProgramCardType.CALORIE_CHALLENGE

                ProgramCardType.WALK_CHALLENGE.id -> ProgramCardType.WALK_CHALLENGE

                ProgramCardType.MISSION.id -> ProgramCardType.MISSION

                ProgramCardType.REPORT.id -> ProgramCardType.REPORT

                ProgramCardType.CLASS.id -> ProgramCardType.CLASS

                ProgramCardType.WALK_ROUTINE.id -> ProgramCardType.WALK_ROUTINE

                ProgramCardType.WATER_ROUTINE.id -> ProgramCardType.WATER_ROUTINE

                else -> ProgramCardType.ELSE
            }
        }

        /**
         * cardVl1 이 cardVl2 이상이면 true 반환하는 함수
         */
        fun isOverGoal(): Boolean {
            // A missing value, or a cardVl2 of "0", returns false, so a zero cardVl2 never counts
            // as reached. Otherwise both are parsed as Int and compared: "8000" and "10000" gives
            // false, "12000" and "10000" gives true.
            return if (cardVl1 == null || cardVl2 == null || cardVl2 == "0") {
                false
            } else {
                cardVl1!!.toInt() >= cardVl2!!.toInt()
            }
        }
    }

    data class ArticleInfo(
        var articleSeq: Int? = null,
        var articleTit: String? = null,
        var articleSubTit: String? = null,
        var thumbnail: String? = null
    )

    data class ArticleInfoGroup(
        var title: String? = null,
        var homeArticleList: MutableList<ArticleInfo>? = null
    )

    /**
     * 수업 그룹 데이터 (홈)
     */
    data class ClassInfoGroup(
        var title: String? = null,
        var classList: MutableList<ClassInfo>? = null
    ) : Serializable

    /**
     * 수업 데이터 (홈)
     */
    data class ClassInfo(
        var exrcsRcmndSeq: String? = null,
        var exrcsPrgrmMn: String? = null,
        var exrcsPrgrmSn: String? = null,
        var exrcsLvl: String? = null,
        var exrcsGoal: String? = null,
        var exrcsTm: String? = null,
        var exrcsSetUseYn: String? = null,
        var exrcsSet: Int? = null,
        var exrcsMets: String? = null,
        var slfcmUseYn: String? = null,
        var filePath: String? = null,
        var cntnt: String? = null,
        var prmuYn: String? = null,
        var wtchFlag: String? = "N"
    ) : Serializable

    /**
     * 북마크 수업 그룹 데이터 (홈)
     */
    data class BookmarkExerciseGroup(
        var title: String? = null,
        var homeMyPickExrcsList: MutableList<BookmarkExercise>? = null
    ) : Serializable

    /**
     * 북마크 수업 데이터
     */
    data class BookmarkExercise(
        var exrcsId: String? = null,
        var exrcsNm: String? = null,
        var exrcsMetVl: Double = 0.0,
        var exrcsClsfn: String? = null,
        var ioTyp: String? = null,
        var srcwdId: String? = null,
        var orderNum: Int = 0,
        var bkmkOrdNo: Int = 0
    ) : Serializable

    /**
     * Pairs a title with the BodyInfo list that RS.homeBodyInfo carries.
     */
    data class BodyInfoGroup(
        var title: String? = null,
        var homeBodyInfoList: MutableList<BodyInfo>? = null
    ) : Serializable

    /**
     * Reached through ProgramCard.chlgInfo. prgSeq and rwrdPrvdCnt start at 0, and the other
     * fields start as null.
     */
    data class ChallengeInfo(
        var prgSeq: Int = 0,
        var prgTitle: String? = null,
        var clgTyp: String? = null,
        var clgPtcptTyp: String? = null,
        var teamNm: String? = null,
        var prgStrDt: String? = null,
        var prgEndDt: String? = null,
        var totPrgDay: String? = null,
        var rmiPrgDay: String? = null,
        var dsbdCmpnyNm: String? = null,
        var rwrdPrvdCnt: Int = 0,
        var cpltCtfctYn: String? = null,
        var cpltCtfctViewYn: String? = null,
        var cpltCtfctStrtDt: String? = null,
        var cpltCtfctEndDt: String? = null,
        var rnkYn: String? = null,
        var rnkDt: String? = null
    ) : Serializable

    // Home Physical Activity info
    data class PhysicalActivityInfo(
        var atvtDiv: String? = null,
        var atvtTitle: String? = null,
        var atvtSubTitle: String? = null,
        var atvtVl1: String? = null,
        var atvtVl2: String? = null,
        var atvtVl3: String? = null,
        var atvtVl4: String? = null,
        var atvtVl5: String? = null
    ) : Serializable {
        /**
         * 카드 종류별 Enum 타입 ([PhysicalActivityInfoCardType]) 반환
         */
        fun getType(): PhysicalActivityInfoCardType {
            // Unlike the other getType methods, the fallback here is BASAL_METABOLIC_RATE, so this
            // method never returns ELSE.
            return when (this.atvtDiv) {
                PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE.id -> {
                    PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE
                }

                // Matching is by id, not by declaration order: ATVT003 maps to BURN_CALORIE even
                // though CONSUMED_CALORIE is declared before it.
                PhysicalActivityInfoCardType.BURN_CALORIE.id -> {
                    PhysicalActivityInfoCardType.BURN_CALORIE
                }

                PhysicalActivityInfoCardType.CONSUMED_CALORIE.id -> {
                    PhysicalActivityInfoCardType.CONSUMED_CALORIE
                }
                PhysicalActivityInfoCardType.HEART_RATE.id -> {
                    PhysicalActivityInfoCardType.HEART_RATE
                }

                else -> {
                    PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE
                }
            }
        }
    }

    /**
     * 배너 타입 :
     * 01 : 칼로리 챌린지 :
     * 02 : 만보기 프로그램 :
     * 03 : 미션 프로그램 :
     * 04 : 성과 리포트 :
     * 05 : 수업 :
     * 06 : 걷기 루틴 프로그램
     * 07 : 물 마시기 루틴 프로그램
     */
    enum class ProgramCardType(val id: String) {
        /**
         * These ids are the cardDiv strings that ProgramCard.getType compares against; ELSE is
         * only the fallback result.
         */
        CALORIE_CHALLENGE("CARD01"),
        WALK_CHALLENGE("CARD02"),
        MISSION("CARD03"),
        REPORT("CARD04"),
        CLASS("CARD05"),
        WALK_ROUTINE("CARD06"),
        WATER_ROUTINE("CARD07"),
        ELSE("")
    }

    /**
     * 카드 타입 :
     * 01 : 체중 :
     * 02 : 체지방율 :
     * 03 : 근육량 :
     * 04 : 수분율 :
     * 05 : 수면시간
     */
    enum class BodyInfoType(val id: String) {
        /**
         * The itmDiv codes that BodyInfo.getType compares against; changing an id changes which
         * cards map to it.
         */
        WEIGHT("ITM001"),
        FAT("ITM002"),
        MUSCLE("ITM003"),
        WATER("ITM004"),
        SLEEP("ITM005"),
        ELSE("")
    }

    /**
     * 카드 타입 :
     * 01 : 기초대사량 (BMR) :
     * 02 : 소비 칼로리 :
     * 03 : 소모 칼로리 :
     * 04 : 심박수
     */
    enum class PhysicalActivityInfoCardType(val id: String) {
        /**
         * Reordering these constants does not affect getType, which compares ids only, but editing
         * an id does.
         */
        BASAL_METABOLIC_RATE("ATVT001"),
        CONSUMED_CALORIE("ATVT002"),
        BURN_CALORIE("ATVT003"),
        HEART_RATE("ATVT004"),
        ELSE("")
    }

    /**
     * Adds no fields of its own, so the dashboard request carries only what REQUEST defines.
     */
    inner class RQ : REQUEST()

    /**
     * Each list and group starts as null.
     */
    inner class RS : RESPONSE(), Serializable {
        var homePrgCard: MutableList<ProgramCard>? = null
        var homeBodyInfo: BodyInfoGroup? = null
        var homePscAtvt: MutableList<PhysicalActivityInfo>? = null
        var homeClassInfo: ClassInfoGroup? = null
        var homeMyPickExrcs: BookmarkExerciseGroup? = null
        var homeArticleInfo: ArticleInfoGroup? = null
        /**
         * Starts as null, while prmuVodCurrWeek starts at 0.
         */
        var prmuVodYn: String? = null // 프리미엄 VOD 이용 가능 여부.
        var prmuVodCurrWeek = 0 // 프리미엄 VOD 재생 주 차
        /**
         * Non-null, starting at "N".
         */
        var newChngMsgYn: String = "N" // 새 변경 메시지 여부
        /**
         * step and water start at 0, glStep at 10000 and glWater at 1000, until they are assigned.
         */
        var step = 0
        var glStep = 10000
        var water = 0
        var glWater = 1000
    }

    init {
        // Runs on every construction, so each instance targets this path with GET.
        this.serviceAPI = "/api/home/dashboard/v3"  // 서비스 API URL 명시
        this.httpMethod = "GET"   // 서비스 조회 메소드 설정
        // RQ is an inner class and needs an outer instance, so it is created here rather than
        // where it is declared.
        this.rq = RQ()  // 서비스 조회 시 필요한 요청데이터 설정
    }
}
