package care.shp.library.util

import android.app.Activity
import android.content.res.Resources
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Screen sizes and dp/px conversion from the system display metrics, so no context is needed.
 */
object DisplayUtil {
    private val metrics get() = Resources.getSystem().displayMetrics

    val screenWidth: Int
        @JvmName("screenWidth") get() = getScreenWidth()
    val screenHeight: Int
        @JvmName("screenHeight") get() = getScreenHeight()

    fun getScreenWidth(): Int = metrics.widthPixels

    fun getScreenHeight(): Int = metrics.heightPixels

    fun convertDpToPixel(dp: Number): Int = Math.round(dp.toFloat() * metrics.density)

    fun convertPixelToDp(px: Number): Int = Math.round(px.toFloat() / metrics.density)

    fun getStatusBarHeight(): Int {
        val id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) Resources.getSystem().getDimensionPixelSize(id) else 0
    }

    /**
     * The display rotation: 0 and 2 are portrait, 1 and 3 landscape.
     */
    @Suppress("DEPRECATION")
    fun getScreenOrientation(activity: Activity): Int = activity.windowManager.defaultDisplay.rotation

    fun hiddenStatusView(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.statusBars())
    }

    fun showStatusBar(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).show(WindowInsetsCompat.Type.statusBars())
    }
}
