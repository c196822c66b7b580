/*
 * Holds which voice-guidance items are switched on during exercise, plus the guide interval. The
 * full constructor sets them all at once, and the empty one leaves every flag false and the
 * interval 0.
 */
package care.shp.model.data

class ExerciseVoiceAlarmModel {
    var exerciseTime = false
    var exerciseDistance = false
    var currentSpeed = false
    var exerciseSpeed = false
    var consumedCalorie = false
    var exerciseGuideInterval = 0

    constructor(
        exerciseTime: Boolean,
        exerciseDistance: Boolean,
        currentSpeed: Boolean,
        exerciseSpeed: Boolean,
        consumedCalorie: Boolean,
        exerciseGuideInterval: Int
    ) {
        this.exerciseTime = exerciseTime
        this.exerciseDistance = exerciseDistance
        this.currentSpeed = currentSpeed
        this.exerciseSpeed = exerciseSpeed
        this.consumedCalorie = consumedCalorie
        this.exerciseGuideInterval = exerciseGuideInterval
    }

    constructor() {}
}
