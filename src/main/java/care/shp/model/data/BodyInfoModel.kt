/*
 * Stores one body check-up value; a null checkUpDate becomes the current time formatted as
 * yyyyMMddHHmmss at construction, and chckVlNmbr accepts any type unchecked.
 */
package care.shp.model.data

import care.shp.library.util.DateUtil
import java.util.Date

class BodyInfoModel(checkUpDate: String?, ctgryCd: String, itmCd: String, inputType: String, chckVlNmbr: Any) {
    var checkUpDate = checkUpDate ?: DateUtil.format(Date(), "yyyyMMddHHmmss")
    var ctgryCd: String
    var itmCd: String
    var inputType: String
    var chckVlNmbr: Any

    init {
        this.ctgryCd = ctgryCd
        this.itmCd = itmCd
        this.inputType = inputType
        this.chckVlNmbr = chckVlNmbr
    }
}
