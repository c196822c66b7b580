/*
 * Saves quick-menu settings with a POST. The caller's map is copied key by key into RQ's fields,
 * and RS carries back a list of QuickMenuList entries.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.QuickMenuList

class RegisterHotKeyModel(postMap: Map<String, String?>) : BaseModel<RegisterHotKeyModel.RQ, RegisterHotKeyModel.RS>() {
    /**
     * Each field reads the map key of the same name. A missing key and a key mapped to null both
     * leave the field null.
     */
    class RQ(map: Map<String, String?>) : REQUEST() {
        var exrcsId: String? = map["exrcsId"]
        var ftnsYn: String? = map["ftnsYn"]
        var rnnShoesYn: String? = map["rnnShoesYn"]
        var mealInptTyp: String? = map["mealInptTyp"]
        var mealTmerYn: String? = map["mealTmerYn"]
        var hrSleepYn: String? = map["hrSleepYn"]
        var acsryYn: String? = map["acsryYn"]
        var reportYn: String? = map["reportYn"]
        var healthYn: String? = map["healthYn"]
        var diaryYn: String? = map["diaryYn"]
        var waterIntkYn: String? = map["waterIntkYn"]
        var mallYn: String? = map["mallYn"]
    }

    class RS() : RESPONSE() {
        var quickMenuList: List<QuickMenuList>? = null
    }

    init {
        serviceAPI = "/api/setting/quick-menu"
        httpMethod = "POST"
        rq = RQ(postMap)
    }
}
