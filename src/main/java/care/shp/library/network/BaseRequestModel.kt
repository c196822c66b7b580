package care.shp.library.network

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BaseRequestModel : Serializable {
    /**
     * Defaults to the runtime subclass's simple name, trimmed of leading and trailing whitespace
     * and control characters.
     */
    var serviceAPIName: String = this.javaClass.simpleName.trim { it <= ' ' }

    var serviceAPI: String = ""
    var isUserProfileData = false
    var isSentRequest = true

    var httpMethod = BaseRequestManager.METHOD_TYPE_GET
    var contentType: String? = null
    var multiPart = false

    open var parameter: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    open var headerParameter: ConcurrentHashMap<String, String> = ConcurrentHashMap()


    var isAppForeground: Boolean = true
}
