/*
 * Posts an empty request to /api/mrpt/rptListType. RS holds a nullable type string and an integer
 * value that defaults to 0.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class ReportMoveInfoModel : BaseModel<ReportMoveInfoModel.RQ, ReportMoveInfoModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var type: String? = null
        var value = 0
    }

    init {
        serviceAPI = "/api/mrpt/rptListType"
        httpMethod = "POST"
        rq = RQ()
    }

}
