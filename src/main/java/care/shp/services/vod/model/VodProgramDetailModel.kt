/*
 * Builds a GET request for the video clip list of one recommended exercise program. The endpoint
 * is picked by program type, and the sequence is passed as a query parameter. The empty RQ adds no
 * body fields. The response carries program info, a clip list, an afEndDtm string and a list of
 * strings.
 */
package care.shp.services.vod.model

import care.shp.library.network.BaseModel
import care.shp.services.vod.model.data.VodInfo
import care.shp.services.vod.model.data.VodProgramInfo

class VodProgramDetailModel(type: Int, seq: String) :
    BaseModel<VodProgramDetailModel.RQ, VodProgramDetailModel.RS>() {

    class RQ : REQUEST() {

    }

    class RS : RESPONSE() {
        var exrcsRcmndInfo: VodProgramInfo? = null
            private set

        var exrcsVdClpList: ArrayList<VodInfo>? = null
            private set

        var afEndDtm: String? = null
            private set

        var exrcsPrtsList: ArrayList<String>? = null
            private set

    }

    init {
        // Types 0 and 1 pick the premium and workout paths, and any other value falls back to
        // routine. For example, type 2 with seq "7" gives
        // /api/class/routine/vdclp/list?exrcsRcmndSeq=7.
        val api = when (type) {
            0 -> "/api/class/premium/vdclp/list"
            1 -> "/api/class/workout/vdclp/list"
            else -> {
                "/api/class/routine/vdclp/list"
            }
        }
        serviceAPI = "$api?exrcsRcmndSeq=$seq"
        httpMethod = "GET"
    }
}
