/*
 * Builds the POST request that registers a mall order. The constructor takes buyer, delivery and
 * amount details plus nested delivery groups, sets the endpoint and method, and wraps every
 * argument into RQ. RQ keeps those values in mutable fields: delivery groups nest products, and
 * products nest their chosen options. RS carries the order details the server returns. ViewData is
 * a separate serializable holder for one display line of name, quantity, amount and image path.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.server.SHPMallOrderRegisterModel.RQ
import java.io.Serializable

class SHPMallOrderRegisterModel(ordrDlvrInputYn: String, ordrUsrNm: String, ordrPhoneNo: String, divlZipcode: String, dlvrAddr1: String, dlvrAddr2: String, totAmt: Int, ordrPrdNm: String, dlvrGrpList: List<RQ.DlvrGrpListVO>, addInf: String): BaseModel<SHPMallOrderRegisterModel.RQ, SHPMallOrderRegisterModel.RS>(){

    init {
        serviceAPI = "/api/mall/ordr/register"
        httpMethod = "POST"
        // Arguments go to RQ by position, so the outer divlZipcode lands in RQ.dlvrZipcode; the
        // order of this list must match RQ's constructor.
        rq = RQ(ordrDlvrInputYn, ordrUsrNm, ordrPhoneNo, divlZipcode, dlvrAddr1, dlvrAddr2, totAmt, ordrPrdNm, dlvrGrpList, addInf)
    }

    class RQ(ordrDlvrInputYn: String, ordrUsrNm: String, ordrPhoneNo: String, dlvrZipcode: String, dlvrAddr1: String, dlvrAddr2: String, totAmt: Int, ordrPrdNm: String, dlvrGrpList: List<DlvrGrpListVO>, addInf: String) : REQUEST() {

        var ordrDlvrInputYn: String = ordrDlvrInputYn
        var ordrUsrNm: String = ordrUsrNm
        var ordrPhoneNo: String = ordrPhoneNo
        var dlvrZipcode: String = dlvrZipcode
        var dlvrAddr1: String = dlvrAddr1
        var dlvrAddr2: String = dlvrAddr2
        var totAmt: Int = totAmt
        var ordrPrdNm: String = ordrPrdNm
        var dlvrGrpList: List<DlvrGrpListVO> = dlvrGrpList
        var addInf: String = addInf


        /**
         * One delivery group holds its shipping fee and the products shipped under it; prdList
         * stays null until set.
         */
        class DlvrGrpListVO : Serializable {
            var dlvrGrpSeq: String? = null
            var dlvrGrpDlvrAmt: Int = 0
            var prdList: List<PrdListVO>? = null
            class PrdListVO : Serializable {
                var prdSeq: String? = null
                var qnty: Int = 0
                var saleAmt: Int = 0
                var ordrPrdOptnList: List<OrdrPrdOptnListVO>? = null
                class OrdrPrdOptnListVO : Serializable {
                    var optnGrpSeq: String? = null
                    var optnSeq: String? = null
                    var qnty: Int = 0
                    var saleAmt: Int = 0
                }
            }
        }
    }


    class ViewData : Serializable {
        var optnNm: String? = null
        var prdNm: String? = null
        var viewQnty: Int = 0
        var viewAmt: Int = 0
        var filePath: String? = null
    }

    class RS: RESPONSE() {
        var adrs: String? = null
        var hpNo: String? = null
        var mbrNm: String? = null
        var ordrNm: String? = null
        var ordrNo: String? = null
        var payAmt: Int = 0
        var shpShopOrderUrl: String? = null
    }
}
