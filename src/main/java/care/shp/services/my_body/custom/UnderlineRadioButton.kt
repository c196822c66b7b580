/*
 * Draws a full-size radio button over an underline pinned to the bottom of a RelativeLayout. The
 * two-argument constructor reads XML attributes and then calls build(), which adds the underline
 * first and the button second. setChecked keeps the line's selected state in step with the button.
 * The setters only store values, and those values are read when the views are created.
 */
package care.shp.services.my_body.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.annotation.ColorRes

import care.shp.R
import care.shp.library.util.DisplayUtil

class UnderlineRadioButton: RelativeLayout {

    /**
     * Adds no child views, so build() must be called before setChecked or setCheckedChangeListener
     * touch the lateinit views.
     */
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.underlineView)
        // Attribute indices within R.styleable.underlineView
        styledAttributes?.apply {
            title = getString(0)
            // getDimension returns pixels, which createRadioButton applies with COMPLEX_UNIT_PX,
            // so the fallback is 12px.
            textSize = getDimension(2, 12f)
            textColorResId = getResourceId(1, R.color.color_underline_radio_text)
            underlineColorResId = getResourceId(3, android.R.color.white)
            // The line height is kept in dp (createUnderlineView converts it), so the pixels
            // getDimension returns are divided by the density; the fallback is 1dp.
            underlineHeight = getDimension(4, resources.displayMetrics.density) / resources.displayMetrics.density
            recycle()
        }

        // Runs after the attributes are read so the new views use the XML values.
        build()
    }

    private var styledAttributes: TypedArray? = null
    private lateinit var mUnderlineView: View
    private lateinit var mRadioButton: RadioButton
    /**
     * These initializers run before the two-argument constructor body, which overwrites them. Only
     * the one-argument constructor keeps them.
     */
    private var title: String? = null
    private var textColorResId: Int = R.color.color_underline_radio_text
    /**
     * Stored in pixels.
     */
    private var textSize = 16f
    private var underlineColorResId: Int = R.color.color_underline_radio_underline
    private var underlineHeight = 2f

    fun build() {
        // createUnderlineView calls createRadioButton itself, so this one call builds both views.
        createUnderlineView()
    }

    fun createRadioButton() {
        mRadioButton = RadioButton(context).apply {
            // Removing the radio circle leaves only the centred text.
            buttonDrawable = null
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            setTextColor(resources.getColorStateList(textColorResId, null))
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        addView(mRadioButton)
    }

    fun createUnderlineView() {
        mUnderlineView = View(context).apply {
            setBackgroundResource(R.drawable.background_stroke_20)
            backgroundTintList = resources.getColorStateList(underlineColorResId, null)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.convertDpToPixel(underlineHeight)).apply {
                // The button is MATCH_PARENT, so it also covers the bottom-aligned line.
                addRule(ALIGN_PARENT_BOTTOM)
            }
        }

        addView(mUnderlineView)

        // Added after the line, so the button draws above it.
        createRadioButton()
    }

    fun setChecked(isChecked: Boolean) {
        mRadioButton.isChecked = isChecked
        // A tap changes only the button, so the line follows only when this method is called, for
        // example from the checked-change listener.
        mUnderlineView.isSelected = isChecked
    }

    fun setCheckedChangeListener(checkedChangeListener: (buttonView: CompoundButton, isChecked: Boolean) -> Unit) {
        mRadioButton.setOnCheckedChangeListener(checkedChangeListener)
    }

    fun setTextColor(@ColorRes res: Int) {
        // Takes effect only when the radio button is next created.
        textColorResId = res
    }

    fun setTextSize(textSize: Float) {
        // The argument is in dp and is stored in pixels, to match how createRadioButton applies
        // it.
        this.textSize = DisplayUtil.convertDpToPixel(textSize).toFloat()
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setUnderlineColor(@ColorRes res: Int) {
        underlineColorResId = res
    }

    fun setUnderlineHeight(underlineHeight: Float) {
        // In dp, like the attribute value.
        this.underlineHeight = underlineHeight
    }
}
