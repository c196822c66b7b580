/*
 * Fetches one page of mall products by GET, with product type, page and search word placed
 * straight into the query string, so RQ carries no fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class SHPMallPrdListModel(prdType: String, page: Int, searchWord: String): BaseModel<SHPMallPrdListModel.RQ, SHPMallPrdListModel.RS>(){

    init {
        this.serviceAPI = "/api/mall/prd/list?prdType=$prdType&page=$page&searchWord=$searchWord"
        this.httpMethod = "GET"
        rq = RQ()
    }

    class RQ: REQUEST()

    class RS: RESPONSE(){
        var prdList: List<SHPMallPrdList>? = null
        var nextPageYn: String = "N"
        
        /**
         * One product entry keeps list price, sale price and discount amount side by side, along
         * with a quantity and image file details.
         */
        class SHPMallPrdList: Serializable {
            var prdSeq: String? = null
            var prdNm: String? = null
            var prdDscrpt: String? = null
            var amt: Int = 0
            var saleAmt: Int = 0
            var dscntAmt: Int = 0
            var qnty: Int = 0
            var fileNm: String? = null
            var filePath: String? = null
        }
    }
}
