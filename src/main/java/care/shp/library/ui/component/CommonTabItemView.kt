/*
 * Inflates one tab cell that holds a title TextView and an underline view, and is set up once
 * through initView by the tab strip that owns it. initView stores the index and selector type and
 * applies the optional background and text color resources. It then calls updateUnderline, which
 * shows the underline only when a color resource was given. setSelect sets the selected state on
 * the cell and its title and, from API 28 on, switches the title weight between 500 and 400.
 */
package care.shp.library.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import care.shp.library.R
import care.shp.library.util.DisplayUtil

@SuppressLint("ViewConstructor")
class CommonTabItemView
internal constructor(context: Context) : LinearLayout(context) {
    val tvTitle: TextView
    val underlineView: View
    var underlineColor: Int = 0
    var index = 0
    var selectorType: Int = NONE

    fun updateUnderline() {
        // The underline gets the cell's measured width, a height of 3 dp and a place at the
        // bottom. The check waits for a nonzero width, because the width is not known before
        // layout. Each call registers one more listener.
        this.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != 0) {
                val params = RelativeLayout.LayoutParams(measuredWidth,
                    DisplayUtil.convertDpToPixel(3.0f))
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                underlineView.layoutParams = params
            }
        }

        // Zero means no underline resource was given, so the underline keeps the visibility it has
        // in the inflated layout.
        if (underlineColor != 0) {
            underlineView.setVisibility(View.VISIBLE)
            underlineView.setBackgroundResource(underlineColor)
        }
    }

    val strTitle: String
        get() = tvTitle.text.toString()

    fun initView(
        jIndex: Int,
        jType: Int,
        jCellBG: Int,
        jCellUnderline: Int,
        title: String,
        jTextColor: Int,
    ) {
        // The steps run in order, so an exception from a resource lookup skips every later step,
        // updateUnderline included, and is then dropped.
        try {
            index = jIndex
            selectorType = jType
            if (jCellBG != 0) {
                background = context.theme.getDrawable(jCellBG)
            }
            underlineColor = jCellUnderline
            tvTitle.text = title
            if (jTextColor != 0) {
                tvTitle.setTextColor(resources.getColorStateList(jTextColor, null))
            }

            updateUnderline()
        } catch (e: Exception) {
        }
    }

    fun setSelect(select: Boolean) {
        this.isSelected = select
        tvTitle.isSelected = select

        if (select){
            // Typeface.create with a numeric weight exists only from API 28; on older versions the
            // typeface stays as it is.
            if (Build.VERSION.SDK_INT>=28){
                tvTitle.typeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 500, false)
            }
        }else{
            if (Build.VERSION.SDK_INT>=28){
                tvTitle.typeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 400, false)
            }
        }

        this.isSelected = select
    }

    companion object {
        val STROKE: Int = 1
        val FILL: Int = 2
        val UNDERLINE: Int = 3
        val TEXT_ONLY: Int = 4
        /**
         * NONE is the selector type CommonTabView uses when the layout gives none.
         */
        val NONE: Int = 256
    }

    init {
        // The layout is inflated before the two lookups below, which need its ids to resolve.
        LayoutInflater.from(context).inflate(R.layout.view_common_tab_item, this)
        tvTitle = findViewById<TextView>(R.id.tv_title)
        underlineView = findViewById<View>(R.id.underline)

        isClickable = true
    }
}
