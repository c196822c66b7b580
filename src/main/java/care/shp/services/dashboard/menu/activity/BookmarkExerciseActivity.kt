/*
 * Lets the user pick and order favorite exercises with two lists: the bookmarked ones, which can
 * be reordered by dragging, and the rest. Tapping an item moves it between the two adapters, but
 * removal is refused at three bookmarks or fewer and adding at seven or more. The view model loads
 * both lists, and the action bar's text button sends the bookmark adapter's changed data back
 * through it.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.ToastUtil
import care.shp.library.ui.recyclerview.VerticalDragDropHelperCallback
import care.shp.model.server.BookmarkExerciseModel
import care.shp.services.dashboard.menu.adapter.BookmarkExerciseListAdapter
import care.shp.services.dashboard.menu.viewmodel.BookmarkExerciseViewModel

/**
 * 즐겨찾기 매핑한 메뉴 정보를 설정한다.
 * 최소 3개 이상의 즐겨찾기를 설정해야한다.
 */
class BookmarkExerciseActivity : BaseActivity() {
    /**
     * Nullable, but assigned in setView before any listener or observer can fire; the !! in
     * setView relies on that.
     */
    private var bookmarkAdapter: BookmarkExerciseListAdapter? = null
    private var exerciseAdapter: BookmarkExerciseListAdapter? = null
    private lateinit var recyclerBookmark: RecyclerView
    private lateinit var recyclerExercise: RecyclerView

    private lateinit var viewModel: BookmarkExerciseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_exercise)
        viewModel = BookmarkExerciseViewModel.create(this)
        initView()
        setView()
    }

    private fun initView() {
        recyclerBookmark = findViewById(R.id.recycler_bookmark)
        recyclerExercise = findViewById(R.id.recycler_exercise)
    }

    private fun setView() {
        initSubPageActionBar(getString(R.string.profile_bookmark_exercise))

        // Registers the activity as the text button's listener, which routes the save tap to
        // onClick below.
        findViewById<CustomSubActionBar>(R.id.custom_actionbar).setTextButton(listener = this)
        setCustomActionBar(findViewById(R.id.custom_actionbar))

        recyclerBookmark.layoutManager = LinearLayoutManager(this)
        bookmarkAdapter = BookmarkExerciseListAdapter(BookmarkExerciseListAdapter.ADAPTER_TYPE_BOOKMARK)
        bookmarkAdapter?.setOnBookmarkChangedListener(bookmarkRemoveListener)
        recyclerBookmark.adapter = bookmarkAdapter
        ItemTouchHelper(VerticalDragDropHelperCallback(bookmarkAdapter!!)).attachToRecyclerView(recyclerBookmark)

        recyclerExercise.layoutManager = LinearLayoutManager(this)
        exerciseAdapter = BookmarkExerciseListAdapter(BookmarkExerciseListAdapter.ADAPTER_TYPE_EXERCISE)
        exerciseAdapter?.setOnBookmarkChangedListener(bookmarkAddedListener)
        recyclerExercise.adapter = exerciseAdapter

        // The observers are attached before requestData is issued at the end of setView, and each
        // delivered list is handed to its adapter's setData.
        viewModel.exerciseList.observe(this) { value ->
            exerciseAdapter?.setData(value!!)
        }

        viewModel.bookmarkExerciseList.observe(this) { value ->
            bookmarkAdapter?.setData(value!!)
        }

        // The emitted value is ignored; any emission shows the save-complete snackbar.
        viewModel.updateResult.observe(this) { value ->
            ToastUtil.snackBar(this, "저장이 완료되었습니다.")
        }

        viewModel.requestData(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.button_menu_right_text -> viewModel.requestUpdate(this, bookmarkAdapter?.getChangedData())
        }
    }

    /**
     * Listener properties are initialized during construction, so they already exist when setView,
     * run from onCreate, registers them, even though they are declared below it.
     */
    private val bookmarkRemoveListener = object : BookmarkExerciseListAdapter.OnBookmarkChangedListener {
        override fun onBookmarkChanged(data: BookmarkExerciseModel.RS.BookmarkExercise, isBookmark: Boolean) {
            // With three bookmarks the removal is refused; with four it goes ahead and leaves
            // three. The isBookmark flag is not consulted.
            if ((bookmarkAdapter?.itemCount ?: 0) <= 3) {
                ToastUtil.snackBar(this@BookmarkExerciseActivity, "운동 3개 이상을 즐겨찾기로 설정해야 합니다.")
                return
            }
            // Moves the item rather than copying it: it leaves the bookmark list and joins the
            // exercise list.
            bookmarkAdapter?.removeItem(data)
            exerciseAdapter?.addItem(data)
        }
    }

    private val bookmarkAddedListener = object : BookmarkExerciseListAdapter.OnBookmarkChangedListener {
        override fun onBookmarkChanged(data: BookmarkExerciseModel.RS.BookmarkExercise, isBookmark: Boolean) {
            // With seven bookmarks the add is refused; with six it succeeds and the list reaches
            // seven.
            if ((bookmarkAdapter?.itemCount ?: 0) >= 7) {
                ToastUtil.snackBar(this@BookmarkExerciseActivity, "운동은 7개까지 즐겨찾기 할 수 있습니다.")
                return
            }
            bookmarkAdapter?.addItem(data)
            exerciseAdapter?.removeItem(data)
        }
    }
}
