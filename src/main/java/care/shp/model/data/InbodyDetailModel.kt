/*
 * Holds one body measurement item; the value string is parsed through BigDecimal, and any parse
 * failure, such as "abc", stores 0.0.
 */
package care.shp.model.data

import java.math.BigDecimal

class InbodyDetailModel {
    var ctgryCd: String = ""
    var itmCd: String = ""
    var chckVlNmbr: Double = 0.0

    constructor(ctgryCd: String, itmCd: String, chckVlNmbr: String) {
        this.ctgryCd = ctgryCd
        this.itmCd = itmCd

        this.chckVlNmbr = try {
            BigDecimal(chckVlNmbr).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }
}
