/*
 * Stores and reads a connected node id in the default SharedPreferences. Either accessor first
 * creates the shared preferences and editor pair if it is missing.
 */
package care.shp.library.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PrefUtil {

    @JvmField
    var preferences: SharedPreferences? = null
    @JvmField
    var editor: SharedPreferences.Editor? = null

    /**
     * Once both fields are set, repeated calls do nothing.
     */
    fun initialize(context: Context) {
        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context)
        }

        if (null == editor) {
            editor = preferences!!.edit()
            editor?.apply()
        }
    }

    fun getConnectedNode(context: Context): String {
        initialize(context)
        // Returns an empty string when nothing is stored.
        return preferences?.getString("nodeId", "") ?: ""
    }

    fun setConnectedNode(context: Context, nodeId: String) {
        initialize(context)
        // commit writes synchronously.
        editor?.putString("nodeId", nodeId)?.commit()
    }
}
