/*
 * Listener base whose empty default reports the band's exercise-mode value as an Int.
 */
package care.shp.interfaces

abstract class IBandDataListener {
    open fun checkExerciseMode(isExerciseMode:Int){}
}
