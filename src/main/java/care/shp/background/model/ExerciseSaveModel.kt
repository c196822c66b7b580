/*
 * Collects one finished exercise session's times, totals, heart-rate statistics and per-reading
 * heart-rate list so they can be serialized for saving.
 */
package care.shp.background.model

import java.io.Serializable
import java.util.ArrayList

class ExerciseSaveModel: Serializable {
    var exrcsRcmndSeq: String? = null
    var startDateTime: String? = null
    var endDateTime: String? = null
    var exerciseId: String? = null
    var exerciseMinute: Int = 0
    var fatBurnMinute: Int = 0
    var muscleStrengthMinute: Int = 0
    var calory: Int = 0
    var moveDistance: Double = 0.toDouble()
    var avgSpeed: Double = 0.toDouble()
    var restingHrtbt: Int = 0
    var heartrateMax: Int = 0
    var heartrateMin: Int = 0
    var heartrateAvg: Int = 0
    var hrmZone1Tm: Int = 0
    var hrmZone2Tm: Int = 0
    var hrmZone3Tm: Int = 0
    var hrmZone4Tm: Int = 0
    var hrmZone5Tm: Int = 0

    /**
     * These two default to empty strings rather than null, unlike the other text fields.
     */
    var bndVrsnCd: String = ""
    var wtchDpNm: String = ""

    /**
     * Null by default; each entry pairs a heart-rate value with its band details.
     */
    var heartrateList: ArrayList<HeartRateList>? = null

    class HeartRateList: Serializable {
        var address: String? = null // bandAdress
        var bndFmVer: String? = null
        var bdExrcsTm: String? = null
        var hrm: Int = 0 // 심박수
    }
}
