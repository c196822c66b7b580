/*
 * Describes a GET call to /api/healthcare/mybody, optionally filtered by category. The response
 * holds a nullable list of records that adds level and index to the usual fields.
 */
package care.shp.services.my_body.model

import care.shp.library.network.BaseModel

import java.util.ArrayList

class MyBodyRecentInfoModel(ctgryCd: String? = null) : BaseModel<MyBodyRecentInfoModel.RQ, MyBodyRecentInfoModel.RS>() {
    init {
        // With null the path has no query; with "X" it becomes /api/healthcare/mybody?ctgryCd=X.
        serviceAPI = "/api/healthcare/mybody${if (ctgryCd != null) "?ctgryCd=$ctgryCd" else ""}"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()

    class RS : BaseModel.RESPONSE() {
        /**
         * Read through getData(), not getMybodyInfo() as in the other models.
         */
        private var data : ArrayList<MyBodyInfo>? = null

        fun getData() : ArrayList<MyBodyInfo>? {
            return data
        }

        class MyBodyInfo {
            var ctgryCd : String? = null
            var itmCd : String? = null
            var chckVlNmbr : String? = null
            var level : String? = null
            /**
             * Defaults to 0 when the response leaves it out.
             */
            var index : Int = 0
            var inputType : String? = null
        }
    }
}
