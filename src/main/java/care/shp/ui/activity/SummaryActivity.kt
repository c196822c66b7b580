/*
 * Shows the results of a finished exercise as a horizontal pager of summary pages and returns to
 * MainActivity when the user leaves. onCreate reads an ExerciseSummaryModel from the launching
 * intent, then initActivity clears the wearable message callback, stops ExerciseService and builds
 * the views. getSummaryData turns the model into five SummaryItem pages, which
 * SummaryResultAdapter binds through SummaryViewHolder. The rotary listener and the page callback
 * move the pager and keep the page indicator in step, and both the back gesture and the finish
 * page's button end in onBackPressed.
 */
package care.shp.ui.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.view.InputDeviceCompat
import androidx.core.view.ViewConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.SHPWearApplication
import care.shp.databinding.ActivitySummaryBinding
import care.shp.databinding.ListItemSummaryBinding
import care.shp.library.util.DateUtil
import care.shp.manager.WearableManager
import care.shp.manager.model.ExerciseSummaryModel
import care.shp.manager.service.ExerciseService
import care.shp.util.ExerciseUtil
import care.shp.util.formatCalories
import care.shp.util.formatDistanceKm
import care.shp.util.formatHeartRate

class SummaryActivity : BaseActivity(R.layout.activity_summary) {

    private var _binding: ActivitySummaryBinding? = null
    private val binding get() = _binding!!

    private lateinit var mExerciseSummaryModel: ExerciseSummaryModel

    /**
     * One pager page. index 5 is the marker setData uses to show the finish page instead of a
     * value, and textColor tints both the value text and the icon.
     */
    data class SummaryItem(
        val index: Int,
        @DrawableRes val icon: Int,
        val title: String,
        val value: String,
        @ColorRes val textColor: Int = R.color.color_white
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivitySummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isDismissSwipe = true

        /**
         * The launching intent must carry a serializable ExerciseSummaryModel under
         * "exercise_data". A missing extra makes this cast throw, and every later read of the
         * lateinit model depends on this line having run.
         */
        mExerciseSummaryModel = intent.getSerializableExtra("exercise_data") as ExerciseSummaryModel

        initActivity()
    }

    private fun initActivity() {
        // Routes the system back gesture to the overridden onBackPressed below rather than the
        // default finish.
        onBackPressedDispatcher.addCallback { onBackPressed() }
        // Clears the wearable message callback by passing null and stops ExerciseService before
        // any summary view is built.
        WearableManager.setMessageCallback(null)
        stopService(Intent(this, ExerciseService::class.java))
        initView()
    }

    private fun initView() {
        binding.imgExerciseIcon.setImageResource(ExerciseUtil.getExerciseIcon(mExerciseSummaryModel.exerciseId))
        binding.elapsedTime.text = DateUtil.getTime(mExerciseSummaryModel.exerciseMilliseconds)

        println("${javaClass.simpleName} :: exercise milliseconds:${mExerciseSummaryModel.exerciseMilliseconds}")

        val activity = this@SummaryActivity

        // Rotary input pages the summary view pager forward or backward
        binding.scrollview.setOnGenericMotionListener { view, event ->
            println("motion event ==> source:${event.source}, action:${event.action}")

            if(event.action == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDeviceCompat.SOURCE_ROTARY_ENCODER)) {
                val viewPager = activity.binding.summaryViewPager

                // The scroll reading is negated and scaled. For example, a reading of -1.0 with a
                // scale factor of 2 gives a delta of 2, which advances one page.
                val delta = -event.getAxisValue(MotionEvent.AXIS_SCROLL) *
                        ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(activity), activity)

                val currentPosition = activity.binding.summaryViewPager.currentItem
                // With no adapter, itemCount falls to 0, so the forward branch can never move the
                // pager.
                val itemCount = activity.binding.summaryViewPager.adapter?.itemCount ?: 0

                // Each event moves at most one page whatever the size of delta, and a zero delta
                // takes the backward branch. With five pages, positions stay within 0 to 4: at 4 a
                // forward turn does nothing, and at 0 a backward turn does nothing.
                if (delta > 0) {
                    if (currentPosition + 1 < itemCount) {
                        activity.binding.summaryViewPager.currentItem = activity.binding.summaryViewPager.currentItem + 1
                    }
                } else {
                    if (currentPosition - 1 >= 0) {
                        activity.binding.summaryViewPager.currentItem = activity.binding.summaryViewPager.currentItem - 1
                    }
                }

                // Returning true consumes rotary scrolls. Any other event returns false and passes
                // on to normal handling.
                true
            } else {
                false
            }
        }

        binding.summaryViewPager.run {
            adapter = SummaryResultAdapter(getSummaryData())
            // Keeps the indicator in step with page changes from swipes and from the rotary
            // listener alike.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    binding.pageIndicator.setCurrent(position)
                }
            })
        }

        // Marks the first page on the indicator at start, matching the pager's initial item 0.
        binding.pageIndicator.setCurrent(0)
    }

    /**
     * Values are formatted once, when the adapter is created. The fifth item has no title or value
     * and keeps the default white color; it serves only as the finish page.
     */
    private fun getSummaryData(): ArrayList<SummaryItem> = arrayListOf(
        SummaryItem(1, R.drawable.ic_average_heart_rate, "평균 심박", "${mExerciseSummaryModel.heartRateAvgValue.formatHeartRate()}", R.color.color_mint_dark),
        SummaryItem(2, R.drawable.ic_maximum_heart_rate, "최대 심박", "${mExerciseSummaryModel.heartRateMaxValue.formatHeartRate()}", R.color.color_mint_light),
        SummaryItem(3, R.drawable.ic_consumption_calorie, "소모칼로리", "${mExerciseSummaryModel.calories.formatCalories()}", R.color.color_orange),
        SummaryItem(4, R.drawable.ic_distance, "이동거리", "${mExerciseSummaryModel.distance.formatDistanceKm()}", R.color.color_yellow),
        SummaryItem(5, R.drawable.ic_distance, "", "")
    )

    override fun onBackPressed() {
        // mainActivity is read only for the log line; the navigation below does not depend on it.
        val mainActivity = SHPWearApplication.instance.mainActivity
        println("${javaClass.simpleName} :: onBackPressed() ==> isDestroyed:${mainActivity?.isDestroyed}, IntroActivity:$mainActivity")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        startActivity(intent)
        // Finishes this activity and removes its task after MainActivity has been started.
        finishAndRemoveTask()
    }

    inner class SummaryResultAdapter(private val list: ArrayList<SummaryItem>) : RecyclerView.Adapter<SummaryViewHolder>() {

        /**
         * getOrNull returns null for an out-of-range position instead of throwing, and setData
         * accepts the null.
         */
        private fun getItem(position: Int) = list.getOrNull(position)

        override fun getItemCount(): Int = list.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SummaryViewHolder {
            val viewBinding = ListItemSummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SummaryViewHolder(viewBinding)
        }

        override fun onBindViewHolder(
            holder: SummaryViewHolder,
            position: Int
        ) {
            holder.setData(getItem(position))
            println("${javaClass.simpleName} :: onBindViewHolder ==> position:$position")
        }
    }

    inner class SummaryViewHolder(private val listItemBinding: ListItemSummaryBinding) : RecyclerView.ViewHolder(listItemBinding.root) {
        fun setData(item: SummaryItem?) {
            // A null item fails this check and takes the content branch. Both branches set all
            // three visibilities because holders are recycled between pages and would otherwise
            // keep the previous page's layout.
            if(item?.index == 5) {
                listItemBinding.rlContent.visibility = View.INVISIBLE
                listItemBinding.imgSummaryIcon.visibility = View.INVISIBLE
                listItemBinding.btnFinish.run {
                    visibility = View.VISIBLE
                    // The finish button takes the same route as the back gesture.
                    setOnClickListener { onBackPressed() }
                }
            } else {
                listItemBinding.rlContent.visibility = View.VISIBLE
                listItemBinding.imgSummaryIcon.visibility = View.VISIBLE
                listItemBinding.btnFinish.visibility = View.GONE
            }
            // color is null only when item is null. In that case the title and value are cleared,
            // the text color is left as it was and the icon tint is removed.
            val color = item?.textColor?.let {
                resources.getColor(it, null)
            }
            listItemBinding.tvTitle.text = item?.title
            listItemBinding.tvValue.text = item?.value
            if (color != null) {
                listItemBinding.tvValue.setTextColor(color)
            }
            listItemBinding.imgSummaryIcon.run {
                item?.icon?.let { setImageResource(it) }
                imageTintList = color?.let { ColorStateList.valueOf(it) }
            }
        }
    }
}
