/*
 * Posts body-info records to the multi-save endpoint. Both constructors funnel into init; the
 * single-record one first wraps its model in a one-element list, so the request always carries a
 * list.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.BodyInfoModel

class SaveBodyInfoModel: BaseModel<SaveBodyInfoModel.RQ, SaveBodyInfoModel.RS> {
    constructor(mybodyList: List<BodyInfoModel>) : super() {
        init(mybodyList)
    }

    constructor(model: BodyInfoModel): super(){
        val mybodyList = ArrayList<BodyInfoModel>()
        mybodyList.add(model)
        init(mybodyList)
    }

    private fun init(mybodyList: List<BodyInfoModel>){
        serviceAPI = "/api/healthcare/multiSave"
        httpMethod = "POST"
        rq = RQ(mybodyList)
    }

    class RQ(mybodyList: List<BodyInfoModel>): REQUEST(){
        var mybodyList: List<BodyInfoModel> = mybodyList
    }

    class RS: RESPONSE()
}
