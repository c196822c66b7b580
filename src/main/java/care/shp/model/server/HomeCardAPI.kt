/*
 * Sends a GET to whatever path the caller passes. The reply is read into a FitnessStatus of a
 * signal-light value and counts, all kept as strings.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.io.Serializable

class HomeCardAPI(api:String) : BaseModel<HomeCardAPI.RQ, HomeCardAPI.RS>() {

    /**
     * Being inner, RQ and RS can only be created through a HomeCardAPI instance.
     */
    inner class RQ : REQUEST()
    inner class RS : RESPONSE(), Serializable {
        var result : FitnessStatus? = null
            /**
             * Callers can read result but cannot assign it.
             */
            private set
    }

    var result: Any? = null

    init {
        serviceAPI = api
        httpMethod = "GET"
        rq = RQ()
    }

    data class FitnessStatus(
        val signalLight: String,
        val maleCnt: String,
        val femaleCnt: String,
        val freeCnt: String,
        val waitCnt: String,
    ):Serializable
}
