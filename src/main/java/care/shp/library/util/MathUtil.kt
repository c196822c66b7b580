/*
 * Number parsing and DecimalFormat helpers that round, floor or ceil a value and return a fixed
 * result for zero or non-positive input.
 */
package care.shp.library.util

import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.roundToLong

object MathUtil {
    fun parseInt(str: String?, defaultValue: Int): Int {
        var value = defaultValue

        if (!StringUtil.isEmpty(str)) {
            // Non-empty text that is not an integer throws NumberFormatException rather than
            // returning defaultValue.
            value = str!!.toInt()
        }

        return value
    }

    fun toMathCeil(num: Double): String {
        val df = DecimalFormat("#,###")
        // Rounds up and groups thousands, so 1234.2 becomes "1,235".
        return if (num == 0.0) "0" else df.format(Math.ceil(num))

    }

    fun toMathFloor(num: Double, format : String?, returnStr : String?): String {
        val df = DecimalFormat(format)
        return if (num == 0.0) returnStr!! else df.format(Math.floor(num))

    }

    fun toMathFloorInt(num: Double): Int {
        val df = DecimalFormat("#")
        // Floors, formats, then parses the text back, so 3.7 becomes 3.
        return if (num == 0.0) 0 else Integer.parseInt(df.format(Math.floor(num)))
    }

    fun toMathRoundInt(num: Double): Int {
        val df = DecimalFormat("#")
        return if (num == 0.0) 0 else Integer.parseInt(df.format(num.roundToLong()))
    }



    /**
     * Zero or negative values keep returnStr, and a String that is not numeric throws.
     */
    fun toNumFormatObject(target: Any, format : String?, returnStr:String): String {
        val df = DecimalFormat(format)
        var result = returnStr

        when (target) {
            is Int -> {
                if(target > 0){ result = df.format(target) }
            }
            is Float -> {
                if(target > 0){ result = df.format(target) }
            }
            is Double -> {
                if(target > 0){ result = df.format(target) }
            }
            is String -> {
                if(target.toDouble() > 0){ result = df.format(target.toDouble()) }
            }
            else -> {
                if(target is Number && target.toDouble() > 0){ result = df.format(target) }
            }
        }
        return result
    }



    fun toNumFormatNull(num: Double): String {

        val df = DecimalFormat("#.#")
        // Ceil leaves no fraction to show, so 2.1 gives "3"; zero and negatives give "-".
        return if (num > 0) df.format(Math.ceil(num)) else "-"

    }



    fun toDoubleDotOne(num: Double): Double {
        val df = DecimalFormat("#.#")
        // Replacing the comma restores a dot for locales that use comma decimals; 1.26 becomes
        // 1.3.
        val result = df.format(num).replace(",",".")
        return if (num > 0) result.toDouble() else 0.0

    }


}
