/*
 * Describes a POST that submits a list of Terms entries as one request body.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

import java.util.ArrayList

class TermsUpdateModel(trms: List<TermsUpdateModel.RQ.Terms>) : BaseModel<TermsUpdateModel.RQ, TermsUpdateModel.RS>() {

    init {
        setServiceAPI("/api/terms/update")
        setHttpMethod("POST")
        setRq(RQ(trms))
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST {

        lateinit var trms: List<RQ.Terms>

        constructor(trms: List<RQ.Terms>) {
            this.trms = ArrayList()
            this.trms = trms
        }


        /**
         * Because Terms is a data class, it gets equals, hashCode and copy from its two
         * properties. Both properties default to null, so Terms() is a valid call.
         */
        data class Terms(var trmsAgrmntYn: String? =null, var trmsNmbr: String? =null)
    }
}
