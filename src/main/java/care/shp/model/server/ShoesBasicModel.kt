/*
 * Describes a parameterless GET for the shoes basic setting that returns an optional
 * ShoesInfoModel. It calls setAppForeground(false) before setting its empty RQ.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ShoesInfoModel

class ShoesBasicModel : BaseModel<ShoesBasicModel.RQ, ShoesBasicModel.RS>() {

    init {
        setServiceAPI("/api/setting/shoes/basic")
        setHttpMethod("GET")
        setAppForeground(false)
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
        var shoesInfo: ShoesInfoModel? = null
    }

    class RQ : BaseModel.REQUEST() {

    }
}
