/*
 * Describes a GET request for one mall product's detail and the nested shape its reply is read
 * into. The constructor puts prdSeq into the URL query, sets the method and attaches an empty RQ,
 * so no request body fields are defined. RS holds one PrdDetailVO, which pairs shipping-fee group
 * data with a single PrdVO; that product in turn nests option groups, options and two image lists.
 * Only the option and image classes are Serializable, not PrdDetailVO or PrdVO.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class SHPMallDetailModel(prdSeq: String?) :
    BaseModel<SHPMallDetailModel.RQ, SHPMallDetailModel.RS>() {

    /**
     * Declares no fields, since the only input travels in the URL query instead.
     */
    class RQ : REQUEST() {}

    //물품상세 응답
    class RS : RESPONSE() {
        /**
         * Stays null until something sets it, so readers must check it before reaching prd or the
         * shipping amounts.
         */
        var prdDetail: PrdDetailVO? = null

        //물품상세
        class PrdDetailVO {
            //배송비그룹일련번호
            var dlvrGrpSeq: String? = null

            //배송비그룹명
            var dlvrGrpNm: String? = null

            //배송조건금액
            var dlvrCndtnAmt: Int = 0

            //배송비그룹배송금액
            var dlvrGrpDlvrAmt: Int = 0

            //물품
            var prd: PrdVO? = null

            /**
             * Int fields start at 0 and lists at null, so an absent value reads as zero or null
             * instead of failing.
             */
            class PrdVO {
                //물품일련번호
                var prdSeq: String? = null

                //물품명
                var prdNm: String? = null

                //물품설명
                var prdDscrpt: String? = null

                //판매금액
                var saleAmt: Int = 0

                //재고수량
                var qnty: Int = 0

                //금액
                var amt: Int = 0

                //물품옵션목록
                var prdOptn: List<PrdOptnVO>? = null

                //본문
                var body: String? = null

                //물품상세이미지목록
                var prdDetailImg: List<PrdImgVO>? = null

                //물품메인이미지목록
                var prdMainImg: List<PrdImgVO>? = null

                /**
                 * Serializable with a Serializable element type, so an option group with its
                 * options can be serialized apart from the product that holds it.
                 */
                class PrdOptnVO : Serializable {
                    //옵션그룹일련번호
                    var optnGrpSeq: String? = null

                    //옵션그룹명
                    var optnGrpNm: String? = null

                    //임시옵션그룹명 #skin
                    var tempOptnGrpNm: String? = null

                    //물품옵션리스트 리스트
                    var prdOptnList: List<PrdOptnList>? = null

                    /**
                     * Each option repeats its group's optnGrpSeq and optnGrpNm, so one option
                     * still carries its group identity when held apart from PrdOptnVO.
                     */
                    class PrdOptnList : Serializable {
                        //옵션일련번호
                        var optnSeq: String? = null

                        //옵션그룹명
                        var optnGrpNm: String? = null

                        //옵션명
                        var optnNm: String? = null

                        //판매금액
                        var saleAmt: Int = 0

                        //수량
                        var qnty: Int = 0

                        //금액
                        var amt: Int = 0

                        //옵션순번
                        var ordrNo: Int = 0
                        //옵션그룹일련번호
                        var optnGrpSeq: String? = null
                    }

                }

                /**
                 * ordrNo is a String here, unlike the Int ordrNo on options, so ordering images by
                 * it as text puts "10" before "2".
                 */
                class PrdImgVO : Serializable {
                    //파일명
                    var fileName: String? = null

                    //파일경로
                    var filePath: String? = null

                    //순번
                    var ordrNo: String? = null
                }

            }

        }
    }

    init {
        // Appends prdSeq as-is with no encoding; a null prdSeq becomes the text "null" in the
        // query.
        serviceAPI = "/api/mall/prd/detail?prdSeq=" + prdSeq
        httpMethod = "GET"
        rq = RQ()
    }
}
