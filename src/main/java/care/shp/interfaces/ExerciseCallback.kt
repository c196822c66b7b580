/*
 * Collects optional callbacks for an exercise session. Every method has an empty default, so a
 * listener overrides only what it needs: realtime data, location, play type and time updates, and
 * the start, pause, resume, stop, cancel and wear-start results.
 */
package care.shp.interfaces

import care.shp.background.model.RealtimeExerciseData
import care.shp.model.server.ActivityExerciseSaveModel

abstract class ExerciseCallback{
    open fun onExerciseDataUpdate(deviceType: Int, realtimeExerciseData: RealtimeExerciseData) {}
    open fun onLocationUpdate(playType:String , realtimeExerciseData: RealtimeExerciseData) {}
    open fun onDataUpdate(exerciseTime: Long, calories: Double, distance: Double, hrm: Double, speed: Double) {}

    open fun onPlayTypeUpdate(playType:String) {}
    open fun onTimeUpdate(startTime:String , totalTime:Int) {}

    open fun readyExercise(state:Int) {}
    open fun startExercise(result: Boolean) {}
    open fun pauseExercise(result: Boolean) {}
    open fun resumeExercise(result: Boolean) {}
    open fun stopExercise(activityExerciseSaveModel: ActivityExerciseSaveModel?) {}
    open fun cancelExercise(result: Boolean) {}

    open fun startExerciseFromWear() {}
}
