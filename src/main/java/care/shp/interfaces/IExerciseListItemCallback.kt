/*
 * Callback invoked with the ExerciseListItemModel of a clicked exercise list item.
 */
package care.shp.interfaces

import care.shp.model.data.ExerciseListItemModel

interface IExerciseListItemCallback {
    fun onClick(exerciseListItemModel : ExerciseListItemModel)
}
