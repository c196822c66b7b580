/*
 * A row of UnderlineRadioButtons built from a title array that works as a single-choice tab strip
 * inside a HorizontalScrollView. Callers set the titles and item size, then call build to add one
 * button per title with the first one checked. Only after that should they call
 * setCheckedChangeListener, which attaches only to children that already exist. Checking a button
 * unchecks the previous one, reports a new index through the position callback, animates the
 * parent's scroll and records checkedPosition.
 */
package care.shp.services.my_body.custom

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import care.shp.library.util.DisplayUtil

class UnderlineGroupView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    private var titleCount: Int = 0
    private val titles = arrayListOf<String>()
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    private var positionChangedCallback: ((position: Int) -> Unit)? = null

    var mPrevScrollXPosition: Int = 0
    private var checkedPosition: Int = -1

    private fun addButtons() {
        (0 until titleCount).forEachIndexed { index, _ ->
            val radioButton = UnderlineRadioButton(context).also {
                // itemWidth and itemHeight are pixels from setItemSize, so setItemSize must run
                // before build, or both are 0.
                it.layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
                if (titles.size > index) it.setTitle(titles[index])
                it.setTextSize(16f)
                it.build()
                if (index == 0) {
                    it.setChecked(true)
                    checkedPosition = 0
                }
            }

            addView(radioButton)
        }
    }

    fun setCheck(position : Int) {
        (getChildAt(position) as UnderlineRadioButton).also {
            it.setChecked(true)
        }
    }

    fun build() {
        addButtons()
    }

    fun setCheckedChangeListener() {
        (0 until childCount).forEachIndexed { index, _ ->
            (getChildAt(index) as UnderlineRadioButton).apply {
                setCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                    if (isChecked) {
                        println("${this@UnderlineGroupView::class.java.simpleName} :: setCheckedChangeListener ==> mCheckedPosition:$checkedPosition, currentPosition:$index")
                        // The previous button is unchecked only when one exists and differs, so
                        // reselecting the same item leaves it checked.
                        if (checkedPosition >= 0 && checkedPosition != index)
                            (this@UnderlineGroupView.getChildAt(checkedPosition) as UnderlineRadioButton).setChecked(false)
                        this.setChecked(true)

                        if (index != checkedPosition) {
                            positionChangedCallback?.invoke(index)
                        }

                        // The scroll target depends on direction. With 100px items, moving from 1
                        // to 3 gives x 300 and a target of 400, and moving back to 2 gives x 200
                        // and a target of 100. Reselecting the current item also takes the
                        // x-minus-width branch.
                        val movePosition = if (index > checkedPosition) {
                            if (index > 1) {
                                this.x.toInt() + this.measuredWidth
                            } else {
                                this.x.toInt()
                            }
                        } else {
                            this.x.toInt() - this.measuredWidth
                        }

                        // Requires the direct parent to be a HorizontalScrollView, whose scrollX
                        // the animator moves over 500ms.
                        ObjectAnimator.ofInt(
                                this@UnderlineGroupView.parent as HorizontalScrollView,
                                "scrollX",
                                movePosition
                        ).apply {
                            duration = 500
                        }.also {
                            it.start()
                        }

                        // Updated last so the direction test above compares against the previously
                        // checked index.
                        checkedPosition = index
                    }
                }
            }
        }
    }

    fun getItemView(position : Int) : UnderlineRadioButton {
        return getChildAt(position) as UnderlineRadioButton
    }

    fun setItemSize(itemWidth: Float, itemHeight : Float) {
        // Converted once here, so the stored values are pixels.
        this.itemWidth = DisplayUtil.convertDpToPixel(itemWidth)
        this.itemHeight = DisplayUtil.convertDpToPixel(itemHeight)
    }

    fun setOnUpdatePositionChanged(currentPositionChanged: (Int) -> Unit) {
        positionChangedCallback = currentPositionChanged
    }

    fun setTextArray(titles : Array<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        // Only stores the titles. Buttons are created later by build, which reads titleCount.
        this.titleCount = this.titles.size
    }
}
