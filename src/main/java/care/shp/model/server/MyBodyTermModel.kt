/*
 * Defines a GET for one body item's readings over a term, with itmCd in the query string and an
 * empty RQ. RS.Data carries min and max plus dated readings.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class MyBodyTermModel(itmCd: String?) : BaseModel<MyBodyTermModel.RQ, MyBodyTermModel.RS>() {

    init {
        // A null itmCd is sent as the text null.
        serviceAPI = "/api/healthcare/mybody/term?itmCd=$itmCd"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var data: Data? = null

        inner class Data {
            var itmCd: String? = null

            var minValue = 0.0

            var maxValue = 0.0

            var dataList: List<DataList>? = null
        }

        /**
         * DataList is declared alongside Data in RS, not nested inside it.
         */
        inner class DataList {
            var ctgryCd: String? = null

            var itmCd: String? = null

            var chckVlNmbr = 0.0

            var inputType: String? = null

            var date: String? = null
        }
    }
}
