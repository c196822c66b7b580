/*
 * Supplies defaults for nullable numbers: a null receiver yields defaultValue, and any other value
 * is returned unchanged.
 */
package care.shp.library.util

object FormatUtil {
    fun Int?.default(defaultValue: Int) = this ?: defaultValue

    fun Long?.default(defaultValue: Long) = this ?: defaultValue

    fun Float?.default(defaultValue: Float) = this ?: defaultValue

    fun Double?.default(defaultValue: Double) = this ?: defaultValue
}
