/*
 * Contract for home views that can reload and accept untyped info.
 */
package care.shp.services.dashboard.home.interfaces

interface IHomeView {

    fun refresh()

    fun setInfo(info: Any?, vararg params: Any?)
}
