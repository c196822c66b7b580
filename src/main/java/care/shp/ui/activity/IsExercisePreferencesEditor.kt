/*
 * Sets the boolean preference "isExercise" to the flag given at construction inside a DataStore
 * edit, then prints the value read back from the same preferences.
 */
package care.shp.ui.activity

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

import kotlinx.coroutines.CoroutineScope

class IsExercisePreferencesEditor(
    private val isRealtimeExercise: Boolean,
    private val scope:CoroutineScope) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[booleanPreferencesKey("isExercise")] =
            isRealtimeExercise
        // The scope is used only as a label for this log line.
        println(
                "${scope::class.java.simpleName} ==> isExercise : " +
                preferences[booleanPreferencesKey("isExercise")]
        )
    }
}
