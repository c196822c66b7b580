/*
 * Holds a mall order summary: payment time and type, recipient and shipping address, totals, and a
 * tree of shipping-fee groups, products and product options. Unlike the request models, it extends
 * BaseResponseModel instead of being an RS inside one, and SHPMallOrderPaymentResponseModel
 * carries it as ordrPymntList. Every nested class is Serializable, so the group, product and
 * option tree can be serialized together.
 */
package care.shp.model.server

import care.shp.library.network.BaseResponseModel

import java.io.Serializable

class SHPMallOrderCommonResponseModel : BaseResponseModel() {


    //주문일련번호
    var ordrSeq: String? = null

    //주문일시
    var ordrDtm: String? = null

    //결제일시
    var pymntDtm: String? = null

    //결제유형
    var pymntTyp: String? = null

    //결제유형코드
    var pymntTypCd: String? = null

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

    //총금액
    var totAmt: Int = 0

    //총물품금액
    var totPrdAmt: Int = 0

    //총배송금액
    var totDlvrAmt: Int = 0

    //주문배송입력여부
    var ordrDlvrInputYn: String? = null

    //배송비그룹목록
    var dlvrGrpList: List<DlvrGrpListVO>? = null

    /**
     * One shipping-fee group with its own product, shipping and total amounts, each 0 when absent,
     * plus the products shipped under it.
     */
    class DlvrGrpListVO : Serializable {
        //배송비그룹일련번호
        var dlvrGrpSeq: String? = null

        //배송비그룹명
        var dlvrGrpNm: String? = null

        //배송비그룹물품금액
        var dlvrGrpPrdAmt: Int = 0

        //배송비그룹배송금액
        var dlvrGrpDlvrAmt: Int = 0

        //배송비그룹총금액
        var dlvrGrpTotAmt: Int = 0

        //물품목록
        var prdList: List<PrdListVO>? = null

        /**
         * Names its amount prdAmt, not amt as in the detail model, and carries its own statusCd
         * and statusNm, so products in one order can each show a different state.
         */
        class PrdListVO : Serializable {
            //주문물품일련번호
            var ordrPrdSeq: String? = null

            //물품일련번호
            var prdSeq: String? = null

            //물품명
            var prdNm: String? = null

            //물품명추가
            var prdNmAdd: String? = null

            //판매금액
            var saleAmt: Int = 0

            //수량
            var qnty: Int = 0

            //금액
            var prdAmt: Int = 0

            //상태코드
            var statusCd: String? = null

            //상태명
            var statusNm: String? = null

            //파일명
            var fileNm: String? = null

            //파일경로
            var filePath: String? = null

            //주문물품옵션목록 리스트
            var ordrPrdOptnList: List<OrdrPrdOptnListVO>? = null

            /**
             * Each option carries its own prdNm, amounts and filePath, so it can be shown without
             * looking up its parent product.
             */
            class OrdrPrdOptnListVO : Serializable {
                //옵션그룹일련번호
                var optnGrpSeq: String? = null

                //옵션일련번호
                var optnSeq: String? = null

                //옵션명
                var optnNm: String? = null

                //물품명
                var prdNm: String? = null

                //판매금액
                var saleAmt: Int = 0

                //수량
                var qnty: Int = 0

                //금액
                var prdAmt: Int = 0

                //파일경로
                var filePath: String? = null
            }
        }
    }


}
