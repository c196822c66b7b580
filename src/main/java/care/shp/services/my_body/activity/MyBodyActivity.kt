/*
 * Shows the latest body measurements for one category at a time, with the category picked from a
 * row of tabs. onCreate builds the action bar and views, then loadRecentInfo requests data for the
 * category at currentPosition. Its callback passes the response to setInfo, which attaches the
 * matching record to each item and hands the items to the adapter. Tab changes and results from
 * the input or detail screens either reload the data or switch tabs, so currentPosition is the
 * shared state that decides what is requested and shown. Each row shows the formatted value, a
 * level text and colour, and a scale of up to four buttons.
 */
package care.shp.services.my_body.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.my_body.custom.UnderlineGroupView
import care.shp.services.my_body.model.MyBodyRecentInfoModel
import java.text.DecimalFormat
import kotlin.math.roundToInt

class MyBodyActivity : BaseActivity() {
    lateinit var mRecyclerView: RecyclerView
    private var infoListAdapter: MyBodyInfoListAdapter? = null
    lateinit var mGroupView:UnderlineGroupView

    /**
     * Index into both the tabs and myBodyListDataList; the companion launchers also pass it on as
     * the MY_BODY_CATEGORY_INDEX extra.
     */
    var currentPosition = 0
    /**
     * setInfo writes each item's info field in place on this list.
     */
    val myBodyListDataList = MyBodyDataManager.myBodyListDataMappers

    lateinit var mMyBodyInfoTitleArray: Array<String>

    private fun initActionBar() {
        initActionBar(false, getString(R.string.navi_menu_body_info))

        val layout = findViewById<FrameLayout>(R.id.fl_actionbar)

        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            openInputActivity(this, it)
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            showShareDialog(this, layout, it)
        }
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_guide).setOnClickListener {
            openGuideActivity(this, it)
        }

        mMyBodyInfoTitleArray = resources.getStringArray(R.array.my_body_category_types)

        mGroupView = findViewById<UnderlineGroupView>(R.id.underline_group_view).also {
            it.setTextArray(mMyBodyInfoTitleArray)
            it.setItemSize(107f,50f)
            it.build()
            it.setCheckedChangeListener()
            // The reported position is used directly as an index into myBodyListDataList.
            it.setOnUpdatePositionChanged {position->
                setPage(position)
            }
        }

        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            infoListAdapter = MyBodyInfoListAdapter().also{ adapter ->
                it.adapter = adapter
            }
        }

        findViewById<LinearLayout>(R.id.btn_health_check).setOnClickListener {
            openHealthCheckActivity(this, it)
        }
        findViewById<Button>(R.id.btn_graph).setOnClickListener {
            openDetailActivity(this, it)
        }
    }

    private fun setPage(position: Int) {
        currentPosition = position
        println("${MyBodyActivity::class.java.simpleName} :: setCurrentPositionChanged ==> index:$position")
        loadRecentInfo()
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK results with the shared request code are handled. A missing Intent, or an
        // Intent without the index extra, reloads the current category.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_INPUT_MY_BODY_DATA -> {
                    data?.let { intent ->
                        val index = intent.getIntExtra(MY_BODY_CATEGORY_INDEX, currentPosition)
                        if(index == currentPosition) {
                            loadRecentInfo()
                        }else {
                            mGroupView.setCheck(index)
                            val scrollView = findViewById<HorizontalScrollView>(R.id.horizontal_scroll)
                            // Moves the scroll so the chosen tab's x offset sits at the left edge;
                            // for example, a tab at x=213.6 scrolls to 214.
                            scrollView.scrollTo(mGroupView.getItemView(index).x.roundToInt(),0)
                        }
                    } ?: loadRecentInfo()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body)
        initActionBar()
        initView()
        // Runs after initView, because setInfo needs btn_graph and the adapter; if infoListAdapter
        // were still null, the items would never be shown.
        loadRecentInfo()
    }

    fun setInfo(response: MyBodyRecentInfoModel.RS) {

        // Reads currentPosition again; loadRecentInfo only calls this when the tab has not changed
        // since the request was sent.
        val data = myBodyListDataList[currentPosition]
        var hasInfo = false
        // Each item gets the first response record whose itmCd equals its itemCode, or null when
        // nothing matches or the response has no data.
        data.itemList.forEach {
            it.info = response.getData()?.find { info ->
                info.itmCd == it.itemCode
            }?.also {
                // hasInfo turns true if any matched record has a non-empty chckVlNmbr, even if
                // other items have no value.
                info ->
                info.chckVlNmbr?.let {
                    if(it.isNotEmpty()) {
                        hasInfo = true
                    }
                }
            }
        }
        // The graph button is enabled only when at least one item in this category has a value.
        findViewById<Button>(R.id.btn_graph).isEnabled = hasInfo
        // The setter copies the items into the adapter's own list and refreshes every row.
        infoListAdapter?.data = data.itemList
    }

    fun loadRecentInfo() {
        // The position is captured so a late response is dropped. For example, if tab 0 is
        // requested and the user moves to tab 1 before it arrives, tab 0's data is not drawn under
        // tab 1.
        val position = currentPosition
        val data = myBodyListDataList[position]
        requestManager.sendRequest(this, MyBodyRecentInfoModel(data.category), object: IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                (result as MyBodyRecentInfoModel.RS)
                if (position == currentPosition) {
                    setInfo(result)
                }
            }
        })
    }

    inner class MyBodyInfoListAdapter: RecyclerView.Adapter<MyBodyInfoViewHolder>() {
        val items:ArrayList<MyBodyDataManager.MyBodyListItem> = arrayListOf()

        /**
         * The getter returns the backing list itself; the setter clears it, refills it and calls
         * notifyDataSetChanged.
         */
        var data:ArrayList<MyBodyDataManager.MyBodyListItem> ; get() = items ; set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: MyBodyInfoViewHolder, position: Int) {
            holder.setData(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBodyInfoViewHolder {
            val view = layoutInflater.inflate(R.layout.list_item_my_body_info, parent, false)
            return MyBodyInfoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    inner class MyBodyInfoViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tv_list_item_title)
        val valueView: TextView = v.findViewById(R.id.tv_list_item_value)
        val levelView: TextView = v.findViewById(R.id.tv_list_item_level)

        val radioGroup: RadioGroup = v.findViewById(R.id.rg_value)

        fun setData(item: MyBodyDataManager.MyBodyListItem){
            // Any exception, such as a chckVlNmbr that won't parse as a double, is swallowed and
            // the row falls back to showing no value and no scale.
            try {
                // Stays null when there is no info or chckVlNmbr is null or empty; null then means
                // "show no value and no scale".
                var value:String? = null
                titleView.text = item.title

                item.info?.chckVlNmbr?.let {
                    if(it.isNotEmpty()) {
                        // The item's pattern sets the rounding; for example, a pattern "0.0" turns
                        // "72.36" into "72.4".
                        val format = DecimalFormat(item.inputItem.format)
                        value = format.format(item.info?.chckVlNmbr!!.toDouble())
                    }
                }

                // Value and unit are joined with no separator, and "-" stands in when there is no
                // value.
                valueView.text = "%s%s".format(value ?: "-",item.unit)

                // The record's own level wins. Without one, a missing value shows the no-data text
                // and an existing value shows an empty level.
                val level: String = item.info?.level ?: if(value.isNullOrEmpty())
                getString(R.string.my_body_no_data) else ""



                // This colour is used for both the level text and the checked scale button.
                val color = MyBodyDataManager.getTextColor(this@MyBodyActivity, level)

                levelView.text = level
                levelView.setTextColor(color)

                // The scale is hidden when the item has no steps or no value. A missing index
                // becomes 0, which leaves every button unchecked.
                if(item.maxProgress == 0){
                    radioGroup.visibility = View.GONE
                }else if (value == null) {
                    radioGroup.visibility = View.GONE
                }else{
                    radioGroup.visibility = View.VISIBLE
                    setProgress(item.maxProgress, item.info?.index ?: 0, color)
                }

            }catch (error:Exception) {
                valueView.text = "%s%s".format("-", item.unit)
                levelView.text = getString(R.string.my_body_no_data)
                levelView.setTextColor(MyBodyDataManager.getTextColor(this@MyBodyActivity, null))
                radioGroup.visibility = View.GONE
            }
        }

        /**
         * Maps a 1-based progress onto four fixed buttons. With maxProgress 2, buttons 0 and 3 are
         * shown, and progress 2 becomes 4 and checks child 3. With maxProgress 3, buttons 0, 1 and
         * 3 are shown, and progress 3 checks child 3. Four or more steps show all four buttons.
         */
        fun setProgress(maxProgress:Int, progress:Int, color: Int) {
            // Choose which of the four buttons are shown; the progress is shifted past hidden ones
            var i = progress
            val shownButtons = if (maxProgress == 0) {
                booleanArrayOf(false, false, false, false)
            } else if(maxProgress == 1) {
                booleanArrayOf(false, true, false, false)
            }else if(maxProgress == 2) {
                if(i > 1) {
                    i += 2
                }
                booleanArrayOf(true, false, false, true)
            } else if(maxProgress == 3) {
                if(i > 2) {
                    i += 1
                }
                booleanArrayOf(true, true, false, true)
            }else {
                booleanArrayOf(true, true, true, true)
            }
            // For example, three steps give a weightSum of 3.
            radioGroup.weightSum = maxProgress.toFloat()
            // shownButtons has four entries, so a group with more than four children throws here. setData's
            // catch swallows that exception.
            repeat(radioGroup.childCount) {
                val item = radioGroup.getChildAt(it) as RadioButton
                item.visibility = if(shownButtons[it]) View.VISIBLE else View.GONE
            }

            // Turns the 1-based progress into a child index, so progress 0 checks nothing.
            i = i - 1
            if(i >= 0) {
                radioGroup.visibility = View.VISIBLE
                (radioGroup.getChildAt(i) as RadioButton).let { item->
                    item.isChecked = true
                    ((item.background.mutate() as StateListDrawable).current as GradientDrawable).setColor(color)
                }
            }

        }
    }

    companion object {
        const val MY_BODY_SCROLL_INDEX = "my_body_scroll_index"
        const val MY_BODY_CATEGORY_INDEX = "my_body_category_index"
        const val INTENT_FROM = "intent_from"
        /**
         * The input and detail screens are both launched with this code, so their results go
         * through the same branch in onActivityResultCallback.
         */
        const val REQUEST_CODE_INPUT_MY_BODY_DATA = 16

        fun openInputActivity(activity: MyBodyActivity, it: View) {

            val intent = Intent(activity, MyBodyInputActivity::class.java)
            // Opens the input screen on the current category; the screen can return a different
            // index in MY_BODY_CATEGORY_INDEX.
            intent.putExtra(MY_BODY_CATEGORY_INDEX, activity.currentPosition)
            activity.launchActivityForResult(intent, REQUEST_CODE_INPUT_MY_BODY_DATA)
        }

        fun showShareDialog(activity: MyBodyActivity, layout: FrameLayout, it: View) {
            // Passes the list view and the action bar layout to the dialog helper.
            DialogUtil.showShareDialog(activity, activity.mRecyclerView, layout, null)
        }

        fun openGuideActivity(activity: MyBodyActivity, it: View) {
            activity.startActivity(Intent(activity, MyBodyGuideActivity::class.java))
        }

        fun openHealthCheckActivity(activity: MyBodyActivity, it: View) {
            activity.startActivity(Intent(activity, MyBodyHealthCheckActivity::class.java))
        }

        fun openDetailActivity(activity: MyBodyActivity, it: View) {
            val intent = Intent(activity, MyBodyDetailActivity::class.java)
            intent.putExtra(MY_BODY_CATEGORY_INDEX, activity.currentPosition)
            // Tells the detail screen which screen opened it.
            intent.putExtra(INTENT_FROM, MyBodyActivity::class.java.simpleName)
            activity.launchActivityForResult(intent, REQUEST_CODE_INPUT_MY_BODY_DATA)
        }
    }
}
