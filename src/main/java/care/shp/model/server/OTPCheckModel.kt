/*
 * Builds the request models for the OTP and account-restore calls. Each of the four constructors
 * sets a path and POST, then fills an RQ through the matching RQ overload. RS carries the optional
 * OtpData that comes back.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class OTPCheckModel : BaseModel<OTPCheckModel.RQ, OTPCheckModel.RS> {

    /**
     * OTP 요청
     */
    constructor(usrId: String, shpMemberFlag: Boolean) : super() {
        setServiceAPI("/api/users/getOtp")
        setHttpMethod("POST")
        // Only usrId and shpMemberFlag are set here, so otpCrtfdNmbr, usrClsfctnCd and mailAuthSeq
        // stay null in this request.
        rq = RQ(usrId, shpMemberFlag)
    }

    /**
     * OTP 인증
     */
    constructor(usrId: String, otpCrtfdNmbr: String, shpMemberFlag: Boolean) : super() {
        setServiceAPI("/api/users/validUserOtp")
        setHttpMethod("POST")
        rq = RQ(usrId, otpCrtfdNmbr, shpMemberFlag)
    }

    /**
     * OTP 인증번호로 계정 복구 요청
     */
    constructor(usrId: String?, otpCrtfdNmbr: String?, usrClsfctnCd: String?) : super() {
        // Shares the restore path with the mail-sequence constructor below. The two overloads
        // differ only in whether the second argument is a String? or an Int.
        setServiceAPI("/api/users/restore")
        setHttpMethod("POST")
        rq = RQ(usrId, otpCrtfdNmbr, usrClsfctnCd)
    }

    /**
     * 메일 인증 순번으로 계정 복구 요청
     */
    constructor(usrId: String?, mailAuthSeq: Int, usrClsfctnCd: String?) : super() {
        setServiceAPI("/api/users/restore")
        setHttpMethod("POST")
        rq = RQ(usrId, mailAuthSeq, usrClsfctnCd)
    }

    class RQ : REQUEST {
        var usrId: String? = null
        var otpCrtfdNmbr: String? = null
        var usrClsfctnCd: String? = null
        var mailAuthSeq: Int? = null
        var shpMemberFlag: Boolean? = null

        /**
         * mailAuthSeq starts as 0 here and in the OTP-number restore constructor, but it stays
         * null in both shpMemberFlag constructors.
         */
        constructor() {
            mailAuthSeq = 0
        }

        constructor(usrId: String?, otpCrtfdNmbr: String?, usrClsfctnCd: String?) {
            this.usrId = usrId
            this.otpCrtfdNmbr = otpCrtfdNmbr
            this.usrClsfctnCd = usrClsfctnCd
            mailAuthSeq = 0
        }

        constructor(usrId: String?, mailAuthSeq: Int, usrClsfctnCd: String?) {
            this.usrId = usrId
            this.mailAuthSeq = mailAuthSeq
            this.usrClsfctnCd = usrClsfctnCd
        }

        constructor(usrId: String, otpCrtfdNmbr: String, shpMemberFlag: Boolean) : super() {
            this.usrId = usrId
            this.otpCrtfdNmbr = otpCrtfdNmbr
            this.shpMemberFlag = shpMemberFlag
        }

        constructor(usrId: String?, shpMemberFlag: Boolean?) {
            this.usrId = usrId
            this.shpMemberFlag = shpMemberFlag
        }
    }

    class RS : RESPONSE() {
        /**
         * Defaults to null, so readers must check it before reaching the OtpData fields.
         */
        var data: OtpData? = null

        class OtpData {
            var otpCreateDate: String? = null
            var username: String? = null
            var compName: String? = null
            var isDrmtUserYn = 0
        }
    }
}
