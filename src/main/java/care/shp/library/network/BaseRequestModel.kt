/*
 * Mutable, serializable request settings that BaseModel exposes through IBaseRequest: endpoint,
 * HTTP method, content type, parameter and header maps, and flags.
 */
package care.shp.library.network

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BaseRequestModel : Serializable {
    /**
     * Defaults to the runtime class's simple name, with leading and trailing characters up to and
     * including the space character removed.
     */
    var serviceAPIName: String = this.javaClass.simpleName.trim { it <= ' ' }

    @JvmField var serviceAPI: String = ""
    @JvmField var isUserProfileData = false
    var isSentRequest = true

    /**
     * Defaults to GET, for which BaseModel chooses application/json when no content type is set.
     */
    @JvmField var httpMethod = BaseRequestManager.METHOD_TYPE_GET
    var contentType: String? = null
    @JvmField var multiPart = false

    open var parameter: HashMap<String, Any?> = HashMap()
    /**
     * Headers use a concurrent map; parameters use a plain HashMap.
     */
    open var headerParameter: ConcurrentHashMap<String, String> = ConcurrentHashMap()


    @JvmField var isAppForeground: Boolean = true

    fun setServiceAPI(serviceAPI: String) { this.serviceAPI = serviceAPI }
    fun setHttpMethod(httpMethod: String) { this.httpMethod = httpMethod }
    fun setUserProfileData(isUserProfileData: Boolean) { this.isUserProfileData = isUserProfileData }
    fun setAppForeground(isAppForeground: Boolean) { this.isAppForeground = isAppForeground }
}
