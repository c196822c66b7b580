/*
 * An exercise alarm entry that fills the inherited id, time, repeat and active fields and fixes
 * its exercise type.
 */
package care.shp.background.model;

import care.shp.common.constants.SHPConstant;

public class ExerciseModel extends BaseAlarmModel
{
    public final SHPConstant.ConfigAlarm.EXERCISE_TYPE type;

    public ExerciseModel(int id, String time, String repeat, int isActive, SHPConstant.ConfigAlarm.EXERCISE_TYPE type)
    {
        super();
        this.id = id;
        this.time = time;
        this.repeat = repeat;
        // Only an input of 1 counts as active; 0, 2 or any other value gives false.
        this.isActive = isActive == 1;
        this.type = type;
    }
}
