/*
 * Extends RecyclerView with a vertical linear layout and a scroll listener that calls a registered
 * callback once the last adapter item is completely visible during a scroll. A timestamp shared
 * across scroll events throttles the callback to at most one call per delay window. Nothing fires
 * until setOnScrollEndCallback supplies a callback.
 */
package care.shp.services.vod.component

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.common.utils.DeLog

class PageRecyclerView : RecyclerView {

    private var mLastScrollEnded: Long = 0
    /**
     * This is the minimum gap in milliseconds between two callback calls. The starting timestamp
     * of 0 lets the first qualifying scroll through.
     */
    private var mScrollEndDelay: Int = 1000

    private var onScrollEnd: (() -> Unit)? = null

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
    }

    private val mDataCount: Int
        get() = adapter?.itemCount ?: 0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        layoutManager = LinearLayoutManager(context)

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skips calls with no movement, such as those RecyclerView makes after a layout
                // pass.
                if (dx == 0 && dy == 0) return

                val lastVisiblePosition = (layoutManager as LinearLayoutManager)
                    .findLastCompletelyVisibleItemPosition()

                val maxSize = mDataCount
                if (System.currentTimeMillis() - mLastScrollEnded > mScrollEndDelay) {
                    // With 10 items the callback fires only when index 9 is completely visible,
                    // because 9 + 1 == 10.
                    if (lastVisiblePosition + 1 == maxSize) {
                        onScrollEnd?.invoke()
                        mLastScrollEnded = System.currentTimeMillis()
                        DeLog.d(javaClass.name, ":: onScrollEnded ==> lastVisiblePosition:${lastVisiblePosition + 1}, dataSize:${maxSize - 1}")
                    }
                }
            }
        })
    }

    /**
     * Passing null, or calling with no argument, clears the callback.
     */
    fun setOnScrollEndCallback(onScrollEnd: (() -> Unit)? = null) {
        this.onScrollEnd = onScrollEnd
    }
}
