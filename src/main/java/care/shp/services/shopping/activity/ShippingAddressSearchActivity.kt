/*
 * Lets the user pick a city and then a sigungu from lists the server supplies, choose a search
 * type and enter text, then search addresses page by page and return the picked zip code and
 * address to the caller through setResult. Each request goes through requestManager with its own
 * listener. The city and sigungu listeners fill zipCodeList and open a list dialog whose click
 * callback writes into selectedAddrArr. The search listener replaces the list, while the next-page
 * listener appends to it, and both use lastSearchParams, mPageNo and nextPageYn. Every listener
 * resends its own request when onSuccess reports refreshToken.
 */
package care.shp.services.shopping.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.SHPMallAddressSearchModel
import care.shp.services.shopping.adapter.ShippingAddressSearchAdapter

class ShippingAddressSearchActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    private lateinit var rgType: RadioGroup
    private lateinit var tvSelectCity: TextView
    private lateinit var tvSelectSigungu: TextView
    private lateinit var etSearch: EditText
    private lateinit var llInitData: LinearLayout
    private lateinit var llNoData: LinearLayout
    private lateinit var llData: LinearLayout
    private lateinit var lvView: ListView

    private lateinit var itemAdapter: ShippingAddressSearchAdapter
    private var nextPageYn: String? = null
    private var scrolledToEnd = false

    /**
     * Indexes 0, 1 and 2 are chosen in onCheckedChanged for rb_road_name, rb_area_code and
     * rb_building_name, and selectedType is sent as the first search parameter.
     */
    private val codes = arrayOf("R", "J", "B")
    /**
     * One list is shared by both dialogs and is overwritten by each city or sigungu response, so a
     * click position always indexes the list that was loaded last.
     */
    private var zipCodeList = ArrayList<String>()

    private var selectedType = codes[0]
    /**
     * Holds the city at index 0 and the sigungu at index 1, with a single space meaning nothing is
     * chosen; validation trims before checking, so " " counts as unselected.
     */
    private val selectedAddrArr = arrayOf(" ", " ")
    /**
     * Starts at 1 for every new search and is raised by one for each next-page load.
     */
    private var mPageNo = 1
    // Type, text, city and sigungu of the last search sent, reused when paging.
    private var lastSearchParams = arrayOf(codes[0], "", " ", " ")

    private val listenerCity = object : IListClickCallback {
        override fun onItemClicked(position: Int) {
            // Picking a city also clears the sigungu, through updateSelectedLabel(0).
            selectedAddrArr[0] = zipCodeList[position]
            updateSelectedLabel(0)
        }
    }

    private val listenerSigungu = object : IListClickCallback {
        override fun onItemClicked(position: Int) {
            selectedAddrArr[1] = zipCodeList[position]
            updateSelectedLabel(1)
        }
    }

    private val cityRequestListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@ShippingAddressSearchActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestCity()
                return
            }
            // The cast throws ClassCastException if the response is of another type.
            val rs = result as SHPMallAddressSearchModel.RS
            zipCodeList = convertToAreaNames(rs.zipcode?.zipcodeList)
            showListDialog(listenerCity)
        }
    }

    private val sigunguRequestListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@ShippingAddressSearchActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestSigungu()
                return
            }
            val rs = result as SHPMallAddressSearchModel.RS
            // An empty or missing sigungu list shows an alert instead of an empty dialog.
            if (rs.zipcode?.zipcodeList.isNullOrEmpty()) {
                DialogUtil.showAlertDialog(this@ShippingAddressSearchActivity, getString(R.string.no_search_result), null)
                return
            }
            // The isNullOrEmpty check above means zipcode and its list are non-null here.
            zipCodeList = convertToAreaNames(rs.zipcode!!.zipcodeList)
            showListDialog(listenerSigungu)
        }
    }

    private val searchRequestListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@ShippingAddressSearchActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestSearch()
                return
            }
            val rs = result as SHPMallAddressSearchModel.RS
            // All three panels are hidden first, so exactly one becomes visible when zipcode is
            // present, and none when it is null.
            llInitData.visibility = View.GONE
            llNoData.visibility = View.GONE
            llData.visibility = View.GONE

            rs.zipcode?.let { zipcode ->
                if (zipcode.zipcodeList.isNullOrEmpty()) llNoData.visibility = View.VISIBLE else llData.visibility = View.VISIBLE
                nextPageYn = zipcode.nextPageYn
                lvView.adapter = itemAdapter
                itemAdapter.iAdapterItemClickListener = itemClickListener
                // A first-page response replaces the list contents, while nextPageRequestListener appends to
                // them.
                itemAdapter.clearAll()
                itemAdapter.addAll(zipcode.zipcodeList)
            }
        }
    }

    private val nextPageRequestListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Undoes the increment made before the request, so the next scroll to the end asks for
            // the same page again; for example, a failed page 2 sets mPageNo back to 1, and the
            // retry raises it to 2 again.
            --mPageNo
            DialogUtil.showFailDialog(this@ShippingAddressSearchActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestSearchNextPage()
                return
            }
            val rs = result as SHPMallAddressSearchModel.RS
            // Becomes null when zipcode is missing, and since paging only stops on "N", a later
            // scroll still asks for another page.
            nextPageYn = rs.zipcode?.nextPageYn
            itemAdapter.iAdapterItemClickListener = itemClickListener
            itemAdapter.addAll(rs.zipcode?.zipcodeList)
        }
    }

    private val itemClickListener = object : ShippingAddressSearchAdapter.IAdapterItemClickListener {
        override fun onItemClick(zipCode: String, address: String, addAddress: String) {
            val intent = Intent().apply {
                // The caller reads the results under the keys "zipcode", "address" and
                // "Add_Address".
                putExtra("zipcode", zipCode)
                putExtra("address", address)
                putExtra("Add_Address", addAddress)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun initView() {
        rgType = findViewById<RadioGroup>(R.id.rg_type).apply { setOnCheckedChangeListener(this@ShippingAddressSearchActivity) }
        tvSelectCity = findViewById(R.id.tv_select_city)
        tvSelectSigungu = findViewById(R.id.tv_select_sigungu)
        etSearch = findViewById(R.id.et_search)
        llInitData = findViewById(R.id.ll_init_data)
        llNoData = findViewById(R.id.ll_no_data)
        llData = findViewById(R.id.ll_data)
        lvView = findViewById<ListView>(R.id.lv_view).apply {
            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    // Worked example: firstVisibleItem 10, visibleItemCount 5 and totalItemCount
                    // 15 give 15 >= 15, so this is true; an empty list always gives false.
                    scrolledToEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                }

                // Loads the next page once scrolling stops at the end of the list
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrolledToEnd) {
                        // Only an explicit "N" stops paging, so null or any other value goes on to
                        // fetch the next page.
                        if ("N" == nextPageYn) return
                        // The page number is raised before sending, and nextPageRequestListener
                        // lowers it again on failure.
                        ++mPageNo
                        requestSearchNextPage()
                    }
                }
            })
        }
        // These clicks are sent to onClick below.
        findViewById<View>(R.id.rl_select_city).setOnClickListener(this)
        findViewById<View>(R.id.rl_select_sigungu).setOnClickListener(this)
        findViewById<View>(R.id.button_search).setOnClickListener(this)
    }

    private fun setView() {
        updateSearchHint()
        itemAdapter = ShippingAddressSearchAdapter()
    }

    private fun convertToAreaNames(zipCodeList: ArrayList<SHPMallAddressSearchModel.RS.ZipCodeVO.ZipCodeList>?): ArrayList<String> =
        ArrayList<String>().apply {
            if (!zipCodeList.isNullOrEmpty()) {
                for (zipCode in zipCodeList) {
                    // Throws NullPointerException if any entry lacks areaNm.
                    add(zipCode.areaNm!!)
                }
            }
        }

    private fun validateInput(): Boolean {
        return when {
            // The checks run in order and only the first failure is shown: city, then sigungu,
            // then search text.
            StringUtil.isEmpty(selectedAddrArr[0].trim { it <= ' ' }) -> {
                DialogUtil.showAlertDialog(this, getString(R.string.shopping_select_city_message), null)
                false
            }
            // When the city is exactly "세종", a missing sigungu is allowed.
            StringUtil.isEmpty(selectedAddrArr[1].trim { it <= ' ' }) && "세종" != selectedAddrArr[0] -> {
                DialogUtil.showAlertDialog(this, getString(R.string.shopping_select_sigungu_message), null)
                false
            }
            StringUtil.isEmpty(etSearch.text.toString().trim { it <= ' ' }) -> {
                DialogUtil.showAlertDialog(this, getString(R.string.shopping_search_address_input_detail), null)
                false
            }
            else -> true
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        selectedType = when (checkedId) {
            R.id.rb_road_name -> codes[0]
            R.id.rb_area_code -> codes[1]
            R.id.rb_building_name -> codes[2]
            else -> codes[0]
        }
        updateSearchHint()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_select_city -> requestCity()
            R.id.rl_select_sigungu -> {
                // Tapping the sigungu selector does nothing until a city has been chosen.
                if (StringUtil.isEmpty(selectedAddrArr[0].trim { it <= ' ' })) return
                requestSigungu()
            }
            R.id.button_search -> {
                if (validateInput()) {
                    // A new search always starts from page 1.
                    mPageNo = 1
                    requestSearch()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_address_search)
        initActionBar(false, getString(R.string.shopping_search_address_title))
        initView()
        setView()
    }

    private fun requestSearch() {
        // The inputs are snapshotted here, so next-page requests keep using this search even if
        // the user later edits the text, type or area.
        lastSearchParams = arrayOf(selectedType, etSearch.text.toString(), selectedAddrArr[0], selectedAddrArr[1])
        requestManager.sendRequest(
            this,
            SHPMallAddressSearchModel(
                lastSearchParams[0],
                lastSearchParams[1],
                lastSearchParams[2],
                lastSearchParams[3],
                mPageNo.toString()
            ),
            searchRequestListener
        )
    }

    /**
     * This sends the same parameters as the last requestSearch, but its listener appends the page rather
     * than resetting the list.
     */
    private fun requestSearchNextPage() {
        requestManager.sendRequest(
            this,
            SHPMallAddressSearchModel(
                lastSearchParams[0],
                lastSearchParams[1],
                lastSearchParams[2],
                lastSearchParams[3],
                mPageNo.toString()
            ),
            nextPageRequestListener
        )
    }

    private fun requestSigungu() {
        requestManager.sendRequest(
            this,
            SHPMallAddressSearchModel("C", selectedAddrArr[0]),
            sigunguRequestListener
        )
    }

    private fun requestCity() {
        requestManager.sendRequest(this, SHPMallAddressSearchModel("W"), cityRequestListener)
    }

    private fun updateSearchHint() {
        // Reads the checked button directly rather than selectedType; with nothing checked,
        // hintText is null and the current hint is left as it is.
        val hintText = when (rgType.checkedRadioButtonId) {
            R.id.rb_road_name -> getString(R.string.shopping_road) + getString(R.string.shopping_shipping_search_hint)
            R.id.rb_area_code -> getString(R.string.shopping_number_road) + getString(R.string.shopping_shipping_search_hint)
            R.id.rb_building_name -> getString(R.string.shopping_building_name) + getString(R.string.shopping_shipping_search_hint)
            else -> null
        }
        hintText?.let { etSearch.hint = it }
    }

    private fun updateSelectedLabel(index: Int) {
        when (index) {
            0 -> {
                // Clears the sigungu choice and resets its label, so an old sigungu is never
                // paired with a new city.
                tvSelectCity.text = if (StringUtil.isEmpty(selectedAddrArr[0].trim { it <= ' ' })) getString(R.string.shopping_select_city) else selectedAddrArr[0]
                tvSelectCity.isSelected = true
                selectedAddrArr[1] = " "
                tvSelectSigungu.text = getString(R.string.shopping_select_sigungu)
                tvSelectSigungu.isSelected = false
            }
            1 -> {
                // An empty pick shows the placeholder text instead of a blank label.
                tvSelectSigungu.text = if (StringUtil.isEmpty(selectedAddrArr[1].trim { it <= ' ' })) getString(R.string.shopping_select_sigungu) else selectedAddrArr[1]
                tvSelectSigungu.isSelected = true
            }
        }
    }

    private fun showListDialog(listener: IListClickCallback) {
        val dialog = CommonListDialog(
            this,
            false,
            getString(R.string.common_dialog_btn_msg05),
            getString(R.string.shopping_shipping_search_popup_title),
            zipCodeList,
            listener
        )
        // The dialog is shown only when the activity is in the foreground, so a response that
        // arrives in the background shows nothing.
        if (AppUtil.isForegroundActivity(this)) dialog.show()
    }

    companion object
}
