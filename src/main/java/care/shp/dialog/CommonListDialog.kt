/*
 * Shows a dialog with a title, an optional description, a tappable list, an optional search box
 * and one close button. A row tap sends an index to the callback and then dismisses the dialog.
 * onCreate builds every view and reads search, searchHint, description and textWatcher, so these
 * must be set before the dialog is shown. The setRestaurantList, setSearchRestaurantList,
 * settingOptionListDialogAdapter, setVisible and setEmptyResultFilter methods use views held in
 * lateinit fields or reached through !!, so they work only after onCreate has run. Search text
 * flows through setFilter into the Filter of the current ListDialogAdapter, which narrows the rows
 * shown.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.CommonWorkPlaceRestaurantList

/**
 * 제목 + 리스트(검색 기능 포함) 다이얼로그
 */
class CommonListDialog(
    context: Context,
    private val isOutTouch: Boolean,
    private val leftButtonText: String,
    private val titleText: String,
    private val list: List<String>,
    private val callback: IListClickCallback?
) : Dialog(context) {
    /**
     * Read only in initViews, and only a non-null value makes the description row visible.
     */
    private var description: String? = null
    /**
     * Nothing in this class sets this to true.
     */
    private var backPressCancelable = false // 뒤로가기 취소 가능/불가능 여부
    /**
     * Read when the views are built and again by the set...List methods; changing it after show
     * does not resize the list or set its empty view.
     */
    @JvmField var search: Boolean = false
    fun setSearch(search: Boolean) { this.search = search }
    /**
     * Copied to the search field only once, in initViews.
     */
    var searchHint: String? = null
    private val hideRightButton = true // 오른쪽 버튼 숨김 여부(default : true)
    private lateinit var listDialogAdapter: ListDialogAdapter
    private lateinit var lvList: ListView
    private lateinit var tvNoData: TextView
    /**
     * Starts as the constructor list and is replaced only by a non-empty setRestaurantList call.
     */
    private var itemList: List<String> = list // list that row clicks resolve against
    /** *******************************************************************************************
     * Search 기능 관련 속성
     ******************************************************************************************* */
    private var searchLayout: FrameLayout? = null
    /**
     * When set, it receives every text change instead of the built-in setFilter.
     */
    private var textWatcher:  ((s: Editable) -> Unit)? = null

    /**
     * super is never called, so the back key does nothing unless backPressCancelable is true.
     */
    override fun onBackPressed() {
        if (backPressCancelable) {
            cancel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(isOutTouch) //바깥레이어 클릭시 닫힘 여부

        // Has to run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.let {
            val lpWindow = WindowManager.LayoutParams()

            lpWindow.gravity = Gravity.CENTER or Gravity.CENTER

            // A fresh LayoutParams replaces the window's attributes, so the dialog spans the full
            // width and is centred.
            lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lpWindow
        }
        this.window?.decorView?.getWindowVisibleDisplayFrame(
            Rect()
        )
        setContentView(R.layout.widget_list_dialog_layout)
        // initViews runs after setContentView because it looks up views in that layout.
        initViews()
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun setTextWatcher(textWatcher: (s: Editable) -> Unit) {
        this.textWatcher = textWatcher
    }

    /**
     * Binds the title, description, list, buttons and search field, and stores the list, the
     * empty-state text and the search frame in fields for the later setters.
     */
    private fun initViews() {
        val tvTitle: TextView = findViewById(R.id.tv_dialog_title)
        // A title that StringUtil.isEmpty treats as empty hides the title row completely.
        if (StringUtil.isEmpty(titleText)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = titleText
        }
        tvNoData = findViewById(R.id.tv_no_data)
        description?.let {
            val tvDescription: TextView = findViewById(R.id.tv_dialog_description)
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = it
        }

        // Rows come from the constructor list; the adapter keeps its own unfiltered copy to filter
        // against.
        listDialogAdapter = ListDialogAdapter(context, list)
        // This local shadows the field and is copied into it at the end of this block.
        val lvList: ListView = findViewById(R.id.lv_dialog)
        lvList.visibility = View.VISIBLE

        lvList.adapter = listDialogAdapter
        // Maps the tapped filtered row back to its index in the currently shown list by string
        // equality. Duplicates resolve to the first match. The dialog dismisses even when nothing
        // matches.
        lvList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                for (index in itemList.indices) {
                    // getItem returns the filtered row's string, so the index is found in
                    // itemList, not in the filtered positions; for example, with ["a","b","ab"]
                    // filtered by "b", tapping row 1 ("ab") reports 2.
                    if (itemList[index] == parent.adapter.getItem(position)) {
                        callback?.onItemClicked(index)
                        break
                    }
                }
                dismiss()
            }

        // In search mode the list gets a fixed 191dp height, and tvNoData appears whenever the
        // filter leaves no rows.
        if (search) {
            lvList.layoutParams.height = DisplayUtil.convertDpToPixel(191f)
            lvList.emptyView = tvNoData
        }
        this.lvList = lvList

        val btnLeft: Button = findViewById(R.id.btn_left)
        btnLeft.text = leftButtonText
        btnLeft.visibility = View.VISIBLE
        btnLeft.setOnClickListener {
            dismiss()
        }

        val btnRight:Button = findViewById(R.id.btn_right)
        // hideRightButton is a val set to true, so this branch always hides the right button.
        if (hideRightButton) {
            btnRight.visibility = View.GONE
        } else {
            btnRight.visibility = View.VISIBLE
        }
        btnRight.setOnClickListener {
            dismiss()
        }

        val flSearch: FrameLayout = findViewById(R.id.fl_search)
        flSearch.visibility = if (search) View.VISIBLE else View.GONE
        searchLayout = flSearch
        val etSearch:EditText = findViewById(R.id.et_search)
        etSearch.hint = searchHint
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // A custom textWatcher replaces the default filtering entirely; without one, each edit
            // refilters the adapter.
            override fun afterTextChanged(s: Editable) {
                textWatcher?.let {
                    it(s)
                }?:run {
                    setFilter(s)
                }
            }

        })
    }

    /**
     * Removes every space character, then trims leading and trailing characters at or below ' '
     * (tabs, newlines), lowercases the rest and hands it to the adapter's Filter. For example, "
     * Ab c\t" becomes "Abc\t", the loop stops with i=0 and j=2, and "abc" is filtered. Empty input
     * gives i=0 and j=-1, so "" is filtered, and every row matches it.
     */
    fun setFilter(s: Editable?) {
        if(s == null) return
        val text = s.toString().replace(" ".toRegex(), "")
        val len = text.length
        var startFound = 0
        var i = 0
        var j = len - 1
        // 앞뒤 공백 문자 제거
        while (i <= j) {
            // Checks the character at i while the start is still being searched for, and the one
            // at j after that.
            var isLetter = text[if (startFound == 0) i else j].code > ' '.code
            if (startFound == 0) {
                if (!isLetter) {
                    i++
                } else {
                    startFound = 1
                }
            } else {
                if (isLetter) {
                    break
                }
                j--
            }
        }

        // Filter.filter runs performFiltering off the main thread and publishResults on it, so the
        // rows change after this call returns.
        listDialogAdapter.filter.filter(text.subSequence(i, j + 1).toString().lowercase(AppUtil.getLocale()))
    }

    /**
     * Changes only the text; a title that was hidden at creation for being empty stays hidden.
     */
    override fun setTitle(title: CharSequence?) {
        val tvTitle: TextView = findViewById<View>(R.id.tv_dialog_title) as TextView
        tvTitle.text = title
    }

    /**
     * Keeps the source list unchanged and shows filteredList, which starts as the whole source and
     * is swapped by the filter or cleared by setEmptyFilteredItem.
     */
    private inner class ListDialogAdapter(val context: Context, listData: List<String>) :
        BaseAdapter(), Filterable {
        private val sourceList: List<String> = listData
        private val itemFilter: ItemFilter

        private var filteredList : List<String>

        override fun getCount(): Int {
            return filteredList.size
        }

        override fun getItem(position: Int): Any {
            return filteredList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is already a ViewHolder, so it is reused and only its text is reset.
            val item: ViewHolder = convertView as ViewHolder? ?: ViewHolder(parent.context)
            val listItem = filteredList[position]
            item.mTvListName.text = listItem
            return item
        }

        /**
         * Empties the shown rows without touching the source; in search mode the empty view then
         * appears.
         */
        fun setEmptyFilteredItem() {
            filteredList = arrayListOf()
            notifyDataSetChanged()
        }

        override fun getFilter(): Filter {
            return itemFilter
        }

        inner class ItemFilter : Filter() {
            /**
             * Case-insensitive substring match that keeps the source order; for example, the
             * constraint "Ab" keeps "Cabin" and "ab" but drops "bA".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterString = constraint.toString().lowercase(AppUtil.getLocale())
                val results = FilterResults()

                val size = sourceList.size
                val list = ArrayList<String>(size)
                for (i in 0 until  size) {
                    val filterableString = sourceList[i].lowercase(AppUtil.getLocale())
                    if (filterableString.contains(filterString)) {
                        list.add(sourceList[i])
                    }
                }
                results.values = list
                results.count = list.size

                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The values are always the ArrayList built in performFiltering above.
                filteredList = results.values as List<String>
                notifyDataSetChanged()
            }
        }

        init {
            itemFilter = ItemFilter()
            filteredList = listData
        }
    }

    fun setVisible(visible : Boolean) {
        // INVISIBLE keeps the list's space in the layout, unlike the GONE used by the set...List
        // methods.
        lvList.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * For a null or empty list, it hides the list and shows tvNoData while keeping the previous
     * adapter and itemList.
     */
    fun setRestaurantList(workplaceRestaurantList: List<String>?) {
       if (search)  searchLayout!!.visibility = View.VISIBLE
       else searchLayout!!.visibility = View.GONE

       // Item clicks resolve against this list once it is shown.
       if (workplaceRestaurantList != null && workplaceRestaurantList.isNotEmpty()) {
           lvList.visibility = View.VISIBLE
           tvNoData.visibility = View.GONE
           // Replacing the field points setFilter and setEmptyResultFilter at the new rows.
           listDialogAdapter = ListDialogAdapter(context, workplaceRestaurantList)
           lvList.adapter = listDialogAdapter
           itemList = workplaceRestaurantList
       } else {
           lvList.visibility = View.GONE
           tvNoData.visibility = View.VISIBLE
       }
    }

    /**
     * Shows restaurant entries with position-based clicks. Because these rows are never filtered,
     * the position is the index in the given list. listDialogAdapter is not replaced, so setFilter
     * keeps acting on the earlier string adapter, not on these rows.
     */
    fun setSearchRestaurantList(workplaceRestaurantList: List<CommonWorkPlaceRestaurantList>?) {
        if (search)  searchLayout!!.visibility = View.VISIBLE
        else searchLayout!!.visibility = View.GONE
        if (workplaceRestaurantList != null && workplaceRestaurantList.isNotEmpty()) {
            lvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
            val searchAdapter = ListSearchDialogAdapter(workplaceRestaurantList)
            lvList.adapter = searchAdapter
            lvList.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    callback?.onItemClicked(position)
                    dismiss()
                }
        } else {
            lvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }

    private inner class ListSearchDialogAdapter constructor(private val restaurantList: List<CommonWorkPlaceRestaurantList>?) :
        BaseAdapter() {

        override fun getItem(position: Int): CommonWorkPlaceRestaurantList {
            return restaurantList!![position]
        }

        override fun getCount(): Int {
            return restaurantList!!.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val viewHolder = convertView as ViewHolder? ?: ViewHolder(parent.context)

            if (!restaurantList.isNullOrEmpty()) {
                viewHolder.mTvListName.text =
                    if (restaurantList[position].restaurantId == null) restaurantList[position].workPlaceNm else restaurantList[position].restaurantNm
            }

            return viewHolder
        }
    }

    /**
     * Shows (flag, label) pairs. A tap is matched back to its index in the given list by Pair
     * equality, which compares both members, so the first equal pair wins. A null list shows no
     * rows, but the list stays visible.
     */
    fun settingOptionListDialogAdapter(list: ArrayList<Pair<Int, String>>?) {
        lvList.visibility = View.VISIBLE
        tvNoData.visibility = View.GONE
        val listDialogAdapter = SHPMallListDialogAdapter()
        lvList.adapter = listDialogAdapter
        lvList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                run {
                    list?.let {
                        for (idx in it.indices) {
                            if (it[idx] == parent.adapter.getItem(position)) {
                                callback?.onItemClicked(idx)
                                break
                            }
                        }
                    }
                    dismiss()
                }
            }
        // Clearing first means that repeated calls replace the rows instead of appending to them.
        listDialogAdapter.clearAll()
        listDialogAdapter.addAll(list)
    }

    private inner class SHPMallListDialogAdapter : BaseAdapter() {
        private val items = ArrayList<Pair<Int, String>>()

        fun addAll(list: ArrayList<Pair<Int, String>>?) {
            list ?: return
            items.addAll(list)
            notifyDataSetChanged()
        }

        fun clearAll() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item: ViewHolder = convertView as ViewHolder? ?: ViewHolder(parent.context)
            // A flag of zero or less marks the row disabled: for example, (0,"A") is disabled and
            // (3,"B") is enabled. A disabled row's label is drawn selected, and its touch listener
            // returns true, consuming touches on the label; enabled rows return false and let
            // touches through.
            val isDisable = items[position].first <= 0
            with(item.mTvListName) {
                isSelected = isDisable
                text = items[position].second ?: ""
                setOnTouchListener { v, event -> isDisable }
            }
            return item
        }
    }

    fun setEmptyResultFilter() {
        // Acts on whichever ListDialogAdapter listDialogAdapter currently holds.
        listDialogAdapter.setEmptyFilteredItem()
    }

    /**
     * The row view itself, which inflates layout_list_item into this LinearLayout so that each
     * adapter can cast a recycled convertView back to it.
     */
    private inner class ViewHolder(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
        lateinit var mTvListName: TextView

        private fun inflateItem(context: Context) {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.layout_list_item, this)
            mTvListName = findViewById(R.id.tv_list_name)
        }

        init {
            inflateItem(context)
        }
    }

    companion object
}
