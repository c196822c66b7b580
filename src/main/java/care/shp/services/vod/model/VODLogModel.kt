package care.shp.services.vod.model

import care.shp.library.network.BaseModel

class VODLogModel(recExrSeq: String): BaseModel<VODLogModel.RQ, VODLogModel.RS>() {
    class RQ(seq: String?): REQUEST() {
        val cntntSeq: String? = seq
    }

    class RS: RESPONSE() {

    }

    init {
        this.setServiceAPI("/api/ntc/log")
        this.setHttpMethod("POST")
        // The constructor argument is sent as the request field cntntSeq.
        this.setRq(RQ(recExrSeq))
    }

}
