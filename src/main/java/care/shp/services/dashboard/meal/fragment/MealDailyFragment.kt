/*
 * Shows one day's meal intake. A weekly calendar picks the date, requestDailyData asks the
 * activity-scoped MealDailyViewModel for that day, and the LiveData observed in onViewCreated
 * feeds updateDailyData, which fills the meal grid and the calorie summary. Adapter callbacks
 * either open the detail or save screen with request code 913 or record or clear an empty-stomach
 * entry through the view model and then refresh the calendar. Returned results go through
 * onActivityResultCallback to refresh, which either jumps to a returned date or refreshes the
 * current one. The binding is set in onCreateView, so every listener and refresh must run after
 * it.
 */
package care.shp.services.dashboard.meal.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import care.shp.R
import care.shp.common.customview.calendar.DailyView
import care.shp.common.customview.calendar.WeeklyView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.MealUtil
import care.shp.databinding.FragmentHomeMealDailyBinding
import care.shp.dialog.CommonCalendarDialog
import care.shp.library.util.DateUtil
import care.shp.library.util.IntentUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.MealIntakeDailyModel
import care.shp.services.dashboard.activity.interfaces.IDashboardUpdate
import care.shp.services.dashboard.home.fragment.BaseHomeCalendarFragment
import care.shp.services.dashboard.home.viewmodel.HomeDialogViewModel
import care.shp.services.dashboard.meal.activity.MealAlbumActivity
import care.shp.services.dashboard.meal.activity.MealDetailActivity
import care.shp.services.dashboard.meal.activity.MealIntakeGuideActivity
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import care.shp.services.dashboard.meal.adapter.MealListAdapter
import care.shp.services.dashboard.meal.viewmodel.MealDailyViewModel
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class MealDailyFragment : BaseHomeCalendarFragment(),
    IDashboardUpdate,
    View.OnClickListener {

    companion object {
        fun newInstance(): MealDailyFragment {
            return MealDailyFragment()
        }
    }

    private val homeDialogViewModelLazy = activityViewModels<HomeDialogViewModel> {
        HomeDialogViewModel.factory()
    }

    private val mealDailyViewModelLazy = activityViewModels<MealDailyViewModel> {
        MealDailyViewModel.factory()
    }

    /**
     * The adapter is built when the fragment is constructed, but its callbacks only read binding
     * when they fire, so they rely on the view already existing.
     */
    private val mealListAdapter = MealListAdapter().apply {
        onMealSelectedListener = {
            launchActivityForResult(Intent().apply {
                this.setClass(requireContext(), MealDetailActivity::class.java)
                // Both the detail and save screens get the calendar's current date and a meal
                // type, and both are started with 913, which onActivityResultCallback turns into
                // refresh(data?.extras).
                this.putExtra("ARGUMENT_INTAKE_DATE", binding.weeklyProgressCalendar.date)
                this.putExtra("ARGUMENT_MEAL_TYPE", it?.intkDvsnCd)
            }, 913)

        }
        onMealEmptyStomachSelectedListener = {
            getMealDailyViewModel().requestRemoveEmptyStomach(activity, it?.mealType, binding.weeklyProgressCalendar.date) {
                // The view model calls back after its request, when the fragment may no longer be
                // attached, so the calendar and dialog are only touched while isAttached holds.
                if (isAttached) {
                    binding.weeklyProgressCalendar.refreshCalendar()
                    DialogUtil.showAlertDialog(context, getString(R.string.meal_empty_stomach_cancel))
                }
            }
        }
        onMealEmptySelectedListener = {
            launchActivityForResult(Intent().apply {
                this.setClass(requireContext(), MealSaveActivity::class.java)
                this.putExtra("ARGUMENT_INTAKE_DATE", binding.weeklyProgressCalendar.date)
                this.putExtra("ARGUMENT_MEAL_TYPE", it.toString())
            }, 913)
        }
        onEmptyStomachListener = {
            getMealDailyViewModel().requestEmptyStomach(activity, binding.weeklyProgressCalendar.date, it) {
                if (isAttached) {
                    binding.weeklyProgressCalendar.refreshCalendar()
                    // The confirmation text gets the meal title built from the same value the
                    // callback received, so the message names the meal that was just saved.
                    DialogUtil.showAlertDialog(context, getString(R.string.meal_empty_stomach_save,
                        MealUtil.getMealTitle(context, it)
                    ))
                }
            }
        }
    }

    private lateinit var binding: FragmentHomeMealDailyBinding

    private fun getMealDailyViewModel(): MealDailyViewModel {
        return mealDailyViewModelLazy.value
    }

    override fun isCalendarMode(): Int {
        return 2
    }

    override fun refresh() {
        refresh(null)
    }

    override fun refresh(bundle: Bundle?) {
        // Only a Date stored under ARGUMENT_INTAKE_DATE counts; a null bundle or a missing key
        // falls through to refreshing the current calendar date.
        val date = bundle?.let { IntentUtil.getSerializableExtra(it, "ARGUMENT_INTAKE_DATE", Date::class.java) }

        if (date != null) {
            binding.weeklyProgressCalendar.setDate(date)
        } else {
            binding.weeklyProgressCalendar.refreshCalendar()
        }
    }

    fun onWeeklyCalendarItemClickListener(
        weeklyView: WeeklyView?,
        dailyView: DailyView?,
        index: Int,
    ) {
        requestDailyData()
    }

    private fun updateDailyData(mealIntakeDailyData: MealIntakeDailyModel.RS?) {
        // A null response hands null to the adapter and leaves the summary branch below skipped.
        mealListAdapter.update(mealIntakeDailyData?.mealDailyList)

        val summary = mealIntakeDailyData?.totClryInfo
        if (summary != null) {
            binding.textIntakeCalorie.text = StringUtil.toMoneyFormat(summary.totClryVl)
            binding.textRequireIntakeCalorie.text =
                String.format(Locale.getDefault(), " / %skcal", StringUtil.toMoneyFormat(summary.glClryVl))
            // The remaining value is shown without its sign, which is carried by the icon instead;
            // for example, -150 shows "150" with the less icon, +150 shows "150" with the over
            // icon.
            binding.textRemainIntakeCalorie.text = StringUtil.toMoneyFormat(abs(summary.rmnClryVl))
            val drawableResId =
                if (summary.rmnClryVl < 0) {
                    R.drawable.icon_meal_energy_less
                } else if (summary.rmnClryVl > 0) {
                    R.drawable.icon_meal_energy_over
                } else {
                    // Zero means no icon: the label is hidden and setImageResource(0) leaves it
                    // without an image.
                    0
                }
            binding.textRemainIntakeCalorieLabel.visibility = if (drawableResId != 0) View.VISIBLE else View.GONE
            binding.textRemainIntakeCalorieLabel.setImageResource(drawableResId)

            binding.calorieProgress.apply {
                // The bar runs from totClryVl up to glClryVl as its maximum.
                progress = ChartUtils.toFloat(summary.totClryVl)
                maxProgress = ChartUtils.toFloat(summary.glClryVl)
            }
        }

        // A null summary or a total of exactly 0.0 shows the empty layout, even though a non-null
        // summary's texts were already filled above.
        if ((summary?.totClryVl ?: 0.0) == 0.0) {
            binding.layoutIntakeCalorieSummary.visibility = View.GONE
            binding.layoutIntakeCalorieSummaryEmpty.visibility = View.VISIBLE
        } else {
            summary?.let {
                binding.layoutIntakeCalorieSummary.visibility = View.VISIBLE
                binding.layoutIntakeCalorieSummaryEmpty.visibility = View.GONE

                // The progress view is redrawn here, once the summary layout is visible again.
                binding.calorieProgress.updateViewDirect()

                binding.layoutIntakeCalorieSummary.setData(it)
            }
        }

        // Other fragments are notified only when real data arrived, not when the observed value
        // was null.
        if (mealIntakeDailyData != null) {
            notifyFragmentChanged()
        }
    }

    override fun requestDailyData() {
        // The view model expects the day as an eight-digit year-month-day string; its answer does
        // not return here but arrives through the LiveData observed in onViewCreated.
        val date = DateUtil.format(binding.weeklyProgressCalendar.date, "yyyyMMdd")

        getMealDailyViewModel().requestDailyData(activity, date)
    }

    private fun showCalendarDialog() {
        if (context == null) return
        val dialog = CommonCalendarDialog(requireContext(), object : CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                // The selected date is read by position as four year digits, two month digits and
                // two day digits, so it must have at least eight characters.
                val year = date.substring(0, 4)
                val month = date.substring(4, 6)
                val day = date.substring(6, 8)

                // Calendar.MONTH is zero-based, so month digits "03" become 2; the hour and minute
                // stay those of the moment the dialog returns.
                val instance = Calendar.getInstance().apply {
                    set(Calendar.YEAR, year.toInt())
                    set(Calendar.MONTH, month.toInt() - 1)
                    set(Calendar.DAY_OF_MONTH, day.toInt())

                }
                binding.weeklyProgressCalendar.setDate(instance.time)
            }
        })
        dialog.isCallApi(true)
        dialog.isActivityScreen(false)
        dialog.setHideTitle(true)
        // The dialog opens on the date the weekly calendar currently shows.
        dialog.setSelectedDate(binding.weeklyProgressCalendar.date)
        dialog.show()
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is acted on, and only for codes 100, 200 and 913 (the code this tab starts
            // the detail and save screens with); every result, handled or not, is still passed to super.
            when (requestCode) {
                100 -> {
                    refresh()
                }
                200, 913 -> {
                    refresh(data?.extras)
                }
            }
        }
        super.onActivityResultCallback(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutImageCalendar -> {
                showCalendarDialog()
            }
            R.id.textTitleIntakeCalorieSummary -> {
                if (context == null) return
                startActivity(Intent().apply {
                    this.setClass(requireContext(), MealIntakeGuideActivity::class.java)
                })
            }
            R.id.textTitleMealAlbum -> {
                if (context == null) return
                startActivity(Intent().apply {
                    this.setClass(requireContext(), MealAlbumActivity::class.java)
                    // The album screen reads the date under PARAM_INTAKE_DATE, a different key
                    // from the one the detail and save screens use.
                    this.putExtra("PARAM_INTAKE_DATE", binding.weeklyProgressCalendar.date)
                })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // initView from the base fragment gets the root before it is returned.
        binding = FragmentHomeMealDailyBinding.inflate(inflater, container, false)
        initView(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.textTitleMealAlbum.setOnClickListener(this)
        binding.textTitleIntakeCalorieSummary.setOnClickListener(this)

        // The fragment itself is the calendar's monthly-click handler; layoutImageCalendar, which
        // onClick turns into the date dialog, is the one id onClick checks that is not registered
        // below.
        binding.weeklyProgressCalendar.onMonthlyCalendarClickListener = this
        binding.weeklyProgressCalendar.onWeeklyCalendarItemSelectedListener = { weeklyView: WeeklyView?, dailyView: DailyView?, index: Int ->
            onWeeklyCalendarItemClickListener(weeklyView, dailyView, index)
        }

        binding.recycler.apply {
            layoutManager = GridLayoutManager(context, 2).apply {
                // Filled meal items take the full row, the remaining ones share it
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With 2 filled items among 5, positions 0 and 1 take both columns, while
                        // positions 2 to 4 take one column each, so two of them share a row.
                        return if (position < mealListAdapter.filledItemCount) {
                            2
                        } else {
                            1
                        }
                    }
                }
            }
            addItemDecoration(MealListAdapter.MealListDecoration())
            adapter = mealListAdapter
        }

        // Any observer already on this view lifecycle owner is removed first, so each new LiveData
        // value runs updateDailyData only once.
        getMealDailyViewModel().getMealData().removeObservers(viewLifecycleOwner)
        getMealDailyViewModel().getMealData().observe(viewLifecycleOwner) {
            updateDailyData(it)
        }
    }
}
