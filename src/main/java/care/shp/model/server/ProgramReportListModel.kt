/*
 * Builds a GET for the program report list with an empty RQ. RS.reportList starts as an empty
 * list, and each ProgramReport defaults to zeros and empty strings.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ProgramReportListModel : BaseModel<ProgramReportListModel.RQ, ProgramReportListModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var reportList: List<ProgramReport> = emptyList()

        inner class ProgramReport {
            var prgSeq: Int = 0
            var rptSeq: Int = 0
            var rptNm: String = ""
            var rptDpDt: String = ""
        }
    }

    init {
        setServiceAPI("/api/prpt/list")
        setHttpMethod("GET")
        rq = RQ()
    }
}
