/*
 * Value holder whose equality covers the exercise string and both ints.
 */
package care.shp.background.model

data class FavoriteExerciseModel(var exec: String, var iconRes: Int, var textRes: Int)
