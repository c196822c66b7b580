/*
 * Builds a POST that changes the password. It sends the old and new passwords both in the RQ body
 * and as entries in parameter, with isMultiPart set.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class PasswordChangeModel(oldPassword: String, newPassword: String) : BaseModel<PasswordChangeModel.RQ, PasswordChangeModel.RS>() {

    init {
        setServiceAPI("/api/setting/password/modify")
        setHttpMethod("POST")
        rq = RQ(oldPassword, newPassword)
        parameter["oldPassword"] = oldPassword
        parameter["newPassword"] = newPassword
        isMultiPart = true
    }

    class RQ(var oldPassword: String, var newPassword: String) : REQUEST()

    class RS : RESPONSE()
}
