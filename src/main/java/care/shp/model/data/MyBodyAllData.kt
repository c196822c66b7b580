/*
 * Holds a body item's ranges; axisYValue gives three descending thirds of maxValue, e.g. 90 gives
 * 90, 60, 30.
 */
package care.shp.model.data

import java.io.Serializable

class MyBodyAllData(
    val itmCd: String?,
    val fillRangeMin: Double,
    val fillRangeMax: Double,
    val minValue: Double,
    val maxValue: Double
): Serializable {

    val axisYValue = arrayOf(
        (maxValue / 3) * 3,
        (maxValue / 3) * 2,
        (maxValue / 3) * 1
    )


}
