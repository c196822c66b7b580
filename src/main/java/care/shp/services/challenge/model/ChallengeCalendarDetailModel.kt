/*
 * Describes a GET request for one certification date's challenge calendar details. The date goes
 * into the query string, and the request type carries no fields. The response holds reward counts
 * and totals plus a list of per-entry detail records.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

class ChallengeCalendarDetailModel(certDt: String) : BaseModel<ChallengeCalendarDetailModel.RQ, ChallengeCalendarDetailModel.RS>() {

	init {
		// certDt is inserted into the path exactly as passed, with no encoding, so the caller must
		// supply it already in the form the server expects.
		serviceAPI = "/api/chlg/cert/calendar/detail?certDt=${certDt}"
		httpMethod = "GET"
	}

	class RQ : REQUEST()

	class RS: RESPONSE() {
		val rwrdPrvdCnt = 0
		val totRwrdVl = 0
		var certClndrDetail: ArrayList<CalendarDetailInfo> = arrayListOf()

		data class CalendarDetailInfo(
			var prgSeq: String? = null,
			var certDt: String? = null,
			var certTm: String? = null,
			var rwrdTyp: String? = null,
			var rwrdTypNm: String? = null,
			var rwrdVl: Int = 0,
			var stepCmpltYn: String? = null,
			var stepCnt: Int = 0,
			var attachSeq: Int = 0,
			var rwrdImgPath: String? = null,
			var exrcsNm: String? = null,
			var exerciseId: String? = null,
			var startDateTime: String? = null,
			var exerciseType: String? = null,
			var exrcsingMm: Int = 0,
			var classYn: String? = null
		)
	}
}
