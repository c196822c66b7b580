/*
 * Exercise alarm record tagged with an exercise type.
 */
package care.shp.background.model

import care.shp.common.constants.SHPConstant

class ExerciseAlarmModel(id: Int, time: String?, repeat: String?, active: Int, val type: SHPConstant.ConfigAlarm.EXERCISE_TYPE): BaseAlarmModel() {
    init {
        this.id = id
        this.time = time
        this.repeat = repeat
        // Only 1 counts as active; any other integer leaves it off.
        this.isActive = (active == 1)
    }
}
