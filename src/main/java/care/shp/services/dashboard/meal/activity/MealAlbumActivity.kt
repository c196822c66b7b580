/*
 * Shows one month of meal photos in a three-column grid, where the user can change the month,
 * filter by meal type, open a photo's detail screen and jump back to the top. onCreate loads an
 * optional date extra into the shared calendar, builds the views, then requests that month's album
 * from the view model. The view model's observer passes each result to the adapter and shows or
 * hides the empty layout. The adapter reports month, filter, item and filter-update events back
 * through the listener methods. Confirming a new month rewrites the calendar, then updates the
 * adapter and requests the data again.
 */
package care.shp.services.dashboard.meal.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.databinding.ActivityMealAlbumBinding
import care.shp.dialog.BaseBottomDialog
import care.shp.dialog.BottomListDialog
import care.shp.dialog.BottomMonthPickerDialog
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.MealAlbumModel
import care.shp.services.dashboard.meal.adapter.MealAlbumAdapter
import care.shp.services.dashboard.meal.viewmodel.MealAlbumViewModel
import java.util.Calendar
import java.util.Date

class MealAlbumActivity : BaseActivity(), View.OnScrollChangeListener {
    private val mealAlbumViewModel by viewModels<MealAlbumViewModel>(factoryProducer = {
        MealAlbumViewModel.factory()
    })

    /**
     * Holds the displayed date. It starts at the current time, may be replaced by the intent
     * extra, and only its year and month change later. Both setMonth and requestAlbumData read it.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var binding: ActivityMealAlbumBinding
    private lateinit var albumAdapter: MealAlbumAdapter
    /**
     * Set only when an intake date is passed in, and cleared once the user picks another month.
     */
    private var formattedDate: String? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMealAlbumBinding.inflate(layoutInflater)
            .also { setContentView(it.root) }

        intent?.let {
            if (it.hasExtra(PARAM_INTAKE_DATE)) {
                // An extra that is present but null falls back to the current date.
                calendar.time = (it.getSerializableExtra(PARAM_INTAKE_DATE) as Date?) ?: Date()
                formattedDate = DateUtil.format(calendar.time, "MM. dd (E)")
            }
        }

        initView()

        // Runs after initView so the adapter and the observer already exist when data arrives.
        mealAlbumViewModel.requestAlbumData(this@MealAlbumActivity, calendar.time)
    }

    private fun initView() {
        initSubPageActionBar(getString(R.string.meal_album_title))

        binding.run {
            // The empty layout's inner parts start visible. onAlbumFilterUpdatedListener later
            // toggles these parts, while the observer toggles the layout's root.
            layoutEmpty.llEmptyContainer.visibility = View.VISIBLE
            layoutEmpty.llContainerWrapper.visibility = View.VISIBLE
            layoutEmpty.tvEmptyText.text = getString(R.string.meal_album_empty)
            layoutEmpty.textEmptyDescription.text = getString(R.string.meal_album_empty_description)
        }

        binding.recycler.run {
            layoutManager = GridLayoutManager(this@MealAlbumActivity, 3)

            albumAdapter = MealAlbumAdapter(this@MealAlbumActivity).apply {
                onMonthClickListener = ::onMonthClickListener
                onFilterClickListener = ::onFilterClickListener
                onItemClickListener = ::onAlbumItemClickListener
                onAlbumFilterUpdatedListener = ::onAlbumFilterUpdatedListener
            }

            addItemDecoration(albumAdapter.itemDecoration)

            // The month is set before the adapter is attached, so the first bind already shows it.
            albumAdapter.setMonth(calendar)

            adapter = albumAdapter

            (layoutManager as GridLayoutManager).spanSizeLookup = albumAdapter.spanSizeLookup

            setOnScrollChangeListener(this@MealAlbumActivity)
        }
        
        // Clicks go to this activity's onClick through its OnClickListener implementation.
        binding.imageButtonGoToTop.setOnClickListener(this)

        mealAlbumViewModel.albumData.observe(this) {
            // A null result is treated like an empty one, and setData still receives it.
            if (it.isNullOrEmpty()) {
                binding.layoutEmpty.root.visibility = View.VISIBLE
            } else {
                binding.layoutEmpty.root.visibility = View.GONE
            }
            albumAdapter.setData(it)
            binding.recycler.scrollToPosition(0)
            binding.recycler.scrollToPosition(0)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageButtonGoToTop -> {
                binding.recycler.scrollToPosition(0)
            }
        }
    }

    override fun onScrollChange(view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The button appears once the scroll offset passes twice the screen height. For example,
        // on a 2000 px screen it shows beyond 4000 px.
        val limitBottom = DisplayUtil.getScreenHeight() * 2
        if (binding.recycler.computeVerticalScrollOffset() > limitBottom) {
            binding.imageButtonGoToTop.visibility = View.VISIBLE
        } else {
            binding.imageButtonGoToTop.visibility = View.INVISIBLE
        }
    }

    private fun onAlbumFilterUpdatedListener(displayedItems: ArrayList<MealAlbumModel.RS.MealAlbumItem>) {
        // The layout counts as empty only while no more than spanCount items are displayed. With a
        // spanCount of 3, for example, 3 items keep the empty parts visible and 4 items hide them.
        if (displayedItems.size > albumAdapter.spanCount) {
            binding.layoutEmpty.llEmptyContainer.visibility = View.GONE
            binding.layoutEmpty.llContainerWrapper.visibility = View.GONE
        } else {
            binding.layoutEmpty.llEmptyContainer.visibility = View.VISIBLE
            binding.layoutEmpty.llContainerWrapper.visibility = View.VISIBLE
        }
    }

    private fun onAlbumItemClickListener(item: MealAlbumModel.RS.MealAlbumItem) {
        Intent(this@MealAlbumActivity, MealAlbumDetailActivity::class.java).also {
            it.putExtra("ARGUMENT_MEAL_PHOTO_INFO", item)
            startActivity(it)
        }
    }

    private fun onFilterClickListener() {
        val mealType = resources.getStringArray(R.array.meal_types).toMutableList()
        // The extra first entry shifts every index by one compared with the meal_types array.
        mealType.add(0, "전체")

        BottomListDialog().show(
            this@MealAlbumActivity,
            getString(R.string.meal_album_dialog_meal_type_title),
            mealType,
            kotlin.math.max(0, mealType.indexOf(albumAdapter.filter)),
            object : BottomListDialog.OnBottomListDialogActionListener() {
                override fun onListItemClick(index: Int) {
                    // An out-of-range index becomes a null filter.
                    albumAdapter.filter = mealType.getOrNull(index)
                }
            }
        )
    }

    private fun onMonthClickListener(monthString: String) {
        val d = BottomMonthPickerDialog()
        d.show(
            this@MealAlbumActivity,
            null,
            calendar.time,
            object : BaseBottomDialog.OnBottomDialogActionListener() {
                override fun onRightButtonClick() {
                    super.onRightButtonClick()
                    // Only year and month are taken from the picker; the day (limited to the
                    // picked month's length) and time of the existing calendar are kept.
                    d.getCalendar().let {
                        val day = this@MealAlbumActivity.calendar.get(Calendar.DAY_OF_MONTH)
                        // Moving to day 1 first keeps the month change from overflowing. For
                        // example, on 31 January, setting the month to February with the day still
                        // 31 would roll over into March. With day 1 it stays in February, and the
                        // day is then restored as min(31, 28) = 28.
                        this@MealAlbumActivity.calendar.set(Calendar.DAY_OF_MONTH, 1)
                        this@MealAlbumActivity.calendar.set(Calendar.YEAR, it.get(Calendar.YEAR))
                        this@MealAlbumActivity.calendar.set(Calendar.MONTH, it.get(Calendar.MONTH))
                        this@MealAlbumActivity.calendar.set(Calendar.DAY_OF_MONTH, minOf(day, this@MealAlbumActivity.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
                        formattedDate = null

                        albumAdapter.setMonth(this@MealAlbumActivity.calendar)
                        mealAlbumViewModel.requestAlbumData(this@MealAlbumActivity, this@MealAlbumActivity.calendar.time)
                    }
                }
            }
        )
    }

    companion object {
        /**
         * The extra key read in onCreate. It expects a java.util.Date value.
         */
        const val PARAM_INTAKE_DATE = "PARAM_INTAKE_DATE"
    }
}
