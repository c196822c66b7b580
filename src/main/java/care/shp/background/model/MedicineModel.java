/*
 * A medicine alarm entry that fills the inherited alarm fields and keeps a fixed memo string.
 */
package care.shp.background.model;

public class MedicineModel extends BaseAlarmModel
{
    public final String memo;

    public MedicineModel(int id, String time, String repeat, int isActive, String memo)
    {
        super();
        this.id = id;
        this.time = time;
        this.repeat = repeat;
        // The active flag is true only when the input is exactly 1.
        this.isActive = isActive == 1;
        this.memo = memo;
    }

    public String getStrMemo()
    {
        return memo;
    }
}
