/*
 * Describes a POST that saves one manually entered sleep record. The outer constructor passes its
 * seven arguments unchanged and in the same order into RQ, whose fields form the request body.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class SleepManualSaveModel : BaseModel<SleepManualSaveModel.RQ, SleepManualSaveModel.RS> {
    constructor(bdchkupdt: String, bdsleepstrtdtm: String, bdsleependdtm: String, deeptm: Int, lighttm: Int, inputType: String, ovrYn: String) {
        setServiceAPI("/api/sleep/save/hand")
        setHttpMethod("POST")
        setRq(RQ(bdchkupdt, bdsleepstrtdtm, bdsleependdtm, deeptm, lighttm, inputType, ovrYn))
    }

    class RQ : BaseModel.REQUEST {
        /**
         * lateinit holds here because the only constructor assigns every one of these fields
         * before any read. deeptm and lighttm are Int, so they start at 0 instead.
         */
        lateinit var bdchkupdt: String
        lateinit var bdsleepstrtdtm: String
        lateinit var bdsleependdtm: String
        var deeptm: Int = 0
        var lighttm: Int = 0
        lateinit var inputType: String
        lateinit var ovrYn: String

        constructor(bdchkupdt: String, bdsleepstrtdtm: String, bdsleependdtm: String, deeptm: Int, lighttm: Int, inputType: String, ovrYn: String) {
            this.bdchkupdt = bdchkupdt
            this.bdsleepstrtdtm = bdsleepstrtdtm
            this.bdsleependdtm = bdsleependdtm
            this.deeptm = deeptm
            this.lighttm = lighttm
            this.inputType = inputType
            this.ovrYn = ovrYn
        }
    }

    class RS : BaseModel.RESPONSE() {
    }
}
