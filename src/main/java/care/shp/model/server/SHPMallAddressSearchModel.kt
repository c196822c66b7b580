/*
 * Builds GET requests for zipcode search, with every input carried in the query string of
 * serviceAPI while RQ stays empty. The three constructors add parameters in a fixed order:
 * searchType alone, then searchValue, then wideNm, citySectionNm and pageCnt. The reply arrives in
 * RS as a ZipCodeVO holding zipcodeList and nextPageYn.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable
import java.util.ArrayList

class SHPMallAddressSearchModel : BaseModel<SHPMallAddressSearchModel.RQ, SHPMallAddressSearchModel.RS> {

    constructor(searchType: String) {
        serviceAPI = "/api/zipcode/search?searchType=$searchType"
        httpMethod = "GET"
        rq = RQ()
    }

    constructor(searchType: String, searchValue: String) {
        // Arguments are inserted exactly as given; for example, searchType "x" and searchValue "y"
        // yield /api/zipcode/search?searchType=x&searchValue=y.
        serviceAPI = "/api/zipcode/search?searchType=$searchType&searchValue=$searchValue"
        httpMethod = "GET"
        rq = RQ()
    }

    constructor(searchType: String, searchValue: String, wideNm: String, citySectionNm: String, pageCnt: String) {
        serviceAPI = "/api/zipcode/search?searchType=" + searchType + "&searchValue=" + searchValue +
                "&wideNm=" + wideNm + "&citySectionNm=" + citySectionNm + "&pageCnt=" + pageCnt
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var zipcode: ZipCodeVO? = null

        class ZipCodeVO {
            var nextPageYn: String? = null
            /**
             * Starts null, so readers need a null check before iterating.
             */
            var zipcodeList: ArrayList<ZipCodeList>? = null

            class ZipCodeList : Serializable {
                var areaNm: String? = null
                var braket: String? = null
                var buildDetail: String? = null
                var buildNm: String? = null
                var dongRi: String? = null
                var hDongNm: String? = null
                var jiBun: String? = null
                var jusoMasterSlaveGBn: String? = null
                var oldZipcode: String? = null
                var overAddr: String? = null
                var similarBuildnmgBn: String? = null
                var streetBun: String? = null
                var streetNm: String? = null
                var zipcode: String? = null
            }
        }
    }
}
