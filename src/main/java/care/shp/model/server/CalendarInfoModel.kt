/*
 * Describes a GET request for one month's record dates, answered by nullable lists of exercise
 * dates and intake dates.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class CalendarInfoModel(monthDate:String) : BaseModel<CalendarInfoModel.RQ, CalendarInfoModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var exerciseDate: List<String>? = null
        var intakeDate: List<String>? = null
    }

    init {
        setServiceAPI("/api/home/recordDate?monthDate="+monthDate)
        setHttpMethod("GET")
        setRq(RQ())
    }
}
