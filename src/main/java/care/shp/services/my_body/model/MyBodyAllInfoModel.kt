/*
 * Describes a GET call to /api/healthcare/mybody/term with no parameters. The response holds a
 * nullable list of body records, each with a category code, item code, value and input type.
 */
package care.shp.services.my_body.model

import care.shp.library.network.BaseModel

import java.util.ArrayList

class MyBodyAllInfoModel() : BaseModel<MyBodyAllInfoModel.RQ, MyBodyAllInfoModel.RS>() {
    init {
        serviceAPI = "/api/healthcare/mybody/term"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()

    class RS : BaseModel.RESPONSE() {
        /**
         * Null when the response has no list.
         */
        private var mybodyInfo : ArrayList<MyBodyInfo>? = null

        fun getMybodyInfo() : ArrayList<MyBodyInfo>? {
            return mybodyInfo
        }

        class MyBodyInfo {
            var ctgryCd : String? = null
            var itmCd : String? = null
            /**
             * Held as a String, unlike the Double in GoalInfo, so it needs parsing before any
             * arithmetic.
             */
            var chckVlNmbr : String? = null
            var inputType : String? = null
        }
    }
}
