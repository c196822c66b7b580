/*
 * Describes a GET request to /api/home/info/v3 that sends no fields, and the response it expects:
 * several Y/N style flags plus lists of notices, events, surveys and holidays. The init block
 * fills the inherited endpoint, method and rq, and the nested item classes are plain mutable
 * holders.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

/**
 * 홈 인포 정보 API
 */
class HomeInfoModel : BaseModel<HomeInfoModel.RQ, HomeInfoModel.RS>() {

    /**
     * Runs on construction, so each new instance is ready to send without further setup; rq is set
     * even though RQ carries no fields.
     */
    init {
        serviceAPI = "/api/home/info/v3"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        // goalPopupYn: Y : 팝업 필요
        // goalPopupYn: N : 팝업 필요하지 않음
        var goalPopupYn: String? = null
        /**
         * Like goalPopupYn, these flags are nullable Strings, so a field missing from the response
         * stays null and has to be handled apart from any Y or N value.
         */
        var passwordChangeYn: String? = null
        var reGoalPopupYn: String? = null
        var trmsReAgrmntYn: String? = null
        /**
         * All four lists stay null when the response omits them, so check for null as well as for
         * an empty list.
         */
        var notices: List<Notices>? = null
        var events: List<Events>? = null
        var surveys: List<Surveys>? = null
        var holidayList: List<Holiday>? = null

        class Notices : Serializable {
            var subjct: String = ""
            /**
             * subjct and bbsSeq start as an empty string and -1, so a notice whose fields were not
             * filled still holds non-null values.
             */
            var bbsSeq = -1
            var noticeScrnMv: String? = null
            var filePath: String? = null
            var noticeStartDtm: String? = null
            var noticeEndDtm: String? = null
        }

        class Surveys : Serializable {
            /**
             * seq defaults to -1 here but to 0 in Events, so an unset seq is a different number in
             * each class.
             */
            var seq: Int = -1
            var imageList: List<String>? = null
            var content: String? = null
            var url: String? = null
            var wrkplcNm: String? = null
            var surveyId: Int? = null
            var title: String? = null
            var beginDate: String? = null
            var endDate: String? = null
        }

        class Events : Serializable {
            var seq: Int = 0
            var imgUrlList: List<String>? = null
            var point: Int? = null
            var type: String? = null
            /** 텍스트를 저장한다 */
            var dscrptn: String? = null
            var title: String? = null
            var url: String? = null
            var startDate: String? = null
            var endDate: String? = null
            var crtDtm: String? = null
        }

        class Holiday : Serializable {
            var date: String? = null
            var description: String? = null
        }
    }
}
