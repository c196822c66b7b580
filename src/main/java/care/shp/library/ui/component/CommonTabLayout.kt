/*
 * Material TabLayout that can be filled from XML: when android:entries is set, one text tab per
 * entry is added during construction. The typed array is recycled in finally, even when reading
 * the entries fails.
 */
package care.shp.library.ui.component

import android.content.Context
import android.util.AttributeSet
import care.shp.library.R
import com.google.android.material.tabs.TabLayout

class CommonTabLayout(context: Context, attributeSet: AttributeSet) : TabLayout(context, attributeSet) {
    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CommonTabLayout, 0, 0)
        try {
            if (typedArray.hasValue(R.styleable.CommonTabLayout_android_entries)) {
                val entries =
                    typedArray.getTextArray(R.styleable.CommonTabLayout_android_entries)

                for (s in entries) {
                    this.addTab(this.newTab().setText(s))
                }
            }
        } catch (e: Exception) {
        } finally {
            typedArray.recycle()
        }
    }

    fun setSelectedPosition(position: Int) {
        // The position is zero based and counts tabs in the order they were added.
        this.selectTab(getTabAt(position))
    }
}
