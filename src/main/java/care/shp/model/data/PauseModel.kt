package care.shp.model.data

/**
 * One pause of an exercise, in epoch millis; 0 means not set yet.
 */
class PauseModel {
    var startTime = 0L
    var endTime = 0L
}
