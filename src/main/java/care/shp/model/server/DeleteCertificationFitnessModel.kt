/*
 * Sends a GET request that asks the server to remove a fitness workplace by the id in the query
 * string; the reply carries removeYn.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class DeleteCertificationFitnessModel(ftnsId: String?) :
    BaseModel<DeleteCertificationFitnessModel.RQ, DeleteCertificationFitnessModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {
        var removeYn : String? = null
    }

    init {
        setServiceAPI("/api/fitness/workplace/remove?ftnsId=$ftnsId")
        setHttpMethod("GET")
    }
}
