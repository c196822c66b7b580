/*
 * Shows a list of review rows in a fragment. onCreateView inflates the layout, binds the container
 * views and fills a ListView with six fixed sample strings through ReviewAdapter. The adapter
 * always builds or reuses one row type, ReviewViewHolder, which inflates its own layout and, on
 * each bind, sets a fixed rating and masks the name. After the first layout pass, CommonUtil sets
 * the list height from its children.
 */
package care.shp.services.shopping.fragment

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import care.shp.R
import care.shp.common.utils.CommonUtil
import care.shp.library.util.StringUtil

class ReviewFragment : Fragment() {


    lateinit var listView: ListView
    lateinit var haveDataLayout: LinearLayout
    lateinit var noDataLayout: LinearLayout

    /**
     * Reads the lateinit views assigned in initView and mContext assigned in onAttach, so it must
     * run after both.
     */
    private fun setupList() {
        noDataLayout.visibility = View.VISIBLE
        haveDataLayout.visibility = View.GONE


        val list = ArrayList<String>()
        list.apply {
            add("1")
            add("2")
            add("3")
            add("4")
            add("5")
            add("6")
        }

        val adapter = ReviewAdapter(mContext)
        adapter.clearAll()
        adapter.addAll(list)
        listView.adapter = adapter
        // The listener removes itself on its first call, so the height is set once, after the rows
        // have been laid out.
        listView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                CommonUtil.setListViewHeightBasedOnChildren(listView)
                listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }

    private fun initView(view: View) {
        haveDataLayout = view.findViewById(R.id.ll_have_data)
        listView = view.findViewById(R.id.lv_view)
        noDataLayout = view.findViewById(R.id.ll_no_data)
    }

    lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val v = inflater.inflate(R.layout.fragment_review, container, false)

        initView(v)

        setupList()

        return v
    }


    /**
     * It is a nested class rather than an inner one, so it gets its context through the
     * constructor instead of from the fragment.
     */
    class ReviewAdapter(val context: Context) : BaseAdapter() {

        val items = mutableListOf<String>()


        fun addAll(list: List<String>?) {
            list ?: return
            items.addAll(list)
            notifyDataSetChanged()
        }


        fun clearAll() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * There is only one view type, so any recycled convertView is a ReviewViewHolder and the
         * cast holds.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val viewHolder: ReviewViewHolder
            if (convertView != null) {
                viewHolder = convertView as ReviewViewHolder
                viewHolder.setView()
            } else {
                viewHolder = ReviewViewHolder(context)
                viewHolder.setView()
            }
            return viewHolder
        }

    }

    class ReviewViewHolder @JvmOverloads constructor(
        private val context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) :
        LinearLayout(context, attrs, defStyleAttr) {

        /**
         * The init block sits above the property declarations. This works because lateinit
         * properties have no initializer that would later overwrite the values assigned in
         * initViews.
         */
        init {
            initViews()
        }

        lateinit var contentLayout: LinearLayout
        lateinit var ratingBar: RatingBar
        lateinit var nameView: TextView
        lateinit var dateView: TextView
        lateinit var goodsView: TextView
        lateinit var commentView: TextView

        fun initViews() {
            LayoutInflater.from(context).inflate(R.layout.view_shopping_review, this)
            contentLayout = findViewById(R.id.ll_layout)
            ratingBar = findViewById(R.id.rb_star)
            nameView = findViewById(R.id.text_name)
            dateView = findViewById(R.id.text_date)
            goodsView = findViewById(R.id.tv_goods)
            commentView = findViewById(R.id.tv_comment)
        }

        /**
         * Every bind sets the same rating of 2.0 and masks the name text. If StringUtil returns
         * null, the name is left as it was.
         */
        fun setView() {
            ratingBar.rating = 2.0f

            val result = StringUtil.replaceSecondWordWithSpecialCharacters(nameView.text.toString())
            if (result != null) {
                nameView.text = String(result)
            }

        }
    }
}
