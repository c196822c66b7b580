package care.shp

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The watch app's one Preferences DataStore: profile, favourite exercises, version gate, age, isExercise and the
 * exercise records (exr.*). Three names for the same store, as the callers use them.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "shp_wear")

@JvmName("getDataStoreOf")
fun Context.getDataStore(): DataStore<Preferences> = dataStore

@JvmName("getDataStoreFor")
fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore
