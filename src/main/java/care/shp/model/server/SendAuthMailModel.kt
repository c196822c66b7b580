/*
 * Wraps two POST calls that share one request type and one response type. The two-argument
 * constructor targets the send endpoint, and adding mailAuthSeq switches to the check endpoint.
 * The reply's mailAuthSeq has the same name and type as that third argument, and the reply also
 * carries optional OtpData.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class SendAuthMailModel : BaseModel<SendAuthMailModel.RQ, SendAuthMailModel.RS> {
    /**
     * Uses the two-argument RQ constructor, so mailAuthSeq stays null in this request body.
     */
    constructor(usrId: String, authTypCd: String) {
        setServiceAPI("/api/users/sendAuthMail")
        setHttpMethod("POST")
        setRq(RQ(usrId, authTypCd))
    }

    constructor(usrId: String, authTypCd: String, mailAuthSeq: Int) {
        setServiceAPI("/api/users/checkAuthMail")
        setHttpMethod("POST")
        setRq(RQ(usrId, authTypCd, mailAuthSeq))
    }

    class RQ : BaseModel.REQUEST {
        var usrId: String? = null
        var authTypCd: String? = null
        /**
         * Only the three-argument constructor assigns this field; otherwise it is null.
         */
        var mailAuthSeq: Int? = null

        constructor(usrId: String, authTypCd: String) {
            this.usrId = usrId
            this.authTypCd = authTypCd
        }

        constructor(usrId: String, authTypCd: String, mailAuthSeq: Int) {
            this.usrId = usrId
            this.authTypCd = authTypCd
            this.mailAuthSeq = mailAuthSeq
        }
    }

    class RS : BaseModel.RESPONSE() {
        var mailAuthSeq: Int = 0
        var data: OtpData? = null

        class OtpData {
            var otpCreateDate: String? = null
            var username: String? = null
            var compName: String? = null
            var isDrmtUserYn: Int = 0
        }
    }
}
