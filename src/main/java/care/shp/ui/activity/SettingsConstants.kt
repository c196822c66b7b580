package care.shp.ui.activity

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.coroutines.CoroutineScope

object SettingsConstants {
    /** The DataStore edit that stores whether the current exercise is a realtime (phone-driven) one, as isExercise. */
    fun editPreferences(isRealtimeExercise: Boolean, scope: CoroutineScope): suspend (MutablePreferences) -> Unit =
        IsExercisePreferencesEditor(isRealtimeExercise, scope)::invoke
}
