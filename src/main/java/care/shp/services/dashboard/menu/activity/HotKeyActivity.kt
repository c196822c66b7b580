/*
 * Shows the user's quick-menu settings screen. On creation it requests the hot key info, keeps
 * only the entries whose dispYn is "Y" in visibleMenuList, and binds them to a ListView through
 * the inner HotKeyAdapter. Rows whose type is "2" show a value and, when tapped, open either the
 * exercise picker or the meal input dialog; every other row shows an on/off switch. Each change
 * goes through registerHotKey, whether it is a switch toggle, a picked exercise or a chosen meal
 * input type. That call sends a single key/value pair to the server and, on success, refilters
 * visibleMenuList from the returned list and redraws the existing adapter.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.model.data.QuickMenuList
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.HotKeyInfoModel
import care.shp.model.server.RegisterHotKeyModel
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity

class HotKeyActivity : BaseActivity() {
    lateinit var lvHotKey : ListView
    lateinit var hotKeyInfoModel: HotKeyInfoModel
    /**
     * Holds the most recent register request; registerListener resends this same object after a
     * token refresh, so it is assigned before every send.
     */
    lateinit var registerHotKeyModel: RegisterHotKeyModel
    var adapter : HotKeyAdapter? = null
    /**
     * Time in milliseconds of the last accepted switch touch, shared by every switch row, so a
     * touch on one row within 500 ms of an accepted touch on another row is also ignored.
     */
    private var lastClickTime = 0L

    /**
     * Cleared and refilled on each registerHotKey call, so every request carries exactly one key
     * and value.
     */
    var params: MutableMap<String, String> = HashMap<String, String>()

    // 표시 대상(dispYn == "Y") 메뉴 리스트
    var visibleMenuList : ArrayList<QuickMenuList> = arrayListOf()

    private fun filterDisplayItems(data: List<QuickMenuList>) {
        // Entries with any other dispYn, including null, are dropped; for example, server entries
        // flagged Y, N, Y leave two rows, and an adapter position is an index into this filtered
        // list, not into the server list.
        visibleMenuList.clear()
        visibleMenuList.addAll(data.filter { it.dispYn == "Y" })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_hot_key_activity)
        initSubPageActionBar("나만의 메뉴 설정")

        // setView must run before loadHotKeyInfo because bindHotKeyList assigns the adapter to
        // lvHotKey, a lateinit field that throws if it is read before being set.
        setView()
        loadHotKeyInfo()
    }
    private fun setView(){
        lvHotKey = findViewById<ListView>(R.id.lv_hotkey)
    }

    /**
     * 핫키 수정
     */
    fun registerHotKey(code: String, attrTypCd: String){
        // For example, registerHotKey("exrcsId", id) leaves params holding only that pair,
        // dropping whatever the previous call put there.
        params.clear()
        params.put(code, attrTypCd)
        registerHotKeyModel = RegisterHotKeyModel(params)
        requestManager.sendRequest(mContext, registerHotKeyModel, registerListener)
    }

    val registerListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if(refreshToken){
                // On a token refresh the same request is resent with this listener, so the data
                // handling below runs only on the retried response.
                requestManager.sendRequest(mContext, registerHotKeyModel, this)
            }else{
                val response = result as RegisterHotKeyModel.RS
                // The screen is refreshed only when quickMenuList is non-null; the existing
                // adapter is redrawn in place, and no redraw happens if bindHotKeyList has not yet
                // created one.
                response.quickMenuList?.let { newList ->
                    filterDisplayItems(newList)
                    for (i in newList){
                        when(i.key){
                            "exrcsId" ->{

                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    fun loadHotKeyInfo(){
        // A new request model is created per load and kept in hotKeyInfoModel so the token-refresh
        // branch of hotKeyInfoListener can resend it.
        hotKeyInfoModel = HotKeyInfoModel()
        requestManager.sendRequest(mContext, hotKeyInfoModel, hotKeyInfoListener)
    }

    val hotKeyInfoListener : IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if(refreshToken){
                requestManager.sendRequest(mContext, hotKeyInfoModel, this)
            }else{
                val response = result as HotKeyInfoModel.RS
                bindHotKeyList(response)
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    fun bindHotKeyList(response: HotKeyInfoModel.RS?) {
        // Returns without touching the list when the response or its quickMenuList is null;
        // otherwise it builds a new adapter on each call, wires its callbacks and attaches it to
        // lvHotKey.
        response?.let {
            val quickMenuList = it.quickMenuList ?: return
            filterDisplayItems(quickMenuList)
            adapter = HotKeyAdapter().also { adapterObj ->
                adapterObj.setOnSwitchChangeListener(object : OnSwitchChangeListener {
                    override fun onChangeListener(position : Int, isChecked : Boolean, switch : CustomSwitch?, tvName: TextView?) {
                        // The name text's selected state follows the switch, and the row's key is
                        // registered with "Y" when on and "N" when off; position comes from the
                        // switch tag set in getView.
                        if(isChecked){
                            tvName?.isSelected = true
                            registerHotKey(visibleMenuList[position].key!!, "Y")
                        }else{
                            tvName?.isSelected = false
                            registerHotKey(visibleMenuList[position].key!!, "N")
                        }
                    }
                })
                adapterObj.setOnViewClickListener(object : OnViewClickListener {
                    override fun onViewClickListener(view: View?) {
                        // The container's tag is the row key set in getView; the exercise key
                        // opens the picker with request code 1001, matched in
                        // onActivityResultCallback, and any other key opens the meal input dialog.
                        if("exrcsId" == view?.tag){
                            val intent = Intent(this@HotKeyActivity, ActivitySelectExerciseActivity::class.java)
                            intent.putExtra("type", ActivitySelectExerciseActivity.ExerciseEvent.EXERCISE_HOTKEY)
                            launchActivityForResult(intent, 1001)
                        }else{
                            showMealInputDialog()
                        }
                    }
                })
            }
            lvHotKey.adapter = adapter
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Results other than RESULT_OK, other request codes or a null data intent change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    data?.let {
                        val exercise = it.getSerializableExtra("exercise") as ActivityExerciseSearchModel.RS.ExerciseItem?
                        // The medium (second) entry, or the only one when there is a single entry.
                        val detail = exercise?.exrcsDetails?.let { it.getOrNull(1) ?: it.firstOrNull() }
                        if(detail != null){
                            // The chosen detail's exerciseId is registered under the exercise key,
                            // and the server reply then refreshes the list through
                            // registerListener.
                            registerHotKey(KEY_EXRCS, detail.exerciseId)
                        }else{
                            ToastUtil.toast(this, "운동정보를 찾을 수 없습니다.")
                        }
                    }
                }
            }

        }
    }

    /**
     * 식사 입력 방법 선택 다이얼로그
     */
    fun showMealInputDialog() {
        // Nothing is shown while the activity is not in the foreground.
        if (!AppUtil.isForegroundActivity(mContext)) {
            return
        }
        val list: MutableList<String> = ArrayList()
        list.add(getString(R.string.meal_direct_input))
        list.add(getString(R.string.meal_search_voice))
        // Indexes line up with the labels added to list, so tapping the first label registers the
        // first code and tapping the second label registers the second.
        val inputTypes = arrayListOf<String>("C06201", "C06202")
        CommonListDialog(
            mContext,
            false,
            getString(R.string.common_dialog_btn_msg05),
            getString(R.string.home_menu_input_meal),
            list,
            object : IListClickCallback {
                override fun onItemClicked(position: Int) {
                    registerHotKey(KEY_MEAL, inputTypes[position])
                }
            }
        ).show()
    }

    /**
     * Reads visibleMenuList directly for its count, items and view types, so it shows whatever the
     * last filterDisplayItems call left there.
     */
    inner class HotKeyAdapter : BaseAdapter() {

        private var switchChangeListener : OnSwitchChangeListener? = null

        fun setOnSwitchChangeListener(onSwitchChangeListener: OnSwitchChangeListener) {
            this.switchChangeListener = onSwitchChangeListener
        }

        private var viewClickListener: OnViewClickListener? = null

        fun setOnViewClickListener(onViewClickListener: OnViewClickListener) {
            this.viewClickListener = onViewClickListener
        }

        /**
         * Built once per inflated row and kept in the row's tag; itemViewType decides at creation
         * which half of the hotkey_item layout is visible and which listener is attached, so a
         * holder fits only rows of that same type.
         */
        inner class HotKeyListHolder(layout: View, itemViewType: Int) {
            val tvName = layout.findViewById<TextView>(R.id.tv_item_name)
            val tvValue = layout.findViewById<TextView>(R.id.tv_value)
            val llContainer = layout.findViewById<LinearLayout>(R.id.ll_container)
            val llSwitch = layout.findViewById<LinearLayout>(R.id.ll_switch)
            val tvSwitchName = layout.findViewById<TextView>(R.id.tv_switch_name)
            val customSwitch = layout.findViewById<CustomSwitch>(R.id.custom_switch)

            init {
                if(VIEW_SWITCH == itemViewType){
                    llContainer.visibility = View.GONE
                    llSwitch.visibility = View.VISIBLE
                    // 500ms 이내의 연속 터치는 무시
                    customSwitch.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            // For example, after an accepted touch at 1000 ms, a touch at 1300 ms
                            // gives 300 < 500 and is consumed before the switch sees it;
                            // lastClickTime moves only on accepted touches.
                            if (System.currentTimeMillis() - lastClickTime < 500) {
                                return@setOnTouchListener true
                            }
                            lastClickTime = System.currentTimeMillis()
                        }
                        false
                    }
                    // The row's position is read back from the tag that getView sets.
                    customSwitch.addSwitchObserver(object : CustomSwitch.CustomSwitchObserver {
                        override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
                            switchChangeListener?.onChangeListener(switchView.tag as Int, isChecked, switchView, tvSwitchName)
                        }
                    })
                }else{
                    llContainer.visibility = View.VISIBLE
                    llSwitch.visibility = View.GONE
                    llContainer.setOnClickListener {
                        viewClickListener!!.onViewClickListener(it)
                    }
                }
            }
        }

        /**
         * Rows cannot be selected or clicked through the ListView itself; interaction comes only
         * from the switch and container listeners set in the holder.
         */
        override fun isEnabled(position: Int) = false

        override fun areAllItemsEnabled() = false

        /**
         * With two types, the ListView recycles switch rows only into switch rows and value rows
         * only into value rows, so the holder kept in a recycled view matches the position's type.
         */
        override fun getViewTypeCount() = 2

        override fun getItemViewType(position: Int): Int {
            val type = visibleMenuList[position].type
            // Any type other than "2", including null, gets a switch row; only "2" gets the value
            // row.
            if("2" != type){
                return VIEW_SWITCH
            }else{
                return VIEW_CUSTOM
            }
        }

        override fun getCount() = visibleMenuList.size

        override fun getItem(position: Int) = visibleMenuList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemViewType = getItemViewType(position)
            val layout = convertView ?: View.inflate(mContext, R.layout.hotkey_item, null)
            // A recycled view reuses its holder, while a freshly inflated one gets a holder built
            // for this position's type.
            val holder = (layout.tag as HotKeyListHolder?) ?: HotKeyListHolder(layout, itemViewType)
            layout.tag = holder
            val quickMenuList = visibleMenuList[position]
            if(VIEW_SWITCH == itemViewType){
                holder.tvSwitchName.text = quickMenuList.name
                // Stored so the switch observer can report which row changed.
                holder.customSwitch.tag = position
                holder.customSwitch.setDefaultChecked("Y" == quickMenuList.value)
                holder.tvSwitchName.isSelected = ("Y" == quickMenuList.value)
            }else{
                // Read back by the row-click callback to choose between the exercise picker and
                // the meal dialog.
                holder.llContainer.tag = quickMenuList.key
                val data = quickMenuList.data!!
                // A data name equal to the barcode label is overwritten in the model itself with
                // the direct input label, so the replacement persists until the list is reloaded.
                if(getString(R.string.meal_search_barcode) == data.name){
                    data.name = getString(R.string.meal_direct_input)
                }
                // Line breaks in the name are replaced with spaces before display.
                holder.tvValue.text = data.name!!.replace("\n", " ")
                holder.tvName.text = quickMenuList.name
            }

            return layout
        }
    }

    /**
     * Implemented in bindHotKeyList; the adapter's switch observer calls it with the row position
     * taken from the switch tag.
     */
    interface OnSwitchChangeListener{
        fun onChangeListener(position : Int, isOn : Boolean, customSwitch: CustomSwitch?, tvName: TextView?)
    }

    /**
     * Implemented in bindHotKeyList; called with the tapped container, whose tag holds the row
     * key.
     */
    interface OnViewClickListener{
        fun onViewClickListener(view : View?)
    }

    companion object{
        private const val KEY_EXRCS = "exrcsId"
        private const val KEY_MEAL = "mealInptTyp"
        /**
         * These values stay between 0 and getViewTypeCount minus one, as the adapter's view-type
         * contract requires.
         */
        private const val VIEW_CUSTOM = 0
        private const val VIEW_SWITCH = 1
    }
}
