/*
 * Generic request model that exposes BaseRequestModel's mutable fields through the IBaseRequest
 * contract read by the request manager. The request and response payloads live in rq and rs, and
 * the response property reads and writes rs. The content type is derived from the HTTP method
 * unless contentType is set. The response class is looked up by reflection.
 */
package care.shp.library.network

import care.shp.library.interfaces.IBaseRequest
import java.io.Serializable

open class BaseModel<RQ, RS : BaseModel.RESPONSE> : BaseRequestModel(), IBaseRequest<RQ, RS>, Serializable {
    override var response: RS?
        get() = rs
        set(value) {
            rs = value
        }
    override val header: Map<String, String>
        get() = headerParameter




    open override val map: Map<String, Any?>
        get() = parameter

    @JvmField var rq: RQ? = null
    fun setRq(rq: RQ?) { this.rq = rq }
    var rs: RS? = null
    /**
     * The value is stored as its toString text in the concurrent map that header returns.
     */
    fun addHeader(key: String, value: Any) {
        headerParameter[key] = value.toString()
    }

    /**
     * Example: a POST with contentType null and isMultiPart true yields multipart/form-data with
     * the shared boundary. A GET with nothing set yields application/json. Any method outside the
     * four listed returns contentType as is, which may be null.
     */
    override val getContentType: String?
        get() {
            when (httpMethod) {
                BaseRequestManager.METHOD_TYPE_GET, BaseRequestManager.METHOD_TYPE_DELETE ->
                    return if (contentType != null) {
                contentType
            } else "application/json"
                BaseRequestManager.METHOD_TYPE_PUT, BaseRequestManager.METHOD_TYPE_POST -> return if (contentType != null) {
                contentType
            } else if (isMultiPart) {
                "multipart/form-data; boundary=" + BaseRequestManager.FORM_DATA_BOUNDARY
            } else {
                String.format(
                    "application/json; charset=%s",
                    BaseRequestManager.ENCODING_UTF_8
                )
            }
            }
            return contentType
    }

    open override val serviceName: String
        get() = serviceAPIName
    open override val httpMethodType: String
        get() = httpMethod
    open override val request: RQ
        get() = rq as RQ
    open override val serviceApi: String
        get() = serviceAPI

    /**
     * The concrete subclass must declare a nested class named RS; otherwise Class.forName throws
     * ClassNotFoundException.
     */
    open override val responseType: Class<RS>
        get() = Class.forName(this.javaClass.name + "\$" + "RS") as Class<RS>

    open override val isProfileData: Boolean
        get() = super.isUserProfileData
    open override val save: Boolean
        get() = super.isSentRequest
    open override val isForeground: Boolean
        get() = super.isAppForeground
    /**
     * Backed by multiPart, which getContentType checks only for PUT and POST.
     */
    open override var isMultiPart: Boolean
        get() = super.multiPart
        set(value) { multiPart = value }

    open class RESPONSE : BaseResponseModel()

    open class REQUEST : Serializable


        open fun setRequest(rq: RQ?) {
            this.rq = rq
        }
}
