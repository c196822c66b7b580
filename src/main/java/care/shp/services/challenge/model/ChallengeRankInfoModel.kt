/*
 * Describes a paged GET call for challenge rankings, either per user or per team as chosen by
 * isSolo. The reply holds one page of ranks, the caller's own and team rank, the top-rank record
 * and the paging values.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel
import care.shp.services.challenge.model.data.ChallengeRankInfo
import care.shp.services.challenge.model.data.ChallengeTopRankInfo

import java.util.ArrayList

class ChallengeRankInfoModel(isSolo: Boolean, pageNum: Int = 0) : BaseModel<ChallengeRankInfoModel.RQ, ChallengeRankInfoModel.RS>() {

	class RQ : REQUEST() {
		//none
	}

	class RS : RESPONSE() {

		/**
		 * Starts as an empty list, not null.
		 */
		var rankList: ArrayList<ChallengeRankInfo> = ArrayList()

		var myRnkInfo: ChallengeRankInfo? = null
		var myTeamRnkInfo: ChallengeRankInfo? = null
		var rnkDt: String? = null
		var nextPageYn: String? = null
		var rnkYn: String? = null
		var rankTopInfo: ChallengeTopRankInfo? = null
		var totalPageCnt: Int = 0
	}

	init {
		serviceAPI = when(isSolo) {
			true -> "/api/chlg/rank/user"
			else -> "/api/chlg/rank/team"
		}
		// For example, isSolo true with pageNum 2 gives /api/chlg/rank/user?pageNum=2, and the
		// default page is 0.
		serviceAPI = "$serviceAPI?pageNum=$pageNum"
		httpMethod = "GET"
	}
}
