/*
 * Builds a GET search request whose endpoint depends on a flag. The search word travels in the
 * query string, so the RQ body stays empty. The reply holds a nullable list of entries with ftnsId
 * and ftnsNm.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable
import java.net.URLEncoder
import java.util.ArrayList

class SearchFitnessModel : BaseModel<SearchFitnessModel.RQ, SearchFitnessModel.RS> {

    /**
     * Same as the two-argument form with isTeamSHP set to false.
     */
    constructor(searchWord: String) {
        init(searchWord, false)
    }

    constructor(searchWord: String, isTeamSHP: Boolean) {
        init(searchWord, isTeamSHP)
    }

    private fun init(searchWord: String, isTeamSHP: Boolean) {
        // URLEncoder form-encodes the word, so "a b&c" becomes "a+b%26c" and cannot break the
        // query string.
        setServiceAPI((if (isTeamSHP) "/api/gx/getAbleRstrtInfo" else "/api/fitness/workplace/list") + "?searchWord=${URLEncoder.encode(searchWord, "UTF-8")}")
        setHttpMethod("GET")
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
        var fitnessList: ArrayList<FitnessList>? = null

        class FitnessList : Serializable {
            var ftnsId: String? = null
            var ftnsNm: String? = null
        }
    }

    class RQ : BaseModel.REQUEST() {}
}
