/*
 * Describes a parameterless POST with an empty body and an empty response that calls
 * setAppForeground(false). The class also implements Serializable, with serialVersionUID fixed at
 * 1 in the companion object.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class UnBandModel : BaseModel<UnBandModel.RQ, UnBandModel.RS>(), Serializable {

    init {
        setServiceAPI("/api/band/unBands")
        setHttpMethod("POST")
        setAppForeground(false)
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST() {

    }
    companion object{
        private const val serialVersionUID = 1L
    }
}
