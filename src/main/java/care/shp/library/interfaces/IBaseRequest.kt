/*
 * Contract the network layer reads from a request: parameters, headers, method, endpoint, typed
 * payloads, response type and flags; only response is writable.
 */
package care.shp.library.interfaces

interface IBaseRequest<RQ, RS> {
    val map: Map<String, Any?>
    val header: Map<String, String>
    val serviceName: String
    val httpMethodType: String
    var response: RS?
    val request: RQ
    val serviceApi: String
    val responseType: Class<RS>
    val save: Boolean
    val isProfileData: Boolean
    val getContentType: String?
    val isForeground: Boolean
    val isMultiPart: Boolean
}
