/*
 * Medicine alarm record carrying a memo text.
 */
package care.shp.background.model

class MedicineAlarmModel(id: Int, time: String?, repeat: String?, active: Int, val strMemo: String
) : BaseAlarmModel() {
    init {
        this.id = id
        this.time = time
        this.repeat = repeat
        // Only 1 counts as active.
        this.isActive = (active == 1)
    }
}
