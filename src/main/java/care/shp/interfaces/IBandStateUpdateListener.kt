/*
 * Single-method callback for state changes; the payload defaults to null when omitted.
 */
package care.shp.interfaces

interface IBandStateUpdateListener{
    fun onStateUpdate(state:Int, data:Any? = null)
}
