/*
 * Compares numbers by their Int value, so fractions are truncated first.
 */
package care.shp.library.util

object ValidationUtil {
    fun isZero(value: Number) : Boolean = value.toInt() == 0
    fun getBiggerValue(field: Number, value: Number): Number = if(field.toInt() > value.toInt()) field else value
}
