/*
 * A bottom sheet that shows a list of strings in a ListView and reports which row was tapped. The
 * three show overloads pass the title, the data, the optional button titles and the callback on to
 * BaseBottomDialog.show. The third overload also stores an index to highlight first. The
 * createContentView override builds the list only for string data and passes defaultSelectedIndex
 * to BottomListAdapter, which marks that row. Tapping a row notifies the listener, but only when
 * it is an OnBottomListDialogActionListener, and then dismisses the sheet.
 */
package care.shp.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import care.shp.R
import care.shp.library.util.DisplayUtil
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomListDialog : BaseBottomDialog() {
    private var listView: ListView? = null
    /**
     * -1 means no row is highlighted. Only the third show overload changes it, so on a reused
     * instance a value set earlier stays in place.
     */
    private var defaultSelectedIndex = -1

    fun show(context: Context, title: String? = null, data: List<String>? = null, callback: OnBottomDialogActionListener? = null): Dialog {
        return super.show(context, title, data, null, null, callback)
    }

    fun show(context: Context, title: String? = null, data: List<String>? = null, leftButtonTitle: String? = null, rightButtonTitle: String? = null, callback: OnBottomDialogActionListener? = null): Dialog {
        return super.show(context, title, data, leftButtonTitle, rightButtonTitle, callback)
    }

    /**
     * The index is kept in a field because createContentView reads it when it builds the adapter.
     */
    fun show(context: Context, title: String? = null, data: List<String>?, defaultSelectedIndex: Int, callback: OnBottomDialogActionListener?): Dialog {
        this.defaultSelectedIndex = defaultSelectedIndex

        return super.show(context, title, data, null, null, callback)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun createContentView(context: Context, data: Any, dialog: BottomSheetDialog, callback: OnBottomDialogActionListener?): View? {
        // The list is accepted only if its first element is a String. An empty list, or data of
        // any other type, returns null and no list view is built.
        if (data is List<*> && data.firstOrNull() is String) {
            val listView = ListView(context).also {
                // More than five rows get a fixed height of 240dp so the list scrolls. For
                // example, 6 items give 240dp, while 5 items wrap their content.
                it.layoutParams = if (data.size > 5) {
                    LinearLayout.LayoutParams(MATCH_PARENT, DisplayUtil.convertDpToPixel(240f))
                } else {
                    LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                }
                // This lets the list scroll inside the scrolling container of the bottom sheet.
                it.isNestedScrollingEnabled = true
                it.divider = null
                it.dividerHeight = 0
                it.isDrawSelectorOnTop = false
                // The transparent selector hides the press highlight, so only the adapter's
                // selected row stands out.
                it.selector = ColorDrawable(Color.TRANSPARENT)
                // Only the first element was checked, so every element must be a String for this
                // cast to hold when rows are read.
                @Suppress("UNCHECKED_CAST")
                it.adapter = BottomListAdapter(context, R.layout.list_item_bottom_list_dialog, android.R.id.text1, data as List<String>, defaultSelectedIndex)
                it.setOnItemClickListener { parent, view, position, id -> onListItemSelected(callback, dialog, parent, view, position, id) }
            }
            this.listView = listView

            return listView
        }

        return null
    }

    private fun onListItemSelected(listener: OnBottomDialogActionListener?, dialog: BottomSheetDialog, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Plain OnBottomDialogActionListener instances are not told the position. For them a tap
        // only dismisses the sheet.
        if (listener is OnBottomListDialogActionListener) {
            listener.onListItemClick(position)
        }

        dialog.dismiss()
    }

    /**
     * Row position doubles as the item id. selectedIndex is the one row drawn as selected.
     */
    class BottomListAdapter(private val context: Context, private val layoutResource: Int, private val textViewResourceId: Int, private val items: List<String>, private var selectedIndex: Int = -1) : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): String? = items.getOrNull(position)

        override fun getItemId(position: Int): Long = position.toLong()

        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a fresh row from layoutResource and fills textViewResourceId, if
            // that view exists.
            return LayoutInflater.from(context).inflate(layoutResource, null, false).also {
                getItem(position)?.let {  text ->
                    it.findViewById<TextView>(textViewResourceId)?.also { textView ->
                        textView.text = text

                        // The highlighted row gets the selected and activated states for
                        // state-based drawables. It also gets Roboto at weight 500 on API 28 and
                        // later, where Typeface.create accepts a weight, and bold on older
                        // versions.
                        if (position == selectedIndex) {
                            textView.isSelected = true
                            textView.isActivated = true

                            val medium = ResourcesCompat.getFont(context, R.font.roboto)

                            if (Build.VERSION.SDK_INT >= 28) {
                                textView.typeface = Typeface.create(medium, 500, false)
                            } else {
                                textView.setTypeface(medium, Typeface.BOLD)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The no-op open method lets callers override only the callbacks they need.
     */
    abstract class OnBottomListDialogActionListener : OnBottomDialogActionListener() {
        open fun onListItemClick(position: Int) {

        }
    }
}
