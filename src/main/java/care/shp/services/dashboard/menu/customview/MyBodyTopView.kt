/*
 * Shows the header of a body measurement, giving its date, type, value, unit and a level badge, by
 * inflating layout_my_body_top into this LinearLayout. Each constructor keeps references to the
 * five text views, and the setters write strings straight into them. setLevelText also colours the
 * badge from the level text and hides it when the text is null or empty.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.services.my_body.MyBodyDataManager

class MyBodyTopView : LinearLayout {
    private val dateText: TextView
    private val typeText: TextView
    private val valueText: TextView
    private val unitText: TextView
    private val levelText: TextView

    constructor(context: Context?): super(context) {
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching, then added with addView, so the layout root becomes this
        // view's single child.
        val view = inflater.inflate(R.layout.layout_my_body_top, this, false)
        dateText = view.findViewById(R.id.text_date)
        typeText = view.findViewById(R.id.tv_type)
        valueText = view.findViewById(R.id.tv_value)
        unitText = view.findViewById(R.id.tv_unit)
        levelText = view.findViewById(R.id.tv_level)
        addView(view)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_my_body_top, this, false)
        dateText = view.findViewById(R.id.text_date)
        typeText = view.findViewById(R.id.tv_type)
        valueText = view.findViewById(R.id.tv_value)
        unitText = view.findViewById(R.id.tv_unit)
        levelText = view.findViewById(R.id.tv_level)
        addView(view)
    }

    fun setLevelText(levelTextStr: String?) {
        levelText.text = levelTextStr
        // The badge gets a rounded shape filled with the colour MyBodyDataManager returns for this
        // level. With no level text the badge is GONE, so it takes up no space.
        if (!levelTextStr.isNullOrEmpty()) {
            val shape = GradientDrawable()
            shape.setColor(MyBodyDataManager.getTextColor(context, levelTextStr))
            shape.cornerRadius = DisplayUtil.convertDpToPixel(20f).toFloat()
            levelText.background = shape
            levelText.visibility = View.VISIBLE
        } else {
            levelText.visibility = View.GONE
        }
    }

    fun setMyBodyDate(date: String?) {
        dateText.text = date
    }

    fun setTypeText(type: String?) {
        typeText.text = type
    }

    fun setUnitText(unit: String?) {
        unitText.text = unit
    }

    fun setValueText(value: String?) {
        valueText.text = value
    }
}
