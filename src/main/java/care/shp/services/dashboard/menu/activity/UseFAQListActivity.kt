/*
 * Runs an FAQ list screen with three modes: the default view (category chips plus a list), a
 * chosen category, and keyword search. setViewMode swaps the visible panel for each mode. onCreate
 * builds the views, wires listeners and view-model LiveData observers, then loads the first page
 * through loadPage, which sends the current search text or null. Both the faqList and
 * searchFAQList observers render through showFaqList, which reads the current viewMode to choose
 * the empty-state text. Scrolling to the bottom outside default mode asks for the next page, and
 * back navigation first leaves search mode before closing the screen.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.core.widget.NestedScrollView.OnScrollChangeListener
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.dialog.BottomListDialog
import care.shp.library.util.AppUtil
import care.shp.model.server.UseFAQModel
import care.shp.services.dashboard.menu.adapter.UseFAQCategoryAdapter
import care.shp.services.dashboard.menu.adapter.UseFAQListAdapter
import care.shp.services.dashboard.menu.viewmodel.UseFAQListViewModel

import com.google.android.flexbox.FlexboxLayout

/**
 * 자주 하는 질문 목록 화면
 */
class UseFAQListActivity : BaseActivity(), View.OnClickListener {
    /**
     * PAGE_START_INDEX is the default page argument of loadPage, so every load started in this
     * file requests this first page.
     */
    companion object {
        // 기본화면(카테고리목록 + 최근 목록)
        const val VIEW_MODE_ORIGINAL = 0
        // 카테고리 선택화면
        const val VIEW_MODE_CATEGORY = 1
        // 검색화면
        const val VIEW_MODE_SEARCH = 2
        // 페이징처리에서 첫 페이지 번호
        const val PAGE_START_INDEX = 1
    }

    /**
     * ViewModel
     */
    private lateinit var faqViewModel: UseFAQListViewModel

    /**
     * 검색 에디트 텍스트
     */
    private lateinit var editSearch: EditText
    /**
     * 검색/삭제 버튼
     */
    private lateinit var buttonSearch: ImageButton
    /**
     * 카테고리 목록
     */
    private lateinit var flexboxCategory: FlexboxLayout
    /**
     * 스크롤뷰
     */
    private lateinit var nestedScrollView: NestedScrollView
    /**
     * FAQ 목록
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * FAQ 목록 아답터
     */
    private lateinit var adapter: UseFAQListAdapter
    /**
     * 기본뷰
     */
    private lateinit var viewOriginUI: View
    /**
     * 카테고리 선택뷰
     */
    private lateinit var viewSelectCategoryUI: View
    /**
     * 검색뷰
     */
    private lateinit var viewSearchUI: View
    /**
     * 카테고리 프랩다운
     */
    private lateinit var textDropDownCategory: TextView
    /**
     * 검색건수
     */
    private lateinit var textSearchResultCount: TextView
    /**
     * 자료없음 텍스트뷰
     */
    private lateinit var viewEmptyFAQ: View
    /**
     * showFaqList fills these two views with mode-specific text whenever viewEmptyFAQ is shown.
     */
    private lateinit var textEmptyFAQTitle: TextView
    private lateinit var textEmptyFAQMessage: TextView

    /**
     * 현재 화면모드
     */
    private var viewMode = VIEW_MODE_ORIGINAL

    /**
     * 카테고리 선택클릭 이벤트처리기
     */
    private val onCategoryItemClickListener =
        object : UseFAQCategoryAdapter.OnFAQCategoryItemClickListener {
            // The category is set before the mode switch so the currentCategory observer updates
            // the dropdown label. setViewMode then shows the cached faqList until loadPage's new
            // first page arrives.
            override fun onItemClick(
                view: View,
                position: Int,
                item: UseFAQModel.RS.Category?
            ) {
                faqViewModel.currentCategory.value = item
                setViewMode(VIEW_MODE_CATEGORY)
                loadPage()
            }
        }

    /**
     * FAQ 항목 클릭 이벤트 처리기
     */
    private val onFAQItemClickListener =
        object : UseFAQListAdapter.OnFAQItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                item: UseFAQModel.RS.FAQ?
            ) {
                // Null items are ignored; otherwise the item's bbsSeq is handed to the detail
                // screen.
                item?.let {
                    UseFAQDetailActivity.start(this@UseFAQListActivity, it.bbsSeq)
                }
            }
        }

    /**
     * 에디트창 엔터이벤트 처리기
     */
    private val onEditSearchEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        when (actionId) {
            // Handles only the keyboard search key: it loads the first page with the typed text,
            // then drops focus and hides the keyboard. Returning true consumes the action, and any
            // other action returns false. Losing focus does not change the mode, because the focus
            // listener reacts only to gaining focus.
            EditorInfo.IME_ACTION_SEARCH -> {
                this@UseFAQListActivity.loadPage()
                editSearch.clearFocus()
                AppUtil.hideSoftKeyBoard(this@UseFAQListActivity, editSearch)
                true
            }
            else -> false
        }
    }

    /**
     * 에디트창 포커스 처리기
     */
    var focusChangeListener = View.OnFocusChangeListener { view, focused ->
        if(focused) {
            // Gaining focus always enters search mode, which also wipes earlier search results;
            // losing focus is ignored.
            this@UseFAQListActivity.setViewMode(VIEW_MODE_SEARCH)
        }
    }

    /**
     * 스크롤창 스크롤 처리기
     */
    var scrollChangeListener = OnScrollChangeListener { view, x, y, oldX, oldY ->
        if (viewMode == VIEW_MODE_ORIGINAL) {
            // Paging is disabled in default mode, so scrolling there never requests more data.
            return@OnScrollChangeListener
        }
        // The last child of the scroll view holds the content. The bottom is reached when y is at
        // least the content height minus the viewport height, e.g. 2000 - 800 means y >= 1200, and
        // only while scrolling downward (y > oldY).
        view.getChildAt(view.childCount - 1)?.let {
            if (viewMode != VIEW_MODE_ORIGINAL && y >= it.measuredHeight - view.measuredHeight && y > oldY) {
                // The next page is requested only when the RecyclerView cannot scroll further down
                // and the view model reports another page. The loading indicator set here is
                // cleared by showFaqList when data arrives.
                if (!recyclerView.canScrollVertically(1) && faqViewModel.hasNextPage) {
                    adapter.setInLoading(true)
                    faqViewModel.requestNextList(this@UseFAQListActivity,
                        editSearch.text.toString())
                }
            }
        }
    }

    /**
     * 에디트창 텍스트 변화 감지자
     */
    private val editSearchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
        // Shows the delete icon while text is present and the search icon when empty. onClick uses
        // the same empty check to decide between clearing the text and searching.
        override fun afterTextChanged(s: Editable?) {
            if(s != null && s.isNotEmpty()) {
                buttonSearch.setImageResource(R.drawable.icon_use_faq_search_keyword_delete)
            } else {
                buttonSearch.setImageResource(R.drawable.icon_use_faq_search)
            }
        }
    }

    /**
     * 화면 Ui 초기화
     */
    private fun initView() {
        // Must run before setView and any listener, since every lateinit view field is assigned
        // only here.
        editSearch = findViewById(R.id.edit_faq_search)
        buttonSearch = findViewById(R.id.image_button_search)
        flexboxCategory = findViewById(R.id.flexbox_category)
        viewOriginUI = findViewById(R.id.linear_origin_ui)
        viewSelectCategoryUI = findViewById(R.id.linear_category_ui)
        viewSearchUI = findViewById(R.id.linear_search_ui)
        textDropDownCategory = findViewById(R.id.text_dropdown_category)
        textSearchResultCount = findViewById(R.id.text_search_result_count)
        nestedScrollView = findViewById(R.id.nested_scroll)
        recyclerView = findViewById(R.id.recycler_faq)
        viewEmptyFAQ = findViewById(R.id.view_empty_faq)
        textEmptyFAQTitle = findViewById(R.id.text_empty_faq_title)
        textEmptyFAQMessage = findViewById(R.id.text_empty_faq_message)
    }

    /**
     * 초기화된 UI 요소에 필요한 처리들을 적용한다.
     */
    private fun setView() {
        // 리스트는 어뎁터 생성
        adapter = UseFAQListAdapter(mutableListOf(), onFAQItemClickListener).apply {
            // The adapter starts empty and takes the current mode; showFaqList re-syncs
            // adapter.viewMode on every render.
            this.viewMode = this@UseFAQListActivity.viewMode
        }
        recyclerView.adapter = adapter

        // 뷰모델 처리기들
        faqViewModel.categoryList.observe(this, {
            // Builds category chips without a RecyclerView: clears old chips, then for each index
            // creates a holder (index passed as the view type), adds its itemView and binds it.
            val categoryAdapter = UseFAQCategoryAdapter(it, onCategoryItemClickListener)
            flexboxCategory.removeAllViews()
            for(i: Int in 0 until it.size) {
                val holder = categoryAdapter.createViewHolder(flexboxCategory, i)
                flexboxCategory.addView(holder.itemView)
                categoryAdapter.onBindViewHolder(holder, i)
            }
        })
        // Both lists feed the same renderer, so whichever list was posted last is what the screen
        // shows.
        faqViewModel.faqList.observe(this, {
            showFaqList(it)
        })
        faqViewModel.searchFAQList.observe(this, {
            showFaqList(it)
        })
        faqViewModel.currentCategory.observe(this, {
            // A null category, as set when returning to default mode, blanks the dropdown label.
            textDropDownCategory.text = it?.faqTypNm ?: ""
        })

        // UI 요소 처리방식
        editSearch.addTextChangedListener(editSearchTextWatcher)
        editSearch.setOnEditorActionListener(onEditSearchEditorActionListener)
        editSearch.onFocusChangeListener = focusChangeListener
        buttonSearch.setOnClickListener(this)
        textDropDownCategory.setOnClickListener(this)
        nestedScrollView.setOnScrollChangeListener(scrollChangeListener)
    }

    /**
     * FAQ 자료목록을 화면에 적용한다.(목록이 비어있는 경우 '자료가 없습니다' 텍스트를 현시)
     */
    fun showFaqList(list: List<UseFAQModel.RS.FAQ>?) {
        // Clears the paging indicator and copies the mode before setting the data, so the adapter
        // renders in the current mode.
        adapter.setInLoading(false)
        adapter.viewMode = viewMode
        adapter.setData(list)
        // In search mode a null list means no search has run yet (setViewMode passes null), so the
        // empty view and count are hidden. An empty non-null list shows the search-empty title and
        // message. Other modes show a generic empty title with no message.
        if(list.isNullOrEmpty()) {
            if(viewMode == VIEW_MODE_SEARCH){
                if(list == null) {
                    viewEmptyFAQ.visibility = View.GONE
                    textSearchResultCount.text = ""
                    return
                }

                textEmptyFAQTitle.text = getString(R.string.shp_use_faq_search_empty_title)
                textEmptyFAQMessage.text = getString(R.string.shp_use_faq_search_empty_message)
            } else {
                textEmptyFAQTitle.text = getString(R.string.shp_use_faq_empty_title)
                textEmptyFAQMessage.text = ""
            }
            viewEmptyFAQ.visibility = View.VISIBLE
        } else {
            viewEmptyFAQ.visibility = View.GONE
        }

        if(viewMode == VIEW_MODE_SEARCH) {
            // The count comes from the view model's totalFaqCount rather than the list size, e.g.
            // a total of 12 gives "검색결과 12". It also appears when a search returns an empty list.
            textSearchResultCount.text = "검색결과 %d".format(faqViewModel.totalFaqCount)
        }
    }

    /**
     * 클릭 이벤트 처리기
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.image_button_search -> {
                // One button does two jobs: with text it only clears it (the watcher then restores
                // the search icon); with no text it loads the first page with a null query.
                if(editSearch.text.isNotEmpty()) {
                    editSearch.text.clear()
                }  else {
                    loadPage()
                }
            }
            R.id.text_dropdown_category -> {
                // The dialog lists categoryTitleList, and the tapped position is looked up by
                // index in categoryList. An out-of-range index gives a null category and a blank
                // label. The first page is then reloaded.
                val bottomListDialog = BottomListDialog()
                bottomListDialog.show(this, null,
                    faqViewModel.categoryTitleList, null, null,
                    object: BottomListDialog.OnBottomListDialogActionListener() {
                        override fun onListItemClick(position: Int) {
                            faqViewModel.currentCategory.value = faqViewModel.categoryList.value?.getOrNull(position)
                            loadPage()
                        }
                    })
            }
        }
    }

    /**
     * Order matters: the layout must be set before findViewById, and the view model must exist
     * before setView observes it. The first load runs last, once the views and observers are in
     * place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_faq)
        faqViewModel = UseFAQListViewModel.create(this)
        initSubPageActionBar(getString(R.string.shp_use_faq))
        initBackAction(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                // tryExitSearchMode returns true only when not in search mode, so one tap leaves
                // search, and a later tap reaches onHandleBackPressed and closes the screen.
                if (this@UseFAQListActivity.tryExitSearchMode()) {
                    this@UseFAQListActivity.onHandleBackPressed()
                }
            }
        })
        initView()
        setView()
        loadPage()
    }

    /**
     * 검색모드이면 기본화면으로 돌아가고, 아니면 뒤로가기를 처리한다.
     */
    override fun onHandleBackPressed() {
        // Leaving search mode consumes the back press; super runs only when the screen was not in
        // search mode.
        if (this@UseFAQListActivity.tryExitSearchMode()) {
            super.onHandleBackPressed()
        }
    }

    /**
     * 화면모드를 설정하고 화면 UI상태를 적용한다.
     */
    fun setViewMode(mode: Int) {
        // viewMode is assigned before the branch so that showFaqList, called inside it, sees the
        // new mode.
        viewMode = mode
        when(viewMode) {
            VIEW_MODE_ORIGINAL -> {
                // Clearing the category blanks the dropdown label. The text is then cleared and
                // focus dropped, so the default view keeps no search state.
                faqViewModel.currentCategory.value = null
                viewOriginUI.visibility = View.VISIBLE
                viewSelectCategoryUI.visibility = View.GONE
                viewSearchUI.visibility = View.GONE
                showFaqList(faqViewModel.faqList.value)
                editSearch.text.clear()
                editSearch.clearFocus()
                AppUtil.hideSoftKeyBoard(this, editSearch)
            }
            VIEW_MODE_CATEGORY -> {
                viewOriginUI.visibility = View.GONE
                viewSelectCategoryUI.visibility = View.VISIBLE
                viewSearchUI.visibility = View.GONE
                // Shows the cached general list right away; loadPage, called by the category click
                // handler after this, replaces it.
                showFaqList(faqViewModel.faqList.value)
            }
            VIEW_MODE_SEARCH -> {
                viewOriginUI.visibility = View.GONE
                viewSelectCategoryUI.visibility = View.GONE
                viewSearchUI.visibility = View.VISIBLE
                // Earlier results are cleared, and passing null hides the empty view and blanks
                // the count until a search runs.
                faqViewModel.clearSearchResult()
                showFaqList(null)
            }
        }
    }

    /**
     * 검색모드에서 탈퇴처리를 수행한다.
     * @return 검색모드가 아니었으면 true
     */
    private fun tryExitSearchMode(): Boolean {
        // Returns false after leaving search mode so the caller does not also navigate back.
        if (this@UseFAQListActivity.viewMode == VIEW_MODE_SEARCH) {
            this@UseFAQListActivity.setViewMode(VIEW_MODE_ORIGINAL)
            return false
        }
        return true
    }

    /**
     * 서버에서 목록자료를 받는다.
     */
    private fun loadPage(page: Int = PAGE_START_INDEX) {
        // An empty or null search text is sent as a null query; otherwise the text is sent as the
        // keyword.
        faqViewModel.requestList(this@UseFAQListActivity, page,
            if(editSearch.text.isNullOrEmpty()) null else editSearch.text.toString())
    }

}
