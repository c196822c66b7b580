/*
 * Sends a POST to /api/home/timer with the two constructor values stored as RQ properties. RS
 * returns a single QuickMenuList object rather than a list.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ExerciseListItemModel

class RegisterMealTimerModel(chkupdt: String, terms: Int): BaseModel<RegisterMealTimerModel.RQ, RegisterMealTimerModel.RS>() {

    class RQ(var chkupdt: String, var terms: Int): REQUEST()

    class RS(): RESPONSE() {
        var quickMenuList: QuickMenuList? = null

        /**
         * This is a nested type, separate from care.shp.model.data.QuickMenuList used by
         * RegisterHotKeyModel. It also carries a full ExerciseListItemModel under exrcs.
         */
        inner class QuickMenuList {
            var usrId: String? = null
            var exrcsId: String? = null
            var exrcs: ExerciseListItemModel? = null
            var ftnsYn: String? = null
            var rnnShoesYn: String? = null
            var mealInptTyp: String? = null
            var mealInptTypNm: String? = null
            var mealTmerYn: String? = null
            var hrSleepYn: String? = null
            var acsryYn: String? = null
            var dirayYn: String? = null
            var reportYn: String? = null
            var healthYn: String? = null
            var waterIntkYn: String? = null
            var mealWeekYn: String? = null
        }
    }

    init {
        serviceAPI = "/api/home/timer"
        httpMethod = "POST"
        rq = RQ(chkupdt, terms)
    }
}
