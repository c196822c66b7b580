/*
 * Lets the user pick up to 20 foods from a keyword search or a recent-foods list, or pick a photo
 * instead, and returns the choice to the calling screen. onCreate reads the intent extras and sets
 * up the views, then either searches for the passed keyword or asks for recent foods. Both
 * responses arrive in httpListener, and showSearchResults turns them into one
 * MealSearchExpandableAdapter per group inside a fresh ConcatAdapter. Check and uncheck callbacks
 * keep the tag strip, the save bar, the list padding and the button text in step, with
 * mealSelectedTagAdapter holding the selection. returnResult packs the foods or the picked image
 * URI into the result and finishes.
 */
package care.shp.services.dashboard.meal.activity

import android.content.Intent
import android.os.Bundle
import android.os.LocaleList
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.activity.MediaPickerActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.MealUtil
import care.shp.dialog.TutorialDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.IntentUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel
import care.shp.model.server.MealFoodSearchModel
import care.shp.model.server.MealRecentFoodSearchModel
import care.shp.services.dashboard.meal.adapter.MealSearchExpandableAdapter
import care.shp.services.dashboard.meal.adapter.MealSelectedTagAdapter
import care.shp.services.dashboard.meal.adapter.MealSelectedTagDecoration
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 식사 다중 선택-검색 창
 */
class MealSearchMultipleActivity : BaseActivity(), View.OnScrollChangeListener {
    private lateinit var editInputKeyword: EditText
    private lateinit var layoutClearInputKeyword: View
    private lateinit var recyclerSearchList: RecyclerView
    private lateinit var textEmptyViewSearch: View
    private lateinit var textEmptyViewRecent: TextView
    private lateinit var buttonSave: Button
    private lateinit var layoutSave: ViewGroup
    private lateinit var buttonGoToTop: Button
    /**
     * Keyword passed in by the caller; when it is non-blank, onCreate searches for it at once
     * instead of loading recent foods.
     */
    private var searchKeyword: String? = null
    /**
     * Reset in onCreate to exactly "MEAL_HOME" or "MEAL_TAP" and echoed back as MEAL_RETURN_PATH.
     */
    private var startFrom: String? = "MEAL_HOME"
    /**
     * Replaced in onCreate from the intent or the current time, and sent with every search
     * request.
     */
    private var mealCode: String = "C01301"
    /**
     * Stays at the creation time when the caller passes no intake date; returned unchanged in the
     * result.
     */
    private var intakeDate: Date = Date()
    /**
     * Null until the first response arrives; each response replaces it, and mealTagRemovedListener
     * looks through its child adapters.
     */
    private var concatAdapter: ConcatAdapter? = null
    private lateinit var recyclerViewSelectedMeal: RecyclerView
    /**
     * Holds the selected foods; its itemCount drives the 20-item limit, the save bar's visibility
     * and the button text.
     */
    private lateinit var mealSelectedTagAdapter: MealSelectedTagAdapter

    override fun isNeedTutorial(): Boolean = false

    /**
     * Initializes view components and sets listeners
     */
    private fun initView() {
        recyclerViewSelectedMeal = findViewById(R.id.recycler_selected_meal)
        mealSelectedTagAdapter = MealSelectedTagAdapter(mealTagRemovedListener)
        recyclerViewSelectedMeal.adapter = mealSelectedTagAdapter
        val manager = LinearLayoutManager(this@MealSearchMultipleActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewSelectedMeal.addItemDecoration(
            MealSelectedTagDecoration()
        )
        recyclerViewSelectedMeal.layoutManager = manager

        layoutClearInputKeyword = findViewById<View>(R.id.linear_clear_input_keyword).apply {
            // The lambda reads editInputKeyword only when clicked, so assigning that field a few
            // lines later works; clearing the text fires afterTextChanged, which hides this
            // control again.
            setOnClickListener { editInputKeyword.setText("") }
        }

        editInputKeyword = findViewById(R.id.edit_input_keyword)
        // Locale is set for the text, the text locales and the keyboard hint, so input and IME
        // both default to Korean.
        editInputKeyword.setTextLocale(Locale.KOREA)
        editInputKeyword.textLocales = LocaleList(Locale.KOREA)
        editInputKeyword.imeHintLocales = LocaleList(Locale.KOREA)
        editInputKeyword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                searchFoods(editInputKeyword.text.toString())
            }
            false
        }
        editInputKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // With text present the clear control shows and the right padding grows to 40dp;
                // empty or null text hides it and sets the padding back to 20dp.
                val visible = if (s != null && s.isNotEmpty()) {
                    editInputKeyword.setPadding(
                        0,
                        0,
                        DisplayUtil.convertDpToPixel(40f),
                        0
                    )
                    View.VISIBLE
                } else {
                    editInputKeyword.setPadding(
                        0,
                        0,
                        DisplayUtil.convertDpToPixel(20f),
                        0
                    )
                    View.GONE
                }
                layoutClearInputKeyword.visibility = visible
            }
        })

        recyclerSearchList = findViewById(R.id.recycler_meal_search)
        // Scroll changes feed onScrollChange, which shows or hides the go-to-top button.
        recyclerSearchList.setOnScrollChangeListener(this)
        textEmptyViewRecent = findViewById(R.id.text_empty_recent)
        textEmptyViewSearch = findViewById(R.id.text_empty_search)
        layoutSave = findViewById(R.id.linear_save)
        buttonSave = findViewById<Button>(R.id.button_save).apply {
            // Both buttons share the activity's onClick, which dispatches on view id.
            setOnClickListener(this@MealSearchMultipleActivity)
        }
        buttonGoToTop = findViewById<Button>(R.id.button_top).apply {
            setOnClickListener(this@MealSearchMultipleActivity)
        }
    }

    /**
     * Called by the expandable adapters when a food row is checked or unchecked.
     */
    private val mealItemSelectedListener = object : MealSearchExpandableAdapter.OnMealSearchItemSelectedListener {
        override fun onItemSelected(meal: MealFoodInfo) {
            // limit the maximum number of selected foods to 20
            if (mealSelectedTagAdapter.itemCount >= 20) {
                ToastUtil.toast(
                    this@MealSearchMultipleActivity,
                    getString(R.string.meal_search_max_tag_message),
                    Toast.LENGTH_SHORT
                )
                // The food is not added; sending it through the tag-removed path asks its owning
                // adapter to force-unselect it, so the checked row matches the tag strip. For
                // example, with 20 tags held, checking a 21st shows the toast and the row
                // unchecks.
                mealTagRemovedListener.onMealTagRemoved(meal)
                return
            }

            mealSelectedTagAdapter.addItem(meal)
            if (mealSelectedTagAdapter.itemCount > 0) {
                // Bottom padding of 73dp is added only when the save bar first appears, so the bar
                // does not sit over the last rows.
                if (layoutSave.visibility == View.GONE) {
                    recyclerSearchList.setPadding(
                        0,
                        0,
                        0,
                        DisplayUtil.convertDpToPixel(73f)
                    )
                    layoutSave.visibility = View.VISIBLE
                }
            }

            // Keeps the newest tag, which is added at the end, in view in the horizontal strip.
            recyclerViewSelectedMeal.scrollToPosition(mealSelectedTagAdapter.itemCount - 1)
            updateSaveButtonText()
        }

        override fun onItemDeselected(meal: MealFoodInfo) {
            mealSelectedTagAdapter.removeItem(meal)
            // Removing the last tag undoes what the first add did: the padding goes back to zero
            // and the save bar is hidden.
            if (mealSelectedTagAdapter.itemCount < 1) {
                recyclerSearchList.setPadding(0, 0, 0, 0)
                layoutSave.visibility = View.GONE
            }
            updateSaveButtonText()
        }
    }

    /**
     * Given to the tag adapter in initView, and also called from the limit path in onItemSelected.
     */
    private val mealTagRemovedListener = object : MealSelectedTagAdapter.OnMealTagRemovedListener {
        override fun onMealTagRemoved(meal: MealFoodInfo) {
            if (mealSelectedTagAdapter.itemCount < 1) {
                layoutSave.visibility = View.GONE
                recyclerSearchList.setPadding(0, 0, 0, 0)
            }
            // firstOrNull is used only for its side effect. Items with isPast set are skipped, and
            // only the adapter whose group.seq equals the item's groupSeq is asked; both seq
            // values are set in showSearchResults.
            concatAdapter?.adapters?.firstOrNull { adapter ->
                // update the current display item if necessary; stops at the first adapter that handled it
                adapter is MealSearchExpandableAdapter && !meal.isPast &&
                    adapter.group.seq == meal.groupSeq && adapter.forceUnselectItem(meal)
            }
            updateSaveButtonText()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meal_search_multiple)
        setCustomActionBar(findViewById<CustomActionBar>(R.id.custom_actionbar).apply {
            setTextTitle(getString(R.string.meal_search_title))
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    // The left menu runs the same back handling as the system back action.
                    onHandleBackPressed()
                }
            })
            setOnMenuClickListener(object : CustomActionBar.OnMenuClickListener {
                override fun onMenuClick(view: View) {
                    // request code 913 is handled in onActivityResultCallback
                    launchActivityForResult(
                        Intent(this@MealSearchMultipleActivity, MediaPickerActivity::class.java),
                        913
                    )
                }
            })
            setUnderLine(false)
        })
        searchKeyword = intent?.getStringExtra("ARGUMENT_SEARCH_KEYWORD")
        startFrom = intent?.getStringExtra("ARGUMENT_START_FROM")
        // "C06202" counts the same as "MEAL_HOME"; any other value, null included, becomes
        // "MEAL_TAP".
        startFrom = if (startFrom == "MEAL_HOME" || startFrom == "C06202") {
            "MEAL_HOME"
        } else {
            "MEAL_TAP"
        }
        // With no meal type passed, MealUtil picks one from the current time.
        mealCode = intent?.getStringExtra("ARGUMENT_MEAL_TYPE") ?: MealUtil.getMealType(Date())
        intakeDate = intent?.let {
            IntentUtil.getSerializable(it, "ARGUMENT_INTAKE_DATE", Date::class.java)
        } ?: intakeDate
        // initView must come before the first request, since the response handlers touch the views
        // it assigns.
        initView()
        if (StringUtil.isNotNullAndEmpty(searchKeyword)) {
            searchFoods(searchKeyword!!)
        } else {
            requestRecentFoods()
        }
    }

    private fun requestRecentFoods() {
        // The response is told apart from a keyword search in httpListener by its RS type.
        requestManager.sendRequest(this, MealRecentFoodSearchModel(), httpListener)
    }

    private fun searchFoods(keyword: String) {
        // A blank or whitespace-only keyword, such as "   ", hides the keyboard, clears the field
        // and shows a toast without sending a request.
        if (StringUtil.isEmpty(keyword) || StringUtil.isEmpty(keyword.trim())) {
            AppUtil.hideSoftKeyBoard(mContext, editInputKeyword)
            editInputKeyword.setText("")
            ToastUtil.toast(this@MealSearchMultipleActivity, R.string.meal_toast_input_keyword)
            return
        }
        try {
            // The trimmed keyword is URL-encoded with the charset named by the resource;
            // URLEncoder turns spaces into '+'.
            val encoded = URLEncoder.encode(keyword.trim(), getString(R.string.encoding_utf_8))
            requestManager.sendRequest(this, MealFoodSearchModel(mealCode, encoded), httpListener)
        } catch (ignored: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_save -> {
                // The save button returns the selected foods with no image.
                returnResult()
            }
            R.id.button_top -> {
                recyclerSearchList.smoothScrollToPosition(0)
            }
        }
    }

    private val httpListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // Recent foods and keyword results share this listener and are told apart by their RS
            // class.
            if (result is MealRecentFoodSearchModel.RS) {
                val oldData = ArrayList<MealFoodSearchResultGroupModel>().also { list ->
                    result.updateLegacyFormat()
                    // updateLegacyFormat runs first; then the single recent group is kept only
                    // when it has items, so the list holds zero or one group.
                    result.foodList?.data?.takeIf { !it.items.isNullOrEmpty() }?.let {
                        list.add(result.foodList!!.data!!)
                    }
                }
                showSearchResults(oldData)
                textEmptyViewSearch.visibility = View.GONE
                // The recent-empty message shows only when no group was kept, and the search-empty
                // message is always hidden here.
                textEmptyViewRecent.visibility = if (oldData.isEmpty()) View.VISIBLE else View.GONE
            } else if (result is MealFoodSearchModel.RS) {
                var expandCount = 0
                result.updateLegacyFormat()
                // The tag adapter is told the search data changed before the old result adapters
                // are replaced.
                mealSelectedTagAdapter.searchDataChanged()
                result.foodList?.data?.let {
                    for (group in it) {
                        // Counts items across all groups; groups of 3 and 0 items give 3, so the
                        // empty message stays hidden, while all-empty groups give 0 and show it.
                        expandCount += group.items.size
                    }
                    showSearchResults(it)
                } ?: run {
                    // A null data list still replaces the adapter with an empty one, clearing the
                    // earlier results.
                    showSearchResults(ArrayList())
                }
                textEmptyViewRecent.visibility = View.GONE
                textEmptyViewSearch.visibility = if (expandCount == 0) View.VISIBLE else View.GONE
            }
            // Focus returns to the keyword field after either kind of result.
            editInputKeyword.requestFocus()
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, failedResult: Any?) {
            // On failure only a dialog is shown, and the current list is left unchanged.
            DialogUtil.showFailDialog(this@MealSearchMultipleActivity, code, null)
        }

    }

    /**
     * Numbers each group by its index and each item by its index within the group, also recording
     * groupSeq, so a removed tag can later be matched to its row.
     */
    private fun showSearchResults(data: List<MealFoodSearchResultGroupModel>) {
        val adapters = ArrayList<MealSearchExpandableAdapter>(data.size)
        var hasExceededCheckLimit = false
        // only the first group that is not the last-morning group gets true as its second argument
        var isFirstGroup = true
        data.forEachIndexed { seq, recentFoodsInfo ->
            recentFoodsInfo.seq = seq
            recentFoodsInfo.items.forEachIndexed { itemSeq, info ->
                info.seq = itemSeq
                info.groupSeq = seq
            }
            // The tag count does not change inside this loop, so every group gets the same flag:
            // false as the third argument once 20 or more foods are selected.
            hasExceededCheckLimit = mealSelectedTagAdapter.itemCount >= 20
            adapters.add(
                if (recentFoodsInfo.keyword == getString(R.string.meal_input_keyword_last_morning)) {
                    MealSearchExpandableAdapter(recentFoodsInfo, true, !hasExceededCheckLimit, mealItemSelectedListener)
                } else {
                    MealSearchExpandableAdapter(recentFoodsInfo, isFirstGroup, !hasExceededCheckLimit, mealItemSelectedListener)
                        .also { isFirstGroup = false }
                }
            )
        }
        // With view-type isolation off, child adapters with the same view type share recycled
        // views across groups.
        val config = ConcatAdapter.Config.Builder()
            .setIsolateViewTypes(false)
            .build()
        // A new ConcatAdapter replaces the previous one, so adapters from earlier results are
        // dropped.
        concatAdapter = ConcatAdapter(config, adapters)
        recyclerSearchList.adapter = concatAdapter
        if (hasExceededCheckLimit) {
            // The limit toast shows once per result set rather than once per group.
            ToastUtil.toast(this, getString(R.string.meal_search_max_tag_message), Toast.LENGTH_SHORT)
        }
    }

    /**
     * With no imageUri the selected foods are returned. With an image, an empty food list is sent
     * together with the image origin and URI.
     */
    private fun returnResult(imageUri: String? = null, from: Int? = 0) {
        val intent = Intent().apply {
            // Starts from a copy of the caller's extras, so keys not set below go back unchanged.
            replaceExtras(this@MealSearchMultipleActivity.intent.extras)
            if (imageUri == null) {
                putExtra("ARGUMENT_SEARCH_MEAL_INFO", mealSelectedTagAdapter.getData())
            } else {
                putExtra("ARGUMENT_SEARCH_MEAL_INFO", ArrayList<MealFoodInfo>())
                putExtra("ARGUMENT_IMAGE_FROM", from)
                putExtra("ARGUMENT_URI", imageUri)
            }
            putExtra("MEAL_RETURN_PATH", startFrom)
            putExtra("ARGUMENT_INTAKE_DATE", intakeDate)
            putExtra("mission_detail_info", mMissionDetailInfo)
        }
        // The result is always RESULT_OK, and the screen closes right away.
        setResult(RESULT_OK, intent)
        finish()
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // The URI comes from the result_uri string first and otherwise from the first picked item;
        // the origin defaults to 0. If neither URI is present, imageUri is null and the selected
        // foods are returned instead.
        if (resultCode == RESULT_OK && requestCode == 913) {
            // MediaPickerActivity answers with its picked items (result_model); their first picture is the one sent on.
            returnResult(
                data?.getStringExtra("MediaPickerActivity.result_uri")
                    ?: (data?.getSerializableExtra(MediaPickerActivity.RESULT_MODEL) as? ArrayList<MediaPickerItemModel>)?.firstOrNull()?.uri,
                data?.getIntExtra("MediaPickerActivity.RESULT_ORIGIN", 0)
            )
        }
    }
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Offset is the list's real scroll position, not the scrollY argument. On a 2000px-tall
        // screen the button shows once the list has scrolled past 4000px.
        val offset = recyclerSearchList.computeVerticalScrollOffset()
        buttonGoToTop.visibility =
            if (offset > DisplayUtil.getScreenHeight() * 2) View.VISIBLE else View.GONE
    }
    override fun showTutorialDialog() {
        // Each tutorial step colors its first few characters (8, 3 and 7 in turn) with
        // color_63c2d0 and the rest with color_ffffff.
        val step0 = SpannableString(getString(R.string.tutorial_meal_input_0)).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_63c2d0)),
                0,
                8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_ffffff)),
                8,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val step1 = SpannableString(getString(R.string.tutorial_meal_input_1)).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_63c2d0)),
                0,
                3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_ffffff)),
                3,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val step2 = SpannableString(getString(R.string.tutorial_meal_input_2)).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_63c2d0)),
                0,
                7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@MealSearchMultipleActivity, R.color.color_ffffff)),
                7,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val tutorialItems = listOf(
            TutorialDialog.TutorialItem(step0, R.drawable.tutorial_meal_input_00),
            TutorialDialog.TutorialItem(step1, R.drawable.tutorial_meal_input_01),
            TutorialDialog.TutorialItem(step2, R.drawable.tutorial_meal_input_02),
        )
        // The three steps are shown in list order, each with its own drawable.
        TutorialDialog(this, TutorialDialog.TutorialAdapter(tutorialItems)).show()
    }

    private fun updateSaveButtonText() {
        // Renders the count followed by the label, for example "3개 " plus the label for three
        // selected foods; the default locale decides the digits.
        buttonSave.text = String.format(
            Locale.getDefault(),
            "%d개 %s",
            mealSelectedTagAdapter.itemCount,
            getString(R.string.meal_search_add_button)
        )
    }

    companion object {
        const val REQUEST_SEARCH = 23447
        const val ARGUMENT_SELECTION_COUNT = "ARGUMENT_SELECTION_COUNT"
    }
}
