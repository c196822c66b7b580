/*
 * Describes a GET that carries snsType and snsToken in the query string and has an empty body. The
 * token is URL-encoded with UTF-8 before it is appended.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.net.URLEncoder

class SnsAccountModel(snsType: String?, snsToken: String?) : BaseModel<SnsAccountModel.RQ, SnsAccountModel.RS>() {

    init {
        setServiceAPI("/api/users/check/register?snsType=$snsType&snsToken=${snsToken?.let { URLEncoder.encode(it, "UTF-8") }}")
        setHttpMethod("GET")
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST() {}
}
