/*
 * Spinner adapter that draws the closed spinner with one layout and the dropdown rows with
 * another, highlighting rows whose text matches the item currently shown. getView stores its
 * holder in selectedViewHolder, and getDropDownView reads that holder to pick row colors, so
 * highlighting needs at least one prior getView call. The enabled flag only changes the closed
 * view's text color. Row 0 keeps its layout's original divider and top line, while other rows get
 * a solid divider and a hidden top line.
 */
package care.shp.library.ui.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import care.shp.library.R

/**
 * An BaseSpinner adapter
 */
class BaseSpinnerAdapter(context: Context, textViewResourceId: Int, private val items: List<String>) :
    ArrayAdapter<String>(context, textViewResourceId, items) {
    /**
     * Holder of the most recently bound closed view; its text is the reference for dropdown
     * highlighting.
     */
    private var selectedViewHolder: ViewHolder? = null
    private var enabled = true

    companion object {
        private var HIGHLIGHT_COLOR = R.color.color_4a4a4a
        private var NO_HIGHLIGHT_COLOR = R.color.color_ada9a6
        private var DIV_LINE_BACKGROUND_COLOR = R.color.color_4a4a4a
    }

    private inner class DropDownViewHolder(convertView: View) {
        val tvDropDownItem: TextView = convertView.findViewById(R.id.tv_item_title)
        val ivDivider: ImageView = convertView.findViewById(R.id.iv_divider)
        val ivUpLine: View = convertView.findViewById(R.id.iv_spinner_up_line)
        /**
         * Captured when the holder is built, so a recycled row that was given a solid divider can
         * be restored if it is reused at position 0.
         */
        val dividerBackground: Drawable.ConstantState? = ivDivider.background?.constantState
        val upLineVisibility: Int = ivUpLine.visibility
    }

    private inner class ViewHolder(convertView: View) {
        val tvSelectedItem: TextView = convertView.findViewById(R.id.tv_selected_item)
    }

    /**
     * Method to get the dropdown view
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.layout_spinner_item, parent, false)
        }
        // Recycled rows keep their holder in the tag; a new one is built only for a row without
        // one.
        var holder = cv!!.tag as DropDownViewHolder?
        if (holder == null) {
            holder = DropDownViewHolder(cv)
        }
        cv.tag = holder
        holder.tvDropDownItem.text = items[position]
        // If no closed view has been bound yet, the row's text color is left as it was.
        selectedViewHolder?.let {
            if (items.isEmpty()) {
                holder.tvDropDownItem.setTextColor(ContextCompat.getColor(context, NO_HIGHLIGHT_COLOR))
            } else {
                val item = items[position]
                @Suppress("DEPRECATION")
                if (item == it.tvSelectedItem.text.toString()) {
                    holder.tvDropDownItem.setTextColor(
                        ContextCompat.getColor(
                            context,
                            HIGHLIGHT_COLOR
                        )
                    )
                } else {
                    holder.tvDropDownItem.setTextColor(
                        ContextCompat.getColor(
                            context,
                            NO_HIGHLIGHT_COLOR
                        )
                    )
                }
            }
        }

        // Position 3, for example, gets a flat divider and a hidden top line. Position 0 gets a
        // fresh copy of the saved divider drawable via newDrawable and the top line's original
        // visibility.
        if (position != 0) {
            holder.ivDivider.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    DIV_LINE_BACKGROUND_COLOR
                )
            )
            holder.ivUpLine.visibility = View.GONE
        } else {
            holder.ivDivider.background = holder.dividerBackground?.newDrawable()
            holder.ivUpLine.visibility = holder.upLineVisibility
        }
        return cv
    }

    /**
     * Method to get the selected item view
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.layout_spinner_background, parent, false)
        }
        // Binding also records this holder as selectedViewHolder for later dropdown coloring.
        var holder = cv!!.tag as ViewHolder?
        if (holder == null) {
            holder = ViewHolder(cv)
        }
        selectedViewHolder = holder
        cv.tag = holder
        selectedViewHolder?.tvSelectedItem?.text = items[position]
        // Disabled spinners show grey text, and enabled ones show dark grey.
        if (!enabled) {
            selectedViewHolder!!.tvSelectedItem.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_898989
                )
            )
        } else {
            selectedViewHolder!!.tvSelectedItem.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_4a4a4a
                )
            )
        }

        return cv
    }

    /**
     * Only stores the flag; the color changes the next time getView binds the closed view.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
