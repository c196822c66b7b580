/*
 * Describes a GET call for the caller's own challenge status, sent with an empty request. The
 * reply holds the current month, the user's challenge record, a list of weekly step checks, and
 * the certification list with a count.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel
import care.shp.model.server.CertificationFitnessModel
import care.shp.services.challenge.model.data.ChallengeInfo

import java.util.ArrayList

class ChallengeMyStatusModel : BaseModel<ChallengeMyStatusModel.RQ, ChallengeMyStatusModel.RS>() {

	class RQ : REQUEST() {
		// none
	}

	class RS : RESPONSE() {
		var currYM: String? = null
		var usrChlgInfo: ChallengeInfo? = null
		var weekStepList: ArrayList<WeekStepInfo>? = null
		/**
		 * Read from the reply on its own rather than taken from the size of certList, and 0 unless
		 * the reply sets it.
		 */
		var certCnt: Int = 0
		var certList: ArrayList<CertInfo>? = null

		data class WeekStepInfo(
			var chkupDt: String? = null,
			var attnYn: Int = 0,
			var todayChk: String? = null
		)

		data class CertInfo(
			var prgSeq: Int = 0,
			var attachSeq: Int = 0,
			var rwrdTypNm: String? = null,
			var filePath: String? = null,
			var certDt: String? = null
		)
	}

	init {
		serviceAPI = "/api/chlg/status/personal"
		httpMethod = "GET"
	}
}
