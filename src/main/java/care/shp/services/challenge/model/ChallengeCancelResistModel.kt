/*
 * Builds a POST to the program-leave endpoint and places the program sequence passed to the
 * constructor into the request body.
 */
package care.shp.services.challenge.model

import care.shp.library.network.BaseModel

class ChallengeCancelResistModel(prgSeq: Int) : BaseModel<ChallengeCancelResistModel.RQ, ChallengeCancelResistModel.RS>() {
    init {
        serviceAPI = "/api/chlg/join/prg/out"
        httpMethod = "POST"
        // Unlike the calendar models, this one assigns rq, so prgSeq travels in the body rather
        // than the URL.
        rq = RQ(prgSeq)
    }

    class RQ(var prgSeq: Int) : REQUEST()

    class RS : RESPONSE()
}
