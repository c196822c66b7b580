/*
 * Listener base class with empty default handlers for failure, success and no-result outcomes, so
 * subclasses override only what they need.
 */
package care.shp.library.interfaces

abstract class IHTTPListener {

    var clazz: Class<*>? = null

    open fun <RQ,RS> onFail(request: IBaseRequest<RQ,RS>?, code: String?, msg: String?, result: Any?) {}
     open fun <RQ,RS> onSuccess(request: IBaseRequest<RQ,RS>?, result: Any?, refreshToken: Boolean) {}
    open fun <RQ,RS> onNothing(request: IBaseRequest<RQ,RS>?) {}
}
