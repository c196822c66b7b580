/*
 * Network response carrying a diary start date and an optional end date.
 */
package care.shp.model.data

import care.shp.library.network.BaseModel

open class DiaryResponseData : BaseModel.RESPONSE() {
    var startDate: String = ""
    var endDate: String? = null
}
