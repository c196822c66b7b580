/*
 * Lets the user build a list of foods from recent or bookmarked entries, or from a separate
 * multi-select search screen, and then returns that list to the screen that opened this one. The
 * view model holds three LiveData lists: recent, bookmarked and selected. Observers redraw the
 * recycler for the active tab and relabel the save button with the selection count. Tab 0 shows
 * recent foods and tab 1 shows bookmarks, and the active tab index is passed with each tapped
 * item. Tapping save returns the selection under "ARGUMENT_SEARCH_MEAL_INFO" and finishes.
 */
package care.shp.services.dashboard.meal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.databinding.ActivityMealSearchBinding
import care.shp.library.ui.recyclerview.GridSpacingItemDecoration
import care.shp.library.util.DisplayUtil
import care.shp.model.data.MealFoodInfo
import care.shp.services.dashboard.meal.adapter.MealSearchMainAdapter
import care.shp.services.dashboard.meal.viewmodel.MealSearchMainViewModel
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class MealSearchActivity : BaseActivity() {
    private val viewModel by viewModels<MealSearchMainViewModel>()

    private lateinit var binding: ActivityMealSearchBinding

    private val adapter = MealSearchMainAdapter()

    /**
     * Only selection changes matter, so reselecting a tab or leaving it does nothing and the
     * current list stays on screen.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab gives a null position, which showTabContent treats as the recent tab.
            showTabContent(tab?.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMealSearchBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
        }

        initView()
    }

    private fun initView() {
        initSubPageActionBar(getString(R.string.meal_search_title))
        binding.layoutEmptyRecent.tvEmptyText.text =
            getString(R.string.meal_no_data_recently_search_result)
        binding.layoutEmptyBookmark.tvEmptyText.text = getString(R.string.meal_no_data_favorite_result)
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.addItemDecoration(
            GridSpacingItemDecoration(
                1,
                DisplayUtil.convertDpToPixel(8f),
                DisplayUtil.convertDpToPixel(8f),
                includeEdge = true
            )
        )
        binding.recycler.adapter = adapter
        // Shows the scroll-to-top button only when the view's own scrollY is more than twice its
        // height. For example, with a height of 800 px the button appears once scrollY is past
        // 1600. The lambda's scroll parameters are not used.
        binding.recycler.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            binding.layoutButtonTop.visibility = if (v.scrollY > v.height * 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        adapter.onItemSelectedListener = ::onItemSelected

        binding.layoutInputSearch.setOnClickListener(this)
        binding.layoutButtonTop.setOnClickListener(this)
        binding.buttonSave.setOnClickListener(this)
        binding.tab.addOnTabSelectedListener(tabSelectedListener)

        // Each list observer redraws only while its own tab is selected, so a list that arrives
        // late cannot replace the list the user is looking at.
        viewModel.recentFoodList.observe(this) {
            if (binding.tab.selectedTabPosition == 0) {
                showTabContent(0)
            }
        }
        viewModel.bookmarkFoodList.observe(this) {
            if (binding.tab.selectedTabPosition == 1) {
                showTabContent(1)
            }
        }
        // An empty selection disables save and shows the plain label. Otherwise the count is put
        // in front of it, so 3 selected foods show "3개 " followed by the default label text.
        viewModel.selectedFoodList.observe(this) { selectedMealList ->
            val buttonDefaultText = getString(R.string.meal_search_add_button)

            if (selectedMealList.isEmpty()) {
                binding.buttonSave.text = buttonDefaultText
                binding.buttonSave.isEnabled = false
            } else {
                binding.buttonSave.isEnabled = true
                val buttonText =
                    String.format(Locale.getDefault(), "%d개 $buttonDefaultText", selectedMealList.size)
                binding.buttonSave.text = buttonText
            }
        }

        // Both lists are requested up front. Switching tabs later only reads the cached LiveData
        // values and sends no new request.
        viewModel.requestRecentList(this)
        viewModel.requestBookmarkList(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutInputSearch -> {
                val intent = Intent().apply {
                    setClass(this@MealSearchActivity, MealSearchMultipleActivity::class.java)
                    // Tells the search screen how many foods are already selected, or 0 when the
                    // selection has no value yet.
                    putExtra("ARGUMENT_SELECTION_COUNT", viewModel.selectedFoodList.value?.size ?: 0)
                }
                launchActivityForResult(
                    intent,
                    MealSearchMultipleActivity.REQUEST_SEARCH,
                    options = null,
                    object : StartActivityRegister.OnActivityResultListener {
                        override fun onActivityResultCallback(
                            requestCode: Int,
                            resultCode: Int,
                            data: Intent?
                        ) {
                            if (requestCode == MealSearchMultipleActivity.REQUEST_SEARCH) {
                                // Only an OK result that carries the extra is merged. A cancel,
                                // missing data or a null list leaves the current selection
                                // unchanged.
                                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ARGUMENT_SEARCH_MEAL_INFO")) {
                                    val meals =
                                        data.getSerializableExtra("ARGUMENT_SEARCH_MEAL_INFO") as ArrayList<MealFoodInfo>?
                                    if (meals != null) {
                                        viewModel.addSelectedFood(meals)
                                    }
                                }
                            }
                        }

                    })
            }

            R.id.layoutButtonTop -> {
                binding.recycler.smoothScrollToPosition(0)
            }

            R.id.buttonSave -> {
                // Wraps the selection in a new ArrayList so it can go into the intent as a
                // serializable extra. A null selection is sent as an empty list.
                setResult(Activity.RESULT_OK, Intent().putExtra("ARGUMENT_SEARCH_MEAL_INFO", ArrayList(viewModel.selectedFoodList.value.orEmpty())))
                finish()
            }
        }
    }

    private fun onItemSelected(data: MealFoodInfo) {
        // The view model gets the current tab index along with the tapped item.
        viewModel.updateSelectedFood(binding.tab.selectedTabPosition, data)
    }


    /**
     * Position 1 picks the bookmark list, and any other value, including null, picks the recent
     * list. When the chosen list is null or empty, only that tab's empty message is shown. When it
     * has items, both messages are hidden.
     */
    private fun showTabContent(position: Int?) {
        val mealList = if (position == 1) {
            viewModel.bookmarkFoodList.value
        } else {
            viewModel.recentFoodList.value
        }
        adapter.setData(mealList)

        if (mealList.isNullOrEmpty()) {
            if (position == 1) {
                binding.layoutEmptyRecent.llContainerWrapper.visibility = View.GONE
                binding.layoutEmptyBookmark.llContainerWrapper.visibility = View.VISIBLE
            } else {
                binding.layoutEmptyRecent.llContainerWrapper.visibility = View.VISIBLE
                binding.layoutEmptyBookmark.llContainerWrapper.visibility = View.GONE
            }
        } else {
            binding.layoutEmptyRecent.llContainerWrapper.visibility = View.GONE
            binding.layoutEmptyBookmark.llContainerWrapper.visibility = View.GONE
        }
    }
}
