/*
 * Shows a list of question-and-answer rows in a fragment. onCreateView inflates the layout, binds
 * the container views and fills a ListView with fixed sample strings through QAAdapter. The
 * adapter chooses one of two row views for each item: a waiting row or a reply-completed row. Each
 * row is a LinearLayout subclass that inflates its own layout and masks the name text through
 * QACommonViewHolder. The rows and the write button both read the context stored in onAttach, so
 * they only work once the fragment is attached.
 */
package care.shp.services.shopping.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import care.shp.R
import care.shp.common.utils.CommonUtil
import care.shp.library.util.StringUtil
import care.shp.services.shopping.activity.QAWriteActivity

class QAFragment : Fragment(), View.OnClickListener {

    lateinit var listView: ListView
    lateinit var haveDataLayout: LinearLayout
    lateinit var noDataLayout: LinearLayout

    /**
     * Every one of the six sample strings contains the waiting marker, so every row gets view type
     * 0 and uses the waiting layout.
     */
    private fun setupList() {
        noDataLayout.visibility = View.VISIBLE
        haveDataLayout.visibility = View.GONE

        val list = ArrayList<String>()
        list.apply {
            add("답변대기1")
            add("답변대기2")
            add("답변대기1")

            add("답변대기2")
            add("답변대기3")
            add("답변대기3")

        }

        val adapter = QAAdapter()
        adapter.addAll(list)
        listView.adapter = adapter
        // The listener removes itself on its first call, so CommonUtil sets the list height once,
        // after the adapter's rows have gone through a layout pass, and later layout passes do not
        // recompute it.
        listView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                CommonUtil.setListViewHeightBasedOnChildren(listView)
                listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * This must run before setupList, because setupList reads these lateinit fields; reading one
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    private fun initView(view: View) {
        listView = view.findViewById(R.id.lv_view)
        haveDataLayout = view.findViewById(R.id.ll_have_data)
        noDataLayout = view.findViewById(R.id.ll_no_data)
        view.findViewById<View>(R.id.btn_write_qa).setOnClickListener(this)
    }

    /**
     * This is assigned in onAttach and used by startWriteActivity and both row view constructors,
     * so none of them may run before attachment.
     */
    lateinit var mContext: Context

    fun startWriteActivity() {
        val intent = Intent(mContext, QAWriteActivity::class.java)
        startActivity(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.fragment_qa, container, false)

        initView(v)

        setupList()

        return v
    }

    /**
     * It is an inner class so that the row views it creates can reach the fragment's mContext.
     */
    inner class QAAdapter : BaseAdapter() {

        val items = mutableListOf<String>()

        /**
         * A null list is ignored. Items are appended rather than replaced, so duplicates are kept,
         * and notifyDataSetChanged makes the ListView redraw.
         */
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
         * Declaring two types makes ListView keep a separate recycle pool for each one, so the
         * convertView handed to getView matches the type of its position. The casts in getView
         * rely on this.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        // 0: waiting for a reply, 1: reply completed
        override fun getItemViewType(position: Int): Int {
            // For example, "답변대기2" contains the marker and maps to 0, while a string such as "1"
            // has no marker and maps to 1.
            return if (items[position].contains("답변대기")) 0 else 1
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val type = getItemViewType(position)

            when (type) {

                0 -> {
                    val viewHolder: QAWaitingViewHolder
                    // A recycled row is reused as it is. setView runs in both branches, so the
                    // name is masked again on every bind.
                    if (convertView != null) {
                        viewHolder = convertView as QAWaitingViewHolder
                        viewHolder.setView()
                    } else {
                        viewHolder = QAWaitingViewHolder()
                        viewHolder.setView()
                    }
                    return viewHolder
                }
                1 -> {

                    val viewHolder: QAReplyCompletedViewHolder
                    if (convertView != null) {
                        viewHolder = convertView as QAReplyCompletedViewHolder
                        viewHolder.setView()
                    } else {
                        viewHolder = QAReplyCompletedViewHolder()
                        viewHolder.setView()
                    }
                    return viewHolder
                }
            }
            // This is reached only if the type is neither 0 nor 1.
            return convertView!!
        }
    }

    /**
     * Subclasses must assign the three header TextViews during their own init before
     * maskSecondWord is called, because that method reads nameView.
     */
    open class QACommonViewHolder(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : LinearLayout(context, attrs, defStyleAttr) {


        lateinit var stateView: TextView
        lateinit var nameView: TextView
        lateinit var dateView: TextView

        /**
         * The current name text is passed to StringUtil. When the helper returns null, the text is
         * left unchanged.
         */
        fun maskSecondWord() {
            val result =
                StringUtil.replaceSecondWordWithSpecialCharacters(nameView.text.toString())
            if (result != null) {
                nameView.text = String(result)
            }
        }

    }

    /**
     * The constructor passes the outer fragment's mContext to the base class, so this view can
     * only be created while mContext is set.
     */
    inner class QAWaitingViewHolder(
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) :
        QACommonViewHolder(mContext, attrs, defStyleAttr) {

        init {
            initViews()
        }

        private fun initViews() {
            // Inflating with this as the parent attaches the layout's children directly inside
            // this row view.
            LayoutInflater.from(this@QAFragment.mContext).inflate(R.layout.view_waiting_qa, this)
            val header: LinearLayout = findViewById(R.id.view_item_header_qa)
            stateView = header.findViewById(R.id.tv_reply_state)
            nameView = header.findViewById(R.id.text_name)
            dateView = header.findViewById(R.id.text_date)
        }

        fun setView() {
            maskSecondWord()
        }
    }

    inner class QAReplyCompletedViewHolder(
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) :
        QACommonViewHolder(mContext, attrs, defStyleAttr) {

        lateinit var questionView: TextView
        lateinit var replyView: TextView

        init {
            initViews()

        }

        /**
         * Besides the shared header, this binds the question and reply views, which exist only in
         * the reply-completed layout.
         */
        fun initViews() {
            LayoutInflater.from(this@QAFragment.mContext).inflate(R.layout.view_reply_success_qa, this)

            val header: LinearLayout = findViewById(R.id.view_item_header_qa)
            stateView = header.findViewById(R.id.tv_reply_state)
            nameView = header.findViewById(R.id.text_name)
            dateView = header.findViewById(R.id.text_date)

            questionView = findViewById(R.id.tv_question)
            replyView = findViewById(R.id.tv_reply)
        }

        fun setView() {
            maskSecondWord()
        }

    }


    /**
     * It dispatches by view id; only the write button is registered with this listener in
     * initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_write_qa -> {
                startWriteActivity()
            }
        }
    }
}
