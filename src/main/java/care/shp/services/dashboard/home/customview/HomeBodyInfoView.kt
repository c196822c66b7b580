/*
 * Renders a home dashboard card of body metrics (weight, fat, muscle, water and sleep) from a body
 * info group. Data reaches it in two ways: an observer on the assigned view model's dashboard
 * LiveData, or refresh() reading that LiveData's current value. Both paths end in setInfo. setInfo
 * fills each row it finds in the group and re-binds that row's click listener, which forwards the
 * row's type and item to onCardClickListener. The water value comes from today's local database
 * count, not from the server item.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import care.shp.R
import care.shp.SHPApplication
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel

/**
 * The JvmOverloads constructors let layout XML inflate this view. The four-argument FrameLayout
 * constructor it delegates to needs API 21.
 */
class HomeBodyInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes), IHomeView {
    
    init {
        // Kotlin runs init blocks and property initializers in declaration order. This block must
        // therefore stay above the findViewById properties, or they would look up children that do
        // not exist yet.
        inflate(context, R.layout.view_home_body_info, this)
    }
    
    private val titleView: TextView = findViewById(R.id.text_title)
    private val weightView: TextView = findViewById(R.id.text_home_body_weight)
    private val fatView: TextView = findViewById(R.id.text_home_body_fat)
    private val muscleView: TextView = findViewById(R.id.text_home_body_muscle)
    private val waterView: TextView = findViewById(R.id.text_home_body_water)
    private val sleepView: TextView = findViewById(R.id.text_home_body_sleep)
    
    private val waterLabelView: TextView = findViewById(R.id.text_home_body_water_label)
    private val waterEmptyView: TextView = findViewById(R.id.text_home_body_water_empty)
    private val sleepEmptyView: TextView = findViewById(R.id.text_home_body_sleep_empty)
    
    private val weightDifferenceView: TextView = findViewById(R.id.text_home_body_weight_difference)
    private val fatDifferenceView: TextView = findViewById(R.id.text_home_body_fat_difference)
    private val muscleDifferenceView: TextView = findViewById(R.id.text_home_body_muscle_difference)
    
    private val weightLayout: View = findViewById(R.id.layout_home_body_weight)
    private val fatLayout: View = findViewById(R.id.layout_home_body_fat)
    private val muscleLayout: View = findViewById(R.id.layout_home_body_muscle)
    private val waterLayout: View = findViewById(R.id.layout_home_body_water)
    private val sleepLayout: View = findViewById(R.id.layout_home_body_sleep)
    
    /**
     * Receives the tapped row's type and its current item. While it is null, taps do nothing.
     */
    var onCardClickListener: ((HomeDashboardModel.BodyInfoType, HomeDashboardModel.BodyInfo) -> Unit)? = null
    
    // Kept as one instance so that it can be removed again when the view model changes
    private val dashboardObserver = Observer<HomeDashboardModel.RS> { rs -> onObserveDashboard(rs) }
    
    var homeDashboardViewModel: HomeDashboardViewModel? = null
        set(value) {
            // Detaches from the previous view model first, so this card never receives updates
            // from two models at once.
            field?.dashboardData?.removeObserver(dashboardObserver)
            // Returns null when the view is not attached under a lifecycle owner. In that case the
            // new model is stored but not observed, and only refresh() will read it.
            val owner = findViewTreeLifecycleOwner()
            if (owner != null && value != null) {
                value.dashboardData?.observe(owner, dashboardObserver)
            }
            field = value
        }
    
    private fun onObserveDashboard(rs: HomeDashboardModel.RS) {
        setInfo(rs.homeBodyInfo)
    }
    
    /**
     * All five click handlers do the same thing: they forward the type and item captured at bind
     * time. The clicked view is passed in but not used.
     */
    private fun handleWeightClick(childType: HomeDashboardModel.BodyInfoType, childInfo: HomeDashboardModel.BodyInfo, view: View?) {
        onCardClickListener?.invoke(childType, childInfo)
    }
    
    private fun handleFatClick(childType: HomeDashboardModel.BodyInfoType, childInfo: HomeDashboardModel.BodyInfo, view: View?) {
        onCardClickListener?.invoke(childType, childInfo)
    }
    
    private fun handleMuscleClick(childType: HomeDashboardModel.BodyInfoType, childInfo: HomeDashboardModel.BodyInfo, view: View?) {
        onCardClickListener?.invoke(childType, childInfo)
    }
    
    private fun handleWaterClick(childType: HomeDashboardModel.BodyInfoType, childInfo: HomeDashboardModel.BodyInfo, view: View?) {
        onCardClickListener?.invoke(childType, childInfo)
    }
    
    private fun handleSleepClick(childType: HomeDashboardModel.BodyInfoType, childInfo: HomeDashboardModel.BodyInfo, view: View?) {
        onCardClickListener?.invoke(childType, childInfo)
    }
    
    // Shows the change with an increase/decrease arrow, or "-" when there is no usable value
    private fun bindDifference(textView: TextView, stringData: String?) {
        // Null, empty, "-", "0" and "0.0" all count as no change. They clear the arrow icon and
        // show "-".
        if (stringData.isNullOrEmpty() || stringData == "-" || stringData == "0" || stringData == "0.0") {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            textView.text = "-"
            return
        }
        // A minus sign is stripped only for the integer check, so a value like "-3" also passes.
        // The sign is kept for parsing below, where it decides the arrow.
        if (StringUtil.isDecimalString(stringData) || StringUtil.isNumberString(stringData.replace("-", ""))) {
            try {
                // For example, "-1.5" parses to -1.5, which picks the decrease icon, and the text
                // shows the formatted 1.5. The direction lives in the icon, not in the text.
                val dataValue = stringData.toDouble()
                val drawable: Drawable? = context.getDrawable(
                    if (dataValue > 0) {
                        R.drawable.icon_program_report_diff_increase
                    } else {
                        R.drawable.icon_program_report_diff_decrease
                    }
                )
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                textView.text = StringUtil.toDecimalFormat(Math.abs(dataValue))
            } catch (e: Exception) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                textView.text = "-"
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            textView.text = "-"
        }
    }
    
    override fun refresh() {
        // Re-renders from the last value the LiveData emitted. Nothing changes if there is no
        // model, no value, or no body group.
        setInfo(homeDashboardViewModel?.dashboardData?.value?.homeBodyInfo)
    }
    
    override fun setInfo(info: Any?, vararg params: Any?) {
        // Any input that is not a body info group, including null, leaves the card as it was.
        if (info !is HomeDashboardModel.BodyInfoGroup) {
            return
        }
        titleView.text = info.title
        // Rows missing from the list keep their previous text and listeners. If a type appears
        // twice, the later item wins.
        info.homeBodyInfoList?.forEach { childInfo ->
            val childType = childInfo.getType()
            when (childType) {
                HomeDashboardModel.BodyInfoType.WEIGHT -> {
                    weightView.text = StringUtil.toDecimalFormat(childInfo.itmVl)
                    bindDifference(weightDifferenceView, childInfo.itmSub)
                    // The listener is replaced on every call, so a tap reports the item from the
                    // latest setInfo rather than an older one.
                    weightLayout.setOnClickListener { view ->
                        handleWeightClick(childType, childInfo, view)
                    }
                }
                HomeDashboardModel.BodyInfoType.FAT -> {
                    fatView.text = StringUtil.toDecimalFormat(childInfo.itmVl)
                    bindDifference(fatDifferenceView, childInfo.itmSub)
                    fatLayout.setOnClickListener { view ->
                        handleFatClick(childType, childInfo, view)
                    }
                }
                HomeDashboardModel.BodyInfoType.MUSCLE -> {
                    muscleView.text = StringUtil.toDecimalFormat(childInfo.itmVl)
                    bindDifference(muscleDifferenceView, childInfo.itmSub)
                    muscleLayout.setOnClickListener { view ->
                        handleMuscleClick(childType, childInfo, view)
                    }
                }
                HomeDashboardModel.BodyInfoType.WATER -> {
                    // Today's count is read from the local database and written back into the
                    // item. The click listener therefore receives the local count instead of the
                    // server's value.
                    val waterCount = SHPApplication.getInstance().db.getWaterDrunk(DateUtil.getTodayDate())
                    childInfo.itmVl = waterCount.toString()
                    
                    // A count of zero hides the number and its label and shows the empty
                    // placeholder instead.
                    if (waterCount < 1) {
                        waterView.visibility = GONE
                        waterLabelView.visibility = GONE
                        waterEmptyView.visibility = VISIBLE
                    } else {
                        waterView.visibility = VISIBLE
                        waterLabelView.visibility = VISIBLE
                        waterEmptyView.visibility = GONE
                        waterView.text = childInfo.itmVl
                    }
                    waterLayout.setOnClickListener { view ->
                        handleWaterClick(childType, childInfo, view)
                    }
                }
                HomeDashboardModel.BodyInfoType.SLEEP -> {
                    // Only a null value selects the empty state. Any other string, including an
                    // empty one, is shown as it stands.
                    if (childInfo.itmVl != null) {
                        sleepView.visibility = VISIBLE
                        sleepEmptyView.visibility = GONE
                        sleepView.text = childInfo.itmVl
                    } else {
                        sleepView.visibility = GONE
                        sleepEmptyView.visibility = VISIBLE
                    }
                    sleepLayout.setOnClickListener { view ->
                        handleSleepClick(childType, childInfo, view)
                    }
                }
                else -> {}
            }
        }
    }
}
