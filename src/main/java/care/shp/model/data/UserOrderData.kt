/*
 * Holds one order as a three-level tree: the order with its recipient, delivery address, payment
 * and totals, then delivery groups with their own amounts, then each group's products with
 * shipping and status fields. Each nested class is Serializable as well, because Java
 * serialization must be able to serialize every object reached from the root.
 */
package care.shp.model.data

import java.io.Serializable

/**
 * Plain holder with no logic; every field is set from outside, and strings default to null.
 */
class UserOrderData : Serializable {
    var ordrSeq: String? = null    /*주문번호*/
    var rcvrNm: String? = null    /*수령인명*/
    var rcvrPhoneNo: String? = null    /*수령인전화번호*/
    var dlvrZipcode: String? = null    /*배송주소우편번호*/
    var dlvrAddr1: String? = null    /*배송주소1*/
    var dlvrAddr2: String? = null    /*배송주소2*/
    var ordrDlvrInputYn: String? = null    /*주문시 배송지등록유무*/
    var pymntTyp: String? = null    /*결제유형*/
    var pymntTypCd: String? = null    /*결제유형코드*/
    var ordrDtm: String? = null        /*주문일시*/
    var pymntDtm: String? = null
    /**
     * Amounts are Int values defaulting to 0, so a missing amount reads as zero rather than null.
     */
    var totPrdAmt: Int = 0       /*총상품금액*/
    var totDlvrAmt: Int = 0       /*총배송금액*/
    var totAmt: Int = 0       /*총결제금액*/
    /**
     * Null means no group list was set, which callers must treat apart from an empty list.
     */
    var dlvrGrpList: List<ShippingListItem>? = null  /*그룹*/

    /**
     * One delivery group within the order, with its own subtotal fields and product list.
     */
    class ShippingListItem : Serializable {
        var dlvrGrp: String? = null         /*그룹번호*/
        var dlvrGrpNm: String? = null    /*판매사명*/
        var dlvrGrpSeq: String? = null
        var dlvrGrpPrdAmt: Int = 0    /*그룹상품금액*/
        var dlvrGrpDlvrAmt: Int = 0    /*그룹배송금액*/
        var dlvrGrpTotAmt: Int = 0    /*그룹총금액*/
        var prdList: List<ProductInfo>? = null           /*상품리스트*/

        /**
         * One ordered product line, carrying its price and quantity along with courier, invoice,
         * tracking and status fields.
         */
        class ProductInfo : Serializable {
            var prdNm: String? = null
            var prdNmAdd: String? = null
            var optnNm: String? = null
            var filePath: String? = null
            var fileNm: String? = null
            var prdSeq: String? = null
            var prdAmt: Int = 0          /*상품금액*/
            var qnty: Int = 0            /*수량*/
            var saleAmt: Int = 0        /*합계*/
            var ordrPrdSeq: String? = null    /*GDUC_ORDR_PRD_INFO_SEQ	*/
            var optnSeq: String? = null
            var dlvrCompCd: String? = null    /*택배사코드*/
            var dlvrCompNm: String? = null    /*택배사명*/
            var invcNo: String? = null        /*송장번호*/
            var trackingUrl: String? = null    /*트랙킹 URL*/
            var statusCd: String? = null
            var statusNm: String? = null
            var delYn: String? = null
            var useYn: String? = null
            var prdQntyMod: String? = null


            /*주문 요청시 사용되는 모델*/
            var ordrPrdOptnList: List<OrderInfo>? = null

            /**
             * Option-level entry with its own name, price, quantity and sale amount.
             */
            class OrderInfo : Serializable {
                var optnGrpSeq: String? = null
                var optnSeq: String? = null
                var prdNm: String? = null
                var optnNm: String? = null
                var filePath: String? = null
                var prdAmt: Int = 0
                var qnty: Int = 0
                var saleAmt: Int = 0
            }
        }
    }
}
