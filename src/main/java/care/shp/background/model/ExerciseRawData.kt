/*
 * One exercise sample, stamped with the day and moment it was created.
 */
package care.shp.background.model

import care.shp.library.util.DateUtil

import java.io.Serializable

class ExerciseRawData(var heartRate: Double = 0.0,
                      val distance: Double = 0.0,
                      var calories: Double = 0.0,
                      var speed: Double = 0.0)
    : Serializable {
    /**
     * Both stamps are taken at construction, not when values change.
     */
    val date = DateUtil.getTodayDate("yyyyMMdd")
    val dateMillis = System.currentTimeMillis()
}
