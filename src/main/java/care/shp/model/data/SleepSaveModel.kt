/*
 * Sleep record whose check date comes in as epoch millis and is kept as a yyyyMMdd string by the
 * init block.
 */
package care.shp.model.data

import care.shp.library.util.DateUtil

class SleepSaveModel(bdchkupdt: Long, var bdsleepstrtdtm: String, var bdsleependdtm: String, var deeptm: Int, var lighttm: Int) {
    var bdchkupdt: String
    var inputType: String? = null
    var ovrYn: String? = null

    init {
        this.bdchkupdt = DateUtil.format(bdchkupdt, "yyyyMMdd")
    }

}
