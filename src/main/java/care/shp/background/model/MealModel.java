/*
 * A meal alarm entry that fills the inherited alarm fields and fixes its meal type.
 */
package care.shp.background.model;

import care.shp.common.constants.SHPConstant;

public class MealModel extends BaseAlarmModel
{
    public final SHPConstant.ConfigAlarm.MEAL_TYPE type;

    public MealModel(int id, String time, String repeat, int isActive, SHPConstant.ConfigAlarm.MEAL_TYPE type)
    {
        super();
        this.id = id;
        this.time = time;
        this.repeat = repeat;
        // The int flag maps to true only for 1; every other value gives false.
        this.isActive = isActive == 1;
        this.type = type;
    }
}
