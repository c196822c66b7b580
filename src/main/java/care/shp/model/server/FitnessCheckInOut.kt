/*
 * Builds a GET request to the fitness check-in/out endpoint, with the ftnsId from the stored user
 * profile placed in the query string and an empty request body. The reply is read into RS, which
 * holds a checkInOut string and a Data record of workplace codes, names and in/out times.
 */
package care.shp.model.server

import android.content.Context

import care.shp.common.utils.CommonUtil
import care.shp.library.network.BaseModel

class FitnessCheckInOut(context: Context?, nfcInfo: Array<String>) : BaseModel<FitnessCheckInOut.RQ, FitnessCheckInOut.RS>() {

    class RQ: REQUEST()

    class RS : RESPONSE() {
        var data:Data? = null
        var checkInOut:String?= null
        inner class Data{
            var compcd:String?= null
            var bizgrpcd:String?= null
            var basCd:String?= null
            var wrkPlccd:String?= null
            var wrkPlcNm:String?= null
            var minor:Int = 0
            var inTime:String?= null
            var outTime:String?= null
            var ioDt:String?= null
            var outDt:String?= null
            var basNm:String?= null
        }
    }

    var nfcInfo:Array<String> = nfcInfo

    init {
        val info= CommonUtil.getProfile(context)
        val ftnsId= info?.profile?.ftnsId
        // The id is read once during construction, so a later profile change does not alter this
        // request's path.
        serviceAPI = "/api/fitness/checkInOut?ftnsId=$ftnsId"
        httpMethod = "GET"
        setAppForeground(false)
        rq = RQ()
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
