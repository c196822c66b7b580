package care.shp.model.data

/**
 * Unlike the other models here, this one is not Serializable.
 */
class ZoneStateModel {
    /**
     * Z card 운동 수행 여부
     */
    var isRunning: Boolean = false
    /**
     * 운동 시간
     */
    var exerciseTime: Long = 0
}
