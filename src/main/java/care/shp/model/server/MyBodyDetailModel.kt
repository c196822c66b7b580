/*
 * Defines a GET for daily body measurements in which every parameter goes in the query string, so
 * RQ stays empty. The two-argument constructor fixes range at 10 and omits itmCd. RS lists one
 * MyBodyData per item, each with its own min, max and data points.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable
import java.util.ArrayList

class MyBodyDetailModel : BaseModel<MyBodyDetailModel.RQ, MyBodyDetailModel.RS> {

    constructor(date: String?, categoryCd: String?) : super() {
        // A null argument is written as the text null, so a null date gives date=null in the URL.
        serviceAPI = "/api/healthcare/mybody/daily?date=$date&ctgryCd=$categoryCd&range=10"
        httpMethod = "GET"
        rq = RQ()
    }

    constructor(date: String?, categoryCd: String?, itmCd: String?, range: String?) : super() {
        serviceAPI = "/api/healthcare/mybody/daily?date=$date&ctgryCd=$categoryCd&itmCd=$itmCd&range=$range"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var data: List<MyBodyData>? = null

        /**
         * These are inner classes, so each instance holds a reference to its enclosing object and
         * must be created through one.
         */
        inner class MyBodyData : Serializable {
            var itmCd: String? = null // 항목코드

            var minValue: Double = 0.0

            var maxValue: Double = 0.0

            var dataList: ArrayList<MyBodyDataList>? = null

            inner class MyBodyDataList : Serializable {
                var chckVlNmbr: Double = 0.0

                var date: String? = null

                var index = 0.0

                var inputType: String? = null // 입력유형
                var isDeleted = false

                var level = ""

                var unencdCheckVl = 0f

                /**
                 * Only date is compared, so two points on the same day are equal even when their
                 * values differ, and a HashSet keeps only the first of them.
                 */
                override fun equals(obj: Any?): Boolean {
                    return if (obj is MyBodyDataList) {
                        obj.date == date
                    } else super.equals(obj)
                }

                override fun hashCode(): Int {
                    // A null date hashes to 0.
                    return date.hashCode()
                }
            }
        }
    }
}
