/*
 * Fetches a member's fitness results with a GET whose member number and measurement date go
 * straight into the query string, while the request object itself is empty. The response holds an
 * evaluation, per-item data rows, a list of measurement dates and a name. getGraphItem turns one
 * item code of the evaluation into a graph entry.
 */
package care.shp.proto.pi.model

import care.shp.library.network.BaseModel
import care.shp.proto.pi.FitnessGraphView
import care.shp.proto.pi.FitnessManager
import java.io.Serializable

class FitnessHomeModel(unMbrNo: String, msmtDt: String?) : BaseModel<FitnessHomeModel.RQ, FitnessHomeModel.RS>(), Serializable {
    
    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var evaluation: PI_FIT_INFO? = null
        var dataList: ArrayList<PI_FIT_DATA>? = null
        var msmtList: ArrayList<PI_FIT_DATE>? = null
        var brchNm: String? = null

        fun getGraphItem(index: Int, code: String): FitnessGraphView.GraphItem {
            val name = FitnessManager.getItemName(code)
            // Each value is looked up by code, turned to a string and parsed as a float, so an Int
            // 72 becomes 72.0f; a missing map or key yields the string "null", and toFloat then
            // throws NumberFormatException.
            val avgValue = evaluation?.ftnsAvgData?.get(code).toString().toFloat()
            val crntValue = evaluation?.crntData?.get(code).toString().toFloat()
            val slctValue = evaluation?.slctData?.get(code).toString().toFloat()
            return FitnessGraphView.GraphItem(index, name, avgValue, crntValue, slctValue)
        }
    }

    data class PI_FIT_INFO(
            val legend: Map<String, String>?,
            val ftnsAvgData: Map<String, Any>?,
            val crntData: Map<String, Any>?,
            val slctData: Map<String, Any>?
    ) : Serializable

    data class PI_FIT_DATE(
            val msmtDt: String? = null,
            val msmtDtDy: String? = null,
            val rnum: Int
    ) : Serializable

    data class PI_FIT_DATA(
            val msmtDt: String? = null,
            val ctznHeltMsmtItemNm: String? = null,
            val ctznHeltMsmtItemCd: String? = null,
            val unMbrNo: String? = null,
            val histSeq: Int = -1,
            val msmtGrade: Int = -1,
            val categoryType: String? = null,
            val age: Int = -1
    ) : Serializable

    init {
        // A null msmtDt is written into the query as the literal text null.
        serviceAPI = "/api/piif/getNps100List?unMbrNo=$unMbrNo&msmtDt=$msmtDt"
        httpMethod = "GET"
        //전문 셋팅
        rq = RQ()
    }

}
