/*
 * Shows a dark, full-screen mission ranking guide whose content is laid out under the status bar.
 * onCreate first adjusts the window, then sets the layout and pushes the content down by the
 * status bar height. It then builds the action bar, whose left button dismisses the dialog, and
 * adds one marked row per entry of a string array resource.
 */
package care.shp.services.mission.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import care.shp.R
import care.shp.common.customview.CustomActionBar
import care.shp.library.util.DisplayUtil

/**
 *  미션 랭킹 안내 Dialog
 */
class MissionRankInfoDialog(context: Context) :
    Dialog(context, R.style.AppTheme_Dialog_Dark) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The no-limits flag and, from API 30 on, a decor that does not fit system windows let the
        // layout extend behind the system bars. Clearing the light-status-bar appearance keeps the
        // status bar icons in their light style over the dark theme.
        window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(it, false)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = it.decorView.windowInsetsController
                controller?.setSystemBarsAppearance(
                    0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }

        setContentView(R.layout.dialog_mission_rank_info)

        val contentView = findViewById<View>(R.id.ll_content)
        // Offsets the content by the status bar height so the extended window does not cover it.
        // The cast requires ll_content's parent to be a RelativeLayout.
        contentView.layoutParams = (contentView.layoutParams as RelativeLayout.LayoutParams).apply {
            topMargin = DisplayUtil.getStatusBarHeight()
        }

        initActionBar()
        initView()
    }

    private fun initActionBar() {
        (findViewById<CustomActionBar>(R.id.custom_actionbar)).apply {
            visibility = View.VISIBLE
            setVisibleMenuLeft(View.VISIBLE)
            setTextTitle(context.getString(R.string.dialog_mission_rank_info_title))
            setThemeBlack()

            ivMenuLeft.setImageResource(R.drawable.icon_button_close_white)
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    dismiss()
                }
            })
        }

    }

    private fun initView() {
        val rootView: ViewGroup = findViewById<LinearLayout>(R.id.ll_text_box)
        val descriptions = context.resources.getStringArray(R.array.dialog_mission_rank_description)

        // Rows are appended in array order, and an empty array leaves the box empty.
        descriptions.forEach { desc ->
            val line = initLine(desc)

            rootView.addView(line)
        }
    }

    /**
     * Builds one horizontal row: a fixed one-character marker followed by the description, both in
     * 14dp gray text, with an 8dp top gap converted to pixels.
     */
    private fun initLine(description: String): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = DisplayUtil.convertDpToPixel(8f)
                }

            addView(TextView(context, null, 0, R.style.Default_TextView_14dp).apply {
                setTextColor(context.getColor(R.color.color_898989))
                text = "\u318d"
            })

            addView(TextView(context, null, 0, R.style.Default_TextView_14dp).apply {
                setTextColor(context.getColor(R.color.color_898989))
                text = description
            })
        }
    }
}
