/*
 * Provides a single-food search screen: the user enters a keyword, which is checked, URL-encoded
 * and sent as a MealFoodSearchModel request, and searchListener shows the first result group
 * through MealSearchSingleExpandableAdapter. Choosing an item stores it in selectedMeal and shows
 * the save bar. The save button returns that meal to the caller with RESULT_OK. Going back returns
 * RESULT_CANCELED. The screen reuses the multiple-search layout and hides its selected-meal list
 * and recent-empty text. A go-to-top button appears once the list has scrolled far enough.
 */
package care.shp.services.dashboard.meal.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.MealUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel
import care.shp.model.server.MealFoodSearchModel
import care.shp.services.dashboard.meal.adapter.MealSearchExpandableAdapter
import care.shp.services.dashboard.meal.adapter.MealSearchSingleExpandableAdapter
import java.net.URLEncoder

/**
 * The activity is its own click listener, through the onClick override, and its own scroll
 * listener for the result list.
 */
class MealSearchSingleActivity : BaseActivity(), View.OnScrollChangeListener {
    companion object {
        const val PARAM_MEAL_TYPE = "PARAM_MEAL_TYPE"
        const val PARAM_DATA_INDEX = "PARAM_DATA_INDEX"
        const val PARAM_IMAGE_INDEX = "PARAM_IMAGE_INDEX"

        const val REQUEST_SEARCH = 223447
    }

    private lateinit var editInputKeyword: EditText
    private lateinit var layoutClearInputKeyword: View
    private lateinit var recyclerSearchList: RecyclerView
    private lateinit var textEmptyViewSearch: View

    private lateinit var layoutSave: ViewGroup
    private lateinit var buttonSave: Button

    private lateinit var buttonGoToTop: Button

    private var searchAdapter: MealSearchSingleExpandableAdapter? = null

    private var selectedMeal: MealFoodInfo? = null

    /**
     * Replaced in onCreate by the "meal_type" extra, or by the type MealUtil derives from today's
     * date.
     */
    private var mealType: String = "C01301"
    
    private fun initView() {
        // The shared layout's selected-meal list belongs to multi-selection, so it is hidden here.
        findViewById<View>(R.id.recycler_selected_meal).visibility = View.GONE

        layoutClearInputKeyword = findViewById<View>(R.id.linear_clear_input_keyword).apply {
            setOnClickListener(this@MealSearchSingleActivity)
        }

        editInputKeyword = findViewById<EditText>(R.id.edit_input_keyword).apply {
            hint = ""
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs after the search starts.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) searchKeyword(editInputKeyword.text.toString())
                false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // The right padding is 40dp while the clear control is visible and 20dp when
                    // the text is empty, which leaves room for that control beside the text.
                    layoutClearInputKeyword.visibility = if (s?.isNotEmpty() == true) {
                        editInputKeyword.setPadding(0, 0, DisplayUtil.convertDpToPixel(40f), 0)
                        View.VISIBLE
                    }
                    else {
                        editInputKeyword.setPadding(0, 0, DisplayUtil.convertDpToPixel(20f), 0)
                        View.GONE
                    }
                }
            })
        }

        recyclerSearchList = findViewById<RecyclerView>(R.id.recycler_meal_search).apply {
            setOnScrollChangeListener(this@MealSearchSingleActivity)
            // Leaves 73dp of space below the last row of the result list.
            setPadding(0, 0, 0, DisplayUtil.convertDpToPixel(73f))
        }

        findViewById<View>(R.id.text_empty_recent).visibility = View.GONE
        textEmptyViewSearch = findViewById(R.id.text_empty_search)

        // Starts in whatever visibility the layout gives it; the selection listener switches it
        // between VISIBLE and GONE.
        layoutSave = findViewById<ViewGroup>(R.id.linear_save).apply {  }
        buttonSave = findViewById<Button>(R.id.button_save).apply {
            text = getString(R.string.meal_search_change_button)
            setOnClickListener(this@MealSearchSingleActivity)
        }

        buttonGoToTop = findViewById<Button>(R.id.button_top).apply {
            setOnClickListener(this@MealSearchSingleActivity)
        }
    }

    /**
     * Only the first group is used. With an empty list the adapter becomes null, and the
     * RecyclerView is cleared.
     */
    private fun showSearchResult(data: List<MealFoodSearchResultGroupModel>) {
        searchAdapter = data.getOrNull(0)?.let {
            MealSearchSingleExpandableAdapter(it, mealItemSelectedListener)
        }

        recyclerSearchList.adapter = searchAdapter
    }

    private val mealItemSelectedListener = object : MealSearchExpandableAdapter.OnMealSearchItemSelectedListener {

        override fun onItemSelected(meal: MealFoodInfo) {
            // The adapter is told about every new selection. A deselection only clears
            // selectedMeal and hides the save bar.
            searchAdapter?.changeSelectItem(meal)

            selectedMeal = meal
            layoutSave.visibility = View.VISIBLE
        }

        override fun onItemDeselected(meal: MealFoodInfo) {
            selectedMeal = null
            layoutSave.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.linear_clear_input_keyword -> editInputKeyword.setText("")
            R.id.button_top -> recyclerSearchList.smoothScrollToPosition(0)
            R.id.button_save -> finishWithSelectedMeal()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meal_search_multiple)

        findViewById<CustomActionBar>(R.id.custom_actionbar).apply {
            setTextTitle(getString(R.string.meal_search_title))
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    onHandleBackPressed()
                }
            })
            setUnderLine(false)

            setCustomActionBar(this)
        }

        // A null intent or a missing extra both fall back to the date-based meal type.
        mealType = intent?.getStringExtra("meal_type") ?: MealUtil.getMealType(DateUtil.getTodayDate())

        initView()
    }

    override fun onHandleBackPressed() {
        // The cancel result is set before delegating, so a back action never returns a stale OK
        // result.
        setResult(Activity.RESULT_CANCELED)
        super.onHandleBackPressed()
    }

    override fun onScrollChange(
            v: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
    ) {
        val y = recyclerSearchList.computeVerticalScrollOffset()

        // Offset is in pixels. For example, with a screen height of 1920, the button shows only
        // once the offset passes 3840.
        buttonGoToTop.visibility = if (y > DisplayUtil.screenHeight * 2) View.VISIBLE else View.GONE
    }

    fun searchKeyword(keyword: String) {
        // The trimmed check also rejects input made only of spaces. Such input is cleared from the
        // field, and the keyboard is hidden.
        if (StringUtil.isEmpty(keyword) || StringUtil.isEmpty(keyword.trim())) {
            AppUtil.hideSoftKeyBoard(mContext, editInputKeyword)
            editInputKeyword.setText("")

            ToastUtil.toast(this, R.string.meal_toast_input_keyword)
            return
        } else if (keyword.contains("#") || keyword.contains("그리고")) {
            // Only a single food may be searched here
            ToastUtil.toast(this, R.string.meal_toast_input_keyword_single)
            return
        }

        try {
            // Only the trimmed keyword is encoded, using the charset name held in a string
            // resource.
            val encodeQuery = URLEncoder.encode(keyword.trim(), getString(R.string.encoding_utf_8))

            requestManager.sendRequest(this,
                    MealFoodSearchModel(null, encodeQuery), searchListener)
        } catch (e: Exception) {
        }
    }

    private val searchListener = object : IHTTPListener() {
        override fun <RQ, RS : Any?> onSuccess(
                request: IBaseRequest<RQ, RS>?,
                result: Any?,
                refreshToken: Boolean
        ) {
            // Responses of any other type are ignored.
            if (result is MealFoodSearchModel.RS) {
                // Converts the response before foodList is read, because the size and the adapter
                // both come from foodList.
                result.updateLegacyFormat()

                // The size counts only the first group's items. For example, groups with 3 and 5
                // items give a size of 3. A null data list gives a size of 0 and an empty adapter.
                val size = result.foodList?.data?.let {
                    showSearchResult(it)

                    it.firstOrNull()?.items?.size ?: 0
                } ?: run {
                    showSearchResult(ArrayList())

                    0
                }

                // The empty-search text is shown whenever the first group has no items, or when no
                // data came back at all.
                textEmptyViewSearch.visibility = if (size != 0) View.GONE else View.VISIBLE

                editInputKeyword.requestFocus()
            }
        }

        override fun <RQ, RS : Any?> onFail(
                request: IBaseRequest<RQ, RS>?,
                errorCode: String?,
                errorMessage: String?,
                result: Any?
        ) {
            // Only the error code is passed to the dialog; errorMessage is not used.
            DialogUtil.showFailDialog(this@MealSearchSingleActivity, errorCode, null)
        }
    }

    fun finishWithSelectedMeal() {
        // The selection is written into the activity's own launching intent, which is then
        // returned as the result. If the bar was hidden by a deselection, selectedMeal is null at
        // this point.
        intent.putExtra("ARGUMENT_SEARCH_MEAL_INFO", selectedMeal)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
