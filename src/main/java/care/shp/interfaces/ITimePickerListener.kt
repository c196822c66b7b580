/*
 * Passes a picked time to the listener as a Long value.
 */
package care.shp.interfaces

interface ITimePickerListener {
    fun getDate(time:Long)
}
