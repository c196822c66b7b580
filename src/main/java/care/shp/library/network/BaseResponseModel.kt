package care.shp.library.network

import java.io.Serializable

/**
 * Base of every RS class, so code and message come with each parsed reply.
 */
open class BaseResponseModel : Serializable {
    var code: String? = null
    var message: String? = null
}
