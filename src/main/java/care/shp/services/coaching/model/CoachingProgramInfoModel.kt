/*
 * Builds a GET request for one program's main page and exposes its program details and notice list
 * for display. The init fixes the endpoint from prgSeq. The response's computed properties derive
 * status from dates and the remaining-day count. isExpired compares now with the program's start
 * and end dates, PrgInfo turns rmnDay and prgStrDt into a D-day label and a state text, and Noti
 * reformats its registration date and body.
 */
package care.shp.services.coaching.model

import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import java.util.Date

class CoachingProgramInfoModel(prgSeq: Int) : BaseModel<CoachingProgramInfoModel.RQ, CoachingProgramInfoModel.RS>() {

    init {
        serviceAPI = "/api/ctms/prgMain?cocTyp=H&prgSeq=$prgSeq"
        httpMethod = "GET"
        rq = RQ()
    }

    // Request Model
    inner class RQ : BaseModel.REQUEST()

    // Response Model.
    inner class RS : BaseModel.RESPONSE() {
        var prgInfo: PrgInfo? = null
        var notiList: List<Noti>? = null

        /**
         * The result is -1 when either date is missing or now is before the start, 0 while now is
         * at or after the start and before the end, and 1 from the end onward.
         */
        val isExpired: Int
            get() {
                var ret = -1

                if (prgInfo?.prgStrDt != null && prgInfo?.prgEndDt != null) {
                    val start = DateUtil.parse(prgInfo!!.prgStrDt!!, "yyyy-MM-dd")
                    val end = DateUtil.parse(prgInfo!!.prgEndDt!!, "yyyy-MM-dd")
                    val now = Date()

                    if (now >= start) {
                        ret = if (now < end) {
                            0
                        } else {
                            1
                        }
                    }
                }

                return ret
            }

        inner class Noti {
            // 코치메시지 타입 (H : 헬스터치)
            var cocTyp: String? = null
            // 등록시간
            var insDt: String? = null
            // 공지 url
            var notiImgUrl: String? = null
            // 공지정보
            var ntiBody: String? = null
            // 공지파일명
            var ntiFilNm: String? = null
            // 시퀀스
            var ntiSeq = 0
            // 제목
            var ntiTit: String? = null
            // 프로그램 시퀀스
            var prgSeq = 0

            /**
             * The init runs after the null initializer, so cocTyp starts as "H".
             */
            init {
                cocTyp = "H"
            }

            /**
             * This reformats insDt from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd", and a null insDt
             * gives "".
             */
            val date: String
                get() = if (insDt == null) {
                    ""
                } else DateUtil.format(insDt!!, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")

            /**
             * A null body and a null result from replaceSpecialLetter both end as "".
             */
            val description: String
                get() {
                    if (ntiBody != null) {
                        val replaced = StringUtil.replaceSpecialLetter(ntiBody!!)
                        if (replaced != null) {
                            return replaced
                        }
                    }

                    return ""
                }
        }

        inner class PrgInfo {
            // 내용
            var image: String? = null

            // 종료일
            var prgEndDt: String? = null

            // 이미지 url
            var prgImgUrl: String? = null

            // 프로그람 시퀀스
            var prgSeq = 0

            // 시작일
            var prgStrDt: String? = null

            // 제목
            var prgTitle: String? = null

            // 남은일
            var rmnDay: String? = null

            /**
             * "-1" maps to "D+X" and "0" maps to "D-Day". Any other value is prefixed, so "5"
             * gives "D-5".
             */
            val dDay: String
                get() = if (rmnDay == "-1") {
                    "D+X"
                } else if (rmnDay == "0") {
                    "D-Day"
                } else {
                    "D-${rmnDay!!}"
                }

            /**
             * "-1" always means 종료, whatever the dates say. Otherwise the state is 진행 once now
             * reaches prgStrDt, and 대기 when the start is later or missing.
             */
            val state: String get() {
                if (rmnDay == "-1") {
                    return "종료"
                }

                if (prgStrDt != null) {
                    val start = DateUtil.parse(prgStrDt!!, "yyyy-MM-dd")
                    val now = Date()

                    if (now >= start) {
                        return "진행"
                    }
                }

                return "대기"
            }

            /**
             * Because of this default, an item whose response lacks rmnDay shows "D+X" and 종료.
             */
            init {
                // -1 설정.. 미체크용.
                rmnDay = "-1"
            }
        }
    }
}
