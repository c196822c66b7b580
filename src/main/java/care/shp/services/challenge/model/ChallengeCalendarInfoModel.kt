/*
 * Describes a GET request for the challenge calendar that takes no parameters. The response
 * carries the program's start and end dates, an activity limit with its flag, and one CalendarInfo
 * entry per certification date.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

class ChallengeCalendarInfoModel : BaseModel<ChallengeCalendarInfoModel.RQ, ChallengeCalendarInfoModel.RS>() {
	init {
		serviceAPI = "/api/chlg/cert/calendar"
		httpMethod = "GET"
	}
	class RQ : REQUEST()

	class RS: RESPONSE() {
		var actvMntLmt: Int = 0
		var actvMntLmtYn: String? = null
		var prgEndDt: String? = null
		var prgStrDt: String? = null
		var certClndrList: ArrayList<CalendarInfo> = arrayListOf()
		data class CalendarInfo(
			var prgSeq: Int = 0,
			var certDt: String? = null,
			var stepYn: String? = null,
			var excsYn: String? = null,
			var mealYn: String? = null
		)
	}
}
