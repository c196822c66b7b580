/*
 * Fetches by GET the meal album for one month, given in the query string, as a map from String
 * keys to lists of MealAlbumItem. Each item carries its time fields, image links and nutrient
 * values, and derives a Date from its time fields.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil

import java.io.Serializable
import java.util.Date
import java.util.HashMap

/**
 * 식단 앨범정보
 */
class MealAlbumModel(month: String) : BaseModel<MealAlbumModel.RQ, MealAlbumModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/record/album?month=$month"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST() {
    }

    class RS : RESPONSE() {
        /**
         * The map is null when the response omits it.
         */
        var mealAlbumInfo: HashMap<String, List<MealAlbumItem>>? = null

        class MealAlbumItem : Serializable {
            var mlIntkDtm: String? = null
            var hhmm: String? = null
            var imageUrl: String? = null
            var thmlImageUrl: String? = null
            var intkDvsnCd: String? = null
            var intkDvsnNm: String? = null
            var prtnVl: Double = 0.0
            var prtnRat: Double = 0.0
            var fatVl: Double = 0.0
            var fatRat: Double = 0.0
            var crbhydrtVl: Double = 0.0
            var crbhydrtRat: Double = 0.0
            var intkCntrlVl: Double = 0.0

            /**
             * date joins mlIntkDtm and hhmm and parses the result with the pattern yyyyMMddHHmm on
             * every read, e.g. a yyyyMMdd day plus "0830" gives 08:30 that day; a null part
             * becomes the text "null" in the joined string.
             */
            val date: Date
                get() = DateUtil.parse(mlIntkDtm + hhmm, "yyyyMMddHHmm")
        }
    }
}
