/*
 * Fetches the completion summary of one paid order with a GET that puts orderSeq into the ordrSeq
 * query parameter. RS holds one SHPMallOrderFinishVO with payment time and type, product, shipping
 * and total amounts, and the recipient's address.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class SHPMallOrderFinishModel(orderSeq: String) :
    BaseModel<SHPMallOrderFinishModel.RQ, SHPMallOrderFinishModel.RS>() {
    /**
     * Has no fields; the order key goes in the URL instead.
     */
    class RQ : REQUEST() {}

    /**
     * 결제 완료 리스트
     */
    class RS : RESPONSE() {
        /**
         * Null unless set, so callers check it before showing the summary.
         */
        var ordrFinish: SHPMallOrderFinishVO? = null

        class SHPMallOrderFinishVO : Serializable {
            //결제일시
            var pymntDtm: String? = null

            //결제유형
            var pymntTyp: String? = null

            //물품금액
            var prdAmt: Int = 0

            //배송금액
            var dlvrAmt: Int = 0

            //총금액
            var totAmt: Int = 0

            //수신자명
            var rcvrNm: String? = null

            //수신자전화번호
            var rcvrPhoneNo: String? = null

            //배송우편번호
            var dlvrZipcode: String? = null

            //배송주소1
            var dlvrAddr1: String? = null

            //배송주소2
            var dlvrAddr2: String? = null
        }
    }

    init {
        // orderSeq is non-null here and is inserted as-is, with no encoding.
        serviceAPI = "/api/mall/ordr/finish?ordrSeq=$orderSeq"
        httpMethod = "GET"
        rq = RQ()
    }
}
