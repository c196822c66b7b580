/*
 * Describes a GET call that fetches the first page of a coaching mission ranking for one tab. The
 * request body is empty. The response holds two ranking lists and the caller's own entry. The tab
 * code given to the constructor goes straight into the query string, so each instance is bound to
 * one tab.
 */
package care.shp.services.mission.model

import care.shp.library.network.BaseModel

import java.util.ArrayList

class MissionRankListModel(tabDiv: String) : BaseModel<MissionRankListModel.RQ, MissionRankListModel.RS>() {

    /**
     * Values for the tab code passed to the constructor.
     */
    companion object {
        const val RANK_LIST_TYPE_WEEKLY = "W"
        const val RANK_LIST_TYPE_ALL = "A"
    }

    init {
        // tabDiv is inserted without URL encoding, and the page number is always 1.
        serviceAPI = "/api/mssn/coach/rank/list?pageNum=1&tabDiv=$tabDiv"
        httpMethod = "GET"
        // RQ has no fields of its own, so nothing beyond the query string is sent.
        rq = RQ()
    }


    class RQ : BaseModel.REQUEST()

    class RS : BaseModel.RESPONSE() {
        var mssnRnkList: ArrayList<MissionRankItem>? = null
            private set
        var mssnTopRnkList: ArrayList<MissionRankItem>? = null
            private set
        var myRnkInfo: MyRankInfo? = null
            private set
        var nowDtm: String? = null
            private set

        class MyRankInfo {
            var mssnCmpltCnt: Int = 0
                private set
            var usrId: String? = null
                private set
            var usrPrflImgYn: String? = null
                private set
            var usrNcknm: String? = null
                private set
            /**
             * The rank is held as a string, not a number, here and in MissionRankItem.
             */
            var rnk: String? = null
                private set
            var profileImgUrl: String? = null // 내꺼
                private set
            var myselfChk: String? = null
                private set
        }

        class MissionRankItem {
            var mssnCmpltCnt: Int = 0
                private set
            var usrId: String? = null // 순위별 동기유저
                private set
            var usrNcknm: String? = null
                private set
            var rnk: String? = null
                private set
            var myselfChk: String? = null
                private set
            var profileImgUrl: String? = null
                private set
        }
    }
}
