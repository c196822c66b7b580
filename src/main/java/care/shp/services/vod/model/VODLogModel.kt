/*
 * Builds a POST request to the log endpoint whose body carries the given sequence as cntntSeq; its
 * response type declares no fields.
 */
package care.shp.services.vod.model

import care.shp.library.network.BaseModel

class VODLogModel(recExrSeq: String): BaseModel<VODLogModel.RQ, VODLogModel.RS>() {
    class RQ(seq: String?): REQUEST() {
        val cntntSeq: String? = seq
    }

    class RS: RESPONSE() {

    }

    init {
        this.serviceAPI = "/api/ntc/log"
        this.httpMethod = "POST"
        this.rq = RQ(recExrSeq)
    }

}
