/*
 * Fetches the cart contents with a GET that sends an empty RQ. The response nests amounts at three
 * levels. CartListVO holds the overall totals, and each DlvrGrpVO holds its own group amounts and
 * products. Each PrdListVO holds its options. DlvrGrpVO and PrdListVO also carry an isChecked flag
 * that starts true.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class SHPMallBasketListModel : BaseModel<SHPMallBasketListModel.RQ, SHPMallBasketListModel.RS>() {

    init {
        serviceAPI = "/api/mall/prd/cartList"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var cartList: CartListVO? = null

        class CartListVO : Serializable {
            var dlvrGrpList: List<DlvrGrpVO>? = null
            var totAmt: Int = 0
            var totDlvrAmt: Int = 0
            /**
             * The type is inferred as Int from the 0 initializer, matching the other totals.
             */
            var totPrdAmt = 0

            class DlvrGrpVO : Serializable {
                var dlvrCndtnAmt: Int = 0
                var dlvrGrpDlvrAmt: Int = 0
                var dlvrGrpNm: String? = null
                var dlvrGrpOrgDlvrAmt: Int = 0
                var dlvrGrpPrdAmt: Int = 0
                var dlvrGrpSeq: String? = null
                var dlvrGrpTotAmt: Int = 0
                var tempDlvrGrpDlvrAmt: Int = 0
                var prdList: List<DlvrGrpVO.PrdListVO>? = null
                /**
                 * Starts true for every new DlvrGrpVO, so a group counts as checked until code
                 * sets it to false.
                 */
                var isChecked: Boolean = true

                class PrdListVO : Serializable {
                    var cartSeq: String? = null
                    var fileNm: String? = null
                    var filePath: String? = null
                    var prdAmt: Int = 0
                    var prdNm: String? = null
                    var prdSeq: String? = null
                    var qnty: Int = 0
                    var saleAmt: Int = 0
                    var ordrPrdOptnList: List<PrdListVO.OrdrPrdOptnListVO>? = null
                    /**
                     * Has the same default as the group flag. The group flag and product flags are
                     * separate fields, and nothing here keeps a group's flag in step with its
                     * products.
                     */
                    var isChecked: Boolean = true

                    class OrdrPrdOptnListVO : Serializable {
                        var optnNm: String? = null
                        var optnGrpSeq: String? = null
                        var optnSeq: String? = null
                        var qnty: Int = 0
                        var saleAmt: Int = 0
                    }
                }
            }
        }
    }
}
