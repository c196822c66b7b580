/*
 * Describes a GET call to the challenge notice endpoint with an empty request. The init block sets
 * the path and method on the BaseModel, and the reply carries at most one notice record.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel
import care.shp.model.server.CertificationFitnessModel

class ChallengeInfoModel : BaseModel<ChallengeInfoModel.RQ, ChallengeInfoModel.RS>() {

	class RQ : REQUEST() {
		// none
	}

	class RS : RESPONSE() {
		/**
		 * Null until a reply fills it.
		 */
		var chlgNoticeInfo: ChallengeInfo? = null

		data class ChallengeInfo(
			var prgSeq: Int = 0,
			var clgTyp: String? = null,
			var clgIntroTyp: String? = null,
			var clgIntro: String? = null,
			var clgIntroFilePath: String? = null,
			var rwrdPrvdYn: String? = null,
			var clgRwrdFilePath: String? = null,
			var rwrdInf: String? = null,
			var rwrdInfYn: String? = null,
			var clgRmd: String? = null
		)
	}

	init {
		serviceAPI = "/api/chlg/notice"
		httpMethod = "GET"
	}
}
