/*
 * Builds a POST to /api/healthcare/save whose RQ body carries a list of InbodyDetailModel entries,
 * an inputType and a checkUpDate; the response has no fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.model.data.InbodyDetailModel

import java.util.ArrayList

/**
 * inbody 등록
 */
class InbodyModel(mybodyList: ArrayList<InbodyDetailModel>,
                  inputType: String,
                  checkUpDate: String = DateUtil.getTodayDate()) : BaseModel<InbodyModel.RQ, InbodyModel.RS>() {
    /**
     * checkUpDate defaults to DateUtil.getTodayDate(), which is evaluated each time a model is
     * built without one.
     */
    init {
        serviceAPI = "/api/healthcare/save"
        httpMethod = "POST"

        rq = RQ(mybodyList, inputType, checkUpDate)
    }

    class RQ(mybodyList: ArrayList<InbodyDetailModel>,
             inputType: String,
             checkUpDate: String) : REQUEST() {
        var inputType: String = ""
        var checkUpDate: String = ""
        var mybodyList: ArrayList<InbodyDetailModel>

        /**
         * The fields take the constructor values; mybodyList keeps the caller's list reference, so
         * later changes to that list show in the request.
         */
        init {
            this.inputType = inputType
            this.checkUpDate = checkUpDate
            this.mybodyList = mybodyList
        }
    }

    class RS : RESPONSE() {
    }
}
