/*
 * Base dialog with a translucent, title-less theme by default and a no-op click handler for
 * subclasses to override. It adds a one-second click throttle and a helper that recolors the
 * system bars.
 */
package care.shp.library.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowInsetsController
import androidx.annotation.ColorRes

/**
 * Base Dialog
 */
open class BaseDialog(context: Context, themeResId: Int = android.R.style.Theme_Translucent_NoTitleBar) :
    Dialog(context, themeResId),
    View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onClick(v: View) {
    }


    /**
     * Returns true while fewer than 1000 ms of elapsedRealtime have passed since the last accepted
     * click. Only an accepted click resets lastClickTime: clicks at t, t+600 and t+1100 ms return
     * false, true, false.
     */
    fun isPreventClick(): Boolean {
        val preventClick = 1000
        return if (SystemClock.elapsedRealtime() - lastClickTime < preventClick) {
            true
        } else {
            lastClickTime = SystemClock.elapsedRealtime()
            false
        }
    }

    /**
     * 設定Dialog狀態列與系統雙按鈕顏色設定
     * 狀態列icon改為淺色版，預設背景為黑色
     */
    fun setDarkTheme(@ColorRes bgColor: Int = android.R.color.black) {
        window?.run {
            // On API 30+ the light-status-bar flag is cleared so status bar icons draw light;
            // older versions clear every systemUiVisibility flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                decorView.windowInsetsController?.setSystemBarsAppearance(
                    0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                decorView.systemUiVisibility = 0
            }
            statusBarColor = context.getColor(bgColor)
            navigationBarColor = context.getColor(bgColor)
        }
    }
}
