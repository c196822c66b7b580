/*
 * Requests one usage-guide post by bbsSeq via GET. The response holds it in guideInfo with its
 * type and attachment fields, and its state text is the guide type name.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class UseGuideDetailModel(bbsSeq: Int) : BaseModel<UseGuideDetailModel.RQ, UseGuideDetailModel.RS>() {
    init {
        serviceAPI =  "/api/support/guide/view?bbsSeq=$bbsSeq"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var guideInfo: GuideDetail? = null
        class GuideDetail: UseDefaultDetailModel() {
            var guideTypNm: String = ""
            var gdAttchTypCd: String? = null
            var gdAttchTypNm: String? = null
            var gdVideoUrl: String? = null

            override fun getStateText(): String = guideTypNm

        }
    }
}
