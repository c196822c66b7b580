package care.shp.model.data

/**
 * One pause of an exercise: from startTime to endTime, both in epoch milliseconds. 0 means not
 * set yet.
 */
class PauseModel {
    var startTime: Long = 0L
    var endTime: Long = 0L
}
