/*
 * Version-aware wrappers over PendingIntent flags, PackageManager lookups and typed Bundle and
 * Intent extras. Each extra reader uses the typed API from Android 13 (TIRAMISU) and the
 * deprecated untyped call below it, so callers get one signature on all levels.
 */
package care.shp.library.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object IntentUtil {

    /**
     * Passing 0 yields FLAG_IMMUTABLE on every API level.
     */
    fun getPendingIntentFlag() = getPendingIntentFlag(0)

    /**
     * From API 31 a mutability flag is required. There, FLAG_UPDATE_CURRENT alone gains FLAG_MUTABLE
     * and any other value gets FLAG_IMMUTABLE in place of FLAG_MUTABLE, keeping the caller's other
     * bits. Below 31, 0 becomes FLAG_IMMUTABLE and other values pass through.
     */
    fun getPendingIntentFlag(intentFlag: Int): Int {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when(intentFlag) {
                PendingIntent.FLAG_UPDATE_CURRENT -> PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                else -> (intentFlag and PendingIntent.FLAG_MUTABLE.inv()) or PendingIntent.FLAG_IMMUTABLE
            }
        } else {
            when(intentFlag) {
                0 -> PendingIntent.FLAG_IMMUTABLE
                else -> intentFlag
            }
        }
    }

    fun getLaunchIntentForPackage(context: Context, packageName: String): Intent? {
        return context.packageManager.getLaunchIntentForPackage(packageName)
    }

    /**
     * A Bundle extension despite its name; the Class argument is used only on 33 and above.
     */
    fun <T : Parcelable> Bundle.getParcelableExtra(key: String, value: Class<T>): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, value)
        } else {
            @Suppress("DEPRECATION")
            getParcelable<T?>(key)
        }
    }

    fun <T : Serializable> getSerializable(intent: Intent, key: String, value: Class<T>): T?
            = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(key, value)
            else if(intent.hasExtra(key)) intent.getSerializableExtra(key) as T?
            else null

    fun <T : Serializable> getSerializableExtra(bundle: Bundle, key: String, value: Class<T>): T? {
        return when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true -> bundle.getSerializable(key, value)
            // Same split as getSerializable, but keyed on Bundle.containsKey.
            false -> if (bundle.containsKey(key)) bundle.getSerializable(key) as T else null
        } as T?
    }

    fun isIntentFilterSearched(context: Context, intent: Intent?): Boolean {
        val packageManager = context.packageManager
        // intent must be non-null; true when at least one activity matches it.
        val resolvedInfoList = packageManager.queryIntentActivities(intent!!, PackageManager.GET_META_DATA)
        return resolvedInfoList.size > 0
    }

    fun isLaunchIntentForPackage(context: Context, packageName: String?): Boolean {
        val packageManager = context.packageManager
        // packageName must be non-null; true when that package has a launch intent.
        val intent = packageManager.getLaunchIntentForPackage(packageName!!)
        return intent != null
    }
}
