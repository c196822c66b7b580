package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil

/**
 * Fetches the signed-in user's menu layout with GET and an empty request body; all parameters come
 * from the request headers or session handled by BaseModel.
 */
class MenuModel : BaseModel<MenuModel.RQ, MenuModel.RS>() {

    init {
        serviceAPI = "/api/menu/info"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var menuInfo: MenuInfo? = null

        class MenuInfo {
            var prflImgUrl: String? = null

            var usrId: String? = null

            var usrNcknm: String? = null

            var prgTitle: String? = null

            var prflImgYn: String? = null

            var menuList: List<MenuGroup>? = null

            /**
             * These four flags default to "N", so a response that omits one reads as "N" rather
             * than null.
             */
            var afYn: String = "N"   // 사전검사 완료유무
            var mssnYn: String = "N"   // 미션여부
            var clgYn: String = "N"   // 코칭여부
            var onprgYn: String = "N"   // 참여중프로그램여부
        }

        //그룹 응답
        class MenuGroup {
            var menuGrpId: String? = null // 그룹ID

            var menuGrpNm: String? = null // 그룹명

            var menuSubList: List<Menu>? = null

            /**
             * Any null or unlisted group code maps to DEVELOPER. No code reaches it through its
             * own id, so a new server group shows up as DEVELOPER until a branch is added here.
             */
            fun getId(): MenuGroupId {
                return when (menuGrpId) {
                    "GM002" -> MenuGroupId.DEVICE
                    "GM001" -> MenuGroupId.HEALTH
                    "GM003" -> MenuGroupId.PROGRAM
                    "GM004" -> MenuGroupId.CLASS
                    "GM005" -> MenuGroupId.ETC
                    "GM006" -> MenuGroupId.NO_GROUP

                    else -> {
                        MenuGroupId.DEVELOPER
                    }
                }
            }
        }

        //아이템 응답
        class Menu {
            var menuId: String? = null       // 메뉴ID

            var menuNm: String? = null       // 메뉴명

            var menuImgUrl: String? = null   // 메뉴 이미지 URL

            var tag: String? = null          // 태그

            var prmuChk: String? = null      // 프로그램이용가능여부

            val isProgramUser: Boolean get() = StringUtil.isY(prmuChk) // 프로그램이용가능여부
            /**
             * This mapping repeats the ids in MenuId rather than reading them. A new MenuId
             * constant needs its own branch here, or its code still returns ELSE. A null menuId
             * also returns ELSE.
             */
            val id: MenuId
                get() = when (menuId) {
                    //그룹 1 건강정보 GM001
                    "M0011" -> MenuId.GOAL
                    "M0012" -> MenuId.MY_BODY
                    "M0013" -> MenuId.DIARY
                    "M0014" -> MenuId.HEALTH_REPORT  //건강정보추이

                    //그룹 2 의료기기 GM002
                    "M0021" -> MenuId.BLUETOOTH_CHECKUP //체중계 골격근/체지방
                    "M0022" -> MenuId.WEARABLE //워치
                    "M0023" -> MenuId.HEALTH_CONNECT //삼성헬스연동

                    //그룹 3 프로그램 GM003
                    "M0031" -> MenuId.CHALLENGE
                    "M0032" -> MenuId.MISSION
                    "M0033" -> MenuId.COACHING
                    "M0034" -> MenuId.PROGRAM_REPORT


                    //그룹 4 홈 트레이닝 GM004
                    "M0042" -> MenuId.VOD_BASIC //vod-ai 기본
                    "M0041" -> MenuId.VOD_PREMIUM //vod-전문영양사
                    "M0043" -> MenuId.ROUTINE

                    //그룹 5 기타 GM005
                    "M0051" -> MenuId.FITNESS_CENTER
                    "M0052" -> MenuId.NEWS
                    "M0053" -> MenuId.HEALTH_RANKING
                    "M0061" -> MenuId.FAQ
                    "M0064" -> MenuId.INQUIRY
                    "M0062" -> MenuId.GUIDE
                    "M0063" -> MenuId.NOTICE

                    //개발자
                    "개발자모드" -> MenuId.DEVELOPER
                    "계정QR" -> MenuId.QR
                    "삼성헬스 연동_DEV" -> MenuId.HEALTH_CONNECT_DEV
                    "fitness_center_dev" -> MenuId.FITNESS_CENTER_DEV

                    else -> MenuId.ELSE
                }

        }

        /**
         * Each id matches a string in getId except DEVELOPER's, which is only reached through the
         * else branch.
         */
        enum class MenuGroupId(val id: String) {
            HEALTH("GM001"),//건강정보
            DEVICE("GM002"),//의료기기
            PROGRAM("GM003"),//프로그램
            CLASS("GM004"),//클래스
            ETC("GM005"),  //기타
            NO_GROUP("GM006"),  //그룹없음 - 사전검사
            DEVELOPER("실험실"), //개발실
        }

        /**
         * ELSE is what Menu.id returns for null or unlisted menu codes, so callers can skip
         * unknown menus without a null check.
         */
        enum class MenuId(val id: String) {
            //그룹 1 건강정보 GM001
            GOAL("M0011"), //목표
            MY_BODY("M0012"), //마이바디
            DIARY("M0013"), //일지
            HEALTH_REPORT("M0014"),  //건강정보추이


            //그룹 2 의료기기 GM002
            BLUETOOTH_CHECKUP("M0021"),//체중계 골격근/체지방
            WEARABLE("M0022"), //워치
            HEALTH_CONNECT("M0023"), //삼성헬스연동

            //그룹 3 프로그램 GM003
            CHALLENGE("M0031"), //챌린지
            MISSION("M0032"), //미션
            COACHING("M0033"), //코칭
            PROGRAM_REPORT("M0034"), //사후검사


            //그룹 4 홈 트레이닝 GM004
            VOD_PREMIUM("M0041"), //vod-전문영양사
            VOD_BASIC("M0042"), //vod-ai 기본
            ROUTINE("M0043"), //나의루틴
            //그룹 5 기타 GM005
            FITNESS_CENTER("M0051"), //피트니스센터
            NEWS("M0052"), //소식
            HEALTH_RANKING("M0053"), //건강순위
            FAQ("M0061"), //FAQ
            GUIDE("M0062"), //이용가이드
            NOTICE("M0063"), //공지사항
            INQUIRY("M0064"),


            //개발자
            DEVELOPER("개발자모드"),
            QR("계정QR"),
            HEALTH_CONNECT_DEV("삼성헬스 연동_DEV"),
            FITNESS_CENTER_DEV("fitness_center_dev"),
            ELSE("") //알 수 없는 메뉴ID
        }
    }
}
