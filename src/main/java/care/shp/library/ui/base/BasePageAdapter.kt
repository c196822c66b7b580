/*
 * ViewPager adapter that inflates one image page per position from a copy of the given resource
 * ids, or an empty array when null. The count comes from pageCount, not the array, so each
 * position must have an entry in imageResources.
 */
package care.shp.library.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import care.shp.library.R

/**
 * PageAdapter for ViewPage selector
 */
class BasePageAdapter(
    private val inflater: LayoutInflater,
    private val pageCount: Int,
    imgResource: IntArray?
) : PagerAdapter() {

    private val imageResources: IntArray = imgResource?.copyOf() ?: IntArray(0)

    override fun getCount(): Int {
        return pageCount
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * The inflated view itself is the page key, which is why isViewFromObject compares by equality
     * and destroyItem casts it back to View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.view_pager_item, null)
        val imageView = view.findViewById<ImageView>(R.id.iv_item)
        imageView.setImageResource(imageResources[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)

    }
}
