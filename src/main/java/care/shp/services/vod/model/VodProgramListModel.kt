/*
 * Builds a paged GET request for a list of recommended exercise programs, with the endpoint and
 * filter chosen by type. The response returns one page of programs and nextPageYn, which tells a
 * caller whether another page exists. It also carries week values and goal category codes.
 */
package care.shp.services.vod.model

import care.shp.library.network.BaseModel
import care.shp.services.vod.model.data.VodProgramInfo

class VodProgramListModel(type: Int, pageNum: Int, weekBelongTo: Int, exrcsGoal: String) :
    BaseModel<VodProgramListModel.RQ, VodProgramListModel.RS>() {

    class RQ : REQUEST() {
    }

    class RS : RESPONSE() {
        var afNm: String? = null
            private set

        var afWeekCnt: Int = 0
            private set

        var exrcsRcmndList: ArrayList<VodProgramInfo>? = null
            private set

        var nextPageYn: Boolean = false
            private set

        var currWeek: Int = 0
            private set

        var exrcsGoal: ArrayList<GoalCategoryInfo>? = null
            private set

    }

    data class GoalCategoryInfo(
        val cdGrpId: String?,
        val codeId: String?,
        val codeValue: String?,
        val paramNm: String?
    )

    init {
        /**
         * Type 0 filters by weekBelongTo and ignores exrcsGoal; other types filter by exrcsGoal
         * and ignore weekBelongTo. For example, type 1, page 2 and goal "A" give
         * /api/class/workout/list?page=2&exrcsGoal=A.
         */
        var api = when (type) {
            0 -> "/api/class/premium/list?page=$pageNum&weekBelongTo=$weekBelongTo"
            1 -> "/api/class/workout/list?page=$pageNum&exrcsGoal=$exrcsGoal"
            else -> "/api/class/routine/list?page=$pageNum&exrcsGoal=$exrcsGoal"
        }
        serviceAPI = api
        httpMethod = "GET"
    }
}
