/*
 * Turns a view tree into a placeholder tree of the same shape for use as a list item. toPreview
 * recurses: each ViewGroup becomes a new empty layout of a matching type whose children are the
 * converted originals, and each leaf becomes a PreView. Every replacement copies the original's
 * layout params and id, so positions and sizes stay close to the real layout. TextViews are
 * resized to fixed placeholder blocks.
 */
package care.shp.library.ui.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import care.shp.library.util.DisplayUtil

/**
 * The holder's itemView is the placeholder tree built from binding.root, while binding still holds
 * the original views, which are not attached to itemView.
 */
class PreviewViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(toPreview(binding.root)) {
    companion object {
        fun leafToPreview(view: View) : View {
            val context: Context = view.context


            // Copy the layout params from the original view
            val replacementView = PreView(context).apply {
                layoutParams = view.layoutParams
                id = view.id
            }

            when (view) {
                is TextView -> {
                    val size = DisplayUtil.convertDpToPixel(50f)

                    val width = if(view.maxWidth > 0) size else ViewGroup.LayoutParams.MATCH_PARENT
                    val height = size

                    // The cast fails if the original view had no layout params, so leaves are
                    // expected to come from an inflated layout. For example, a TextView with
                    // maxWidth 200 becomes a square of the converted 50f dp, and one without a max
                    // width spans the parent at that height.
                    replacementView.layoutParams = (replacementView.layoutParams as ViewGroup.LayoutParams).apply {
                        this.width = width
                        this.height = height
                    }
                }

                is Button -> {
                    return view
                }
            }

            return replacementView
        }

        fun groupToPreview(parent: ViewGroup) : View {
            val context: Context = parent.context

            // Containers other than these three fall back to a FrameLayout, so their children keep
            // their copied params but lose any special arrangement.
            val replaceView = when(parent) {
                is LinearLayout -> {
                    LinearLayout(context)
                }

                is RelativeLayout -> {
                    RelativeLayout(context)
                }

                is ConstraintLayout -> {
                    ConstraintLayout(context)
                }

                else -> {
                    FrameLayout(context)
                }
            }.apply {
                layoutParams = parent.layoutParams
                id = parent.id
            }

            // Children are converted in order, so the placeholder tree keeps the original drawing
            // and layout order.
            parent.children.forEach {
                replaceView.addView(toPreview(it))
            }

            return replaceView

        }

        fun toPreview(view: View) : View {
            return if (view is ViewGroup) groupToPreview(view) else leafToPreview(view)
        }
    }
}
