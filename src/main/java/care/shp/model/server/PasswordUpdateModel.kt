/*
 * Builds the password-change POST used with either an OTP number or a mail authentication
 * sequence. Both constructors use the same path and differ only in which RQ overload they call,
 * chosen by whether the second argument is a String? or an Int.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class PasswordUpdateModel : BaseModel<PasswordUpdateModel.RQ, PasswordUpdateModel.RS> {

    /**
     * OTP 인증번호로 비밀번호 변경 요청
     */
    constructor(usrId: String?, otpCrtfdNmbr: String?, newPassword: String?, usrClsfctnCd: String?) : super() {
        setServiceAPI("/api/member/password/modify")
        setHttpMethod("POST")
        rq = RQ(usrId, otpCrtfdNmbr, newPassword, usrClsfctnCd)
    }

    /**
     * 메일 인증 순번으로 비밀번호 변경 요청
     */
    constructor(usrId: String?, mailAuthSeq: Int, newPassword: String?, usrClsfctnCd: String?) : super() {
        setServiceAPI("/api/member/password/modify")
        setHttpMethod("POST")
        rq = RQ(usrId, mailAuthSeq, newPassword, usrClsfctnCd)
    }

    class RQ : REQUEST {
        /**
         * These fields are private and have no accessors, so they can only be set through the
         * constructors.
         */
        private var usrId: String? = null
        private var otpCrtfdNmbr: String? = null
        /**
         * Stays 0 in the OTP overload, while otpCrtfdNmbr stays null in the mail-sequence
         * overload.
         */
        private var mailAuthSeq = 0
        private var newPassword: String? = null
        private var usrClsfctnCd: String? = null

        constructor(usrId: String?, otpCrtfdNmbr: String?, newPassword: String?, usrClsfctnCd: String?) {
            this.usrId = usrId
            this.otpCrtfdNmbr = otpCrtfdNmbr
            this.newPassword = newPassword
            this.usrClsfctnCd = usrClsfctnCd
        }

        constructor(usrId: String?, mailAuthSeq: Int, newPassword: String?, usrClsfctnCd: String?) {
            this.usrId = usrId
            this.mailAuthSeq = mailAuthSeq
            this.newPassword = newPassword
            this.usrClsfctnCd = usrClsfctnCd
        }
    }

    class RS : RESPONSE()
}
