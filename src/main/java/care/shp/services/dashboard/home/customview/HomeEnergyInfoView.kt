/*
 * Shows a home card with four activity panels (basal metabolic rate, burned calories, consumed
 * calories and heart rate), filled from the dashboardData LiveData of a HomeDashboardViewModel.
 * Each emission goes through setInfo, which hides the card on null and otherwise passes the list
 * to renderInfoList, which dispatches on card type. The heart-rate panel has more than one source:
 * the list writes it, then the wearable manager's connection state and last stored reading
 * overwrite it. While the view is attached, the manager's onUpdateHeartRate callback also pushes
 * live values into it. Clicks on each panel report that panel's card type through
 * onCardClickListener.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.customview.chart.progress.HorizontalProgressChartView
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  홈 오늘의 활동
 */
class HomeEnergyInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IHomeView {
    var homeDashboardViewModel: HomeDashboardViewModel? = null
        set(value) {
            // This runs while field still holds the old model, so the observer is removed from the
            // previous model before the new one is stored.
            homeDashboardViewModel?.dashboardData?.removeObserver(::onObserveDashboard)
            // If no lifecycle owner is found above this view, the new model is stored but not
            // observed, and only refresh reads it.
            findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                value?.dashboardData?.observe(lifecycleOwner, ::onObserveDashboard)
            }
            field = value
        }

    /**
     * Called by the four click handlers below, each with its own card type.
     */
    var onCardClickListener: ((HomeDashboardModel.PhysicalActivityInfoCardType) -> Unit)? = null

    private var basalMetabolicRateText: TextView
    private var burnCalorieText: TextView
    private var burnCalorieLabelText: TextView
    private var burnCalorieProgress: HorizontalProgressChartView
    private var burnCalorieChartLabelText: TextView
    private var consumedCalorieText: TextView
    private var carbohydrateText: TextView
    private var proteinText: TextView
    private var fatText: TextView
    private var heartRateText: TextView
    private var heartRateLabelText: TextView
    private var heartRateDateText: TextView

    private fun onBasalMetabolicRateClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onCardClickListener?.invoke(HomeDashboardModel.PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE)
    }

    private fun onBurnCalorieClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onCardClickListener?.invoke(HomeDashboardModel.PhysicalActivityInfoCardType.BURN_CALORIE)
    }

    private fun onConsumedCalorieClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onCardClickListener?.invoke(HomeDashboardModel.PhysicalActivityInfoCardType.CONSUMED_CALORIE)
    }

    private fun onHeartRateClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onCardClickListener?.invoke(HomeDashboardModel.PhysicalActivityInfoCardType.HEART_RATE)
    }

    init {
        // The layout is inflated into this FrameLayout before any lookup, so every findViewById
        // below searches the inflated children.
        View.inflate(context, R.layout.view_home_energy_info, this)
        basalMetabolicRateText = findViewById(R.id.text_energy_basal_metabolic_rate_calorie)
        // The safe call skips the click listener when the panel container is absent from the
        // layout.
        findViewById<View>(R.id.layout_home_energy_basal_metabolic)?.setOnClickListener(::onBasalMetabolicRateClick)
        burnCalorieText = findViewById(R.id.text_energy_burn_calorie)
        burnCalorieLabelText = findViewById(R.id.text_energy_burn_calorie_label)
        burnCalorieProgress = findViewById(R.id.horizontal_progress_energy_burn_calorie)
        burnCalorieChartLabelText = findViewById(R.id.text_energy_burn_calorie_chart_label)
        findViewById<View>(R.id.layout_home_energy_burn_calorie)?.setOnClickListener(::onBurnCalorieClick)
        consumedCalorieText = findViewById(R.id.text_energy_consumed_calorie)
        carbohydrateText = findViewById(R.id.text_energy_consumed_calorie_carbohydrate)
        proteinText = findViewById(R.id.text_energy_consumed_calorie_protein)
        fatText = findViewById(R.id.text_energy_consumed_calorie_fat)
        findViewById<View>(R.id.layout_home_energy_consumed_calorie)?.setOnClickListener(::onConsumedCalorieClick)
        heartRateText = findViewById(R.id.text_energy_heart_rate)
        heartRateLabelText = findViewById(R.id.text_energy_heart_rate_label)
        heartRateDateText = findViewById(R.id.text_energy_heart_rate_date)
        findViewById<View>(R.id.layout_home_energy_heart_rate)?.setOnClickListener(::onHeartRateClick)
    }

    private fun onObserveDashboard(dashboardModel: HomeDashboardModel.RS) {
        setInfo(dashboardModel.homePscAtvt)
    }

    /**
     * Entries are applied in list order, so a later entry of the same type overwrites an earlier
     * one; a null list skips the loop but still runs the heart-rate step.
     */
    private fun renderInfoList(infos: List<HomeDashboardModel.PhysicalActivityInfo>?) {
        infos?.forEach{info ->
            when (info.getType()) {
                HomeDashboardModel.PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE -> {
                    basalMetabolicRateText.text = info.atvtVl1 ?: "0"
                }
                HomeDashboardModel.PhysicalActivityInfoCardType.BURN_CALORIE -> {
                    burnCalorieText.text = StringUtil.toMoneyFormat(info.atvtVl1?.toDouble() ?: 0.0)
                    // atvtVl4 is read as a whole percent, for example "75" becomes 0.75f.
                    burnCalorieProgress.progress = (info.atvtVl4 ?: "0").toInt() / 100.0f
                    // For example, atvtVl2 "30" and atvtVl3 "60" give "30/60" followed by the
                    // minute unit string.
                    burnCalorieChartLabelText.text = "${info.atvtVl2 ?: "0"}/${info.atvtVl3 ?: "0"} ${context.getString(R.string.common_unit_minute)}"
                }
                HomeDashboardModel.PhysicalActivityInfoCardType.CONSUMED_CALORIE -> {
                    consumedCalorieText.text = StringUtil.toMoneyFormat(info.atvtVl1?.toDouble() ?: 0.0)
                    carbohydrateText.text = formatPercentText(info.atvtVl3)
                    proteinText.text = formatPercentText(info.atvtVl4)
                    fatText.text = formatPercentText(info.atvtVl5)
                }
                HomeDashboardModel.PhysicalActivityInfoCardType.HEART_RATE -> {
                    // Values written here are always replaced by the wearable step after the loop,
                    // in both of its branches.
                    heartRateText.text = info.atvtVl1
                    heartRateDateText.text = info.atvtVl2
                }
                else -> {

                }
            }
        }

        ////// 예외처리.
        if(!SHPApplication.instance.mWearableManager.isConnected()) {
            // With no wearable connected, the heart-rate number and time are cleared and the label
            // shows a fixed prompt instead of a unit.
            heartRateText.text = ""
            heartRateLabelText.text = "웨어러블 연결하기"
            heartRateDateText.text = ""
        } else {
            // An empty type is passed when the manager reports none; with no stored reading, the
            // panel shows "-" and the current time.
            val heartRate = SHPApplication.instance.db.wear.getLastHeartRate(SHPApplication.instance.mWearableManager.getType() ?: "")
            heartRate?.let {wear ->
                updateHeartRate(wear.value, Date(wear.basis!!.toLong()))
            } ?: run {
                updateHeartRate(null, Date())
            }
        }
    }

    /**
     * The pattern gives the locale's AM/PM marker and then 12-hour time, so 14:05 shows as the PM
     * marker followed by "02:05".
     */
    val timeFormat = "a hh:mm"
    /**
     * The live wearable callback passes only the value, so date falls back to the moment of the
     * call.
     */
    fun updateHeartRate(value:Int? = null, date: Date = Date()) {
        heartRateText.text = value?.toString() ?: "-"
        heartRateLabelText.text = "bpm"
        heartRateDateText.text = SimpleDateFormat(timeFormat, Locale.KOREA).format(date).lowercase()
    }

    /**
     * Builds "<value>%": the percent sign is grey and 9dp, and the number before it is bold; null
     * gives "0%", and an empty string gives a lone "%" with an empty bold span.
     */
    fun formatPercentText(value: String?) : Spannable {
        val value = SpannableString.valueOf("${value ?: "0"}%")
        // The range length-1 to length covers only the appended percent sign.
        value.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_999999)), value.length - 1, value.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        value.setSpan(AbsoluteSizeSpan(DisplayUtil.convertDpToPixel(9.0f)), value.length - 1, value.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        value.setSpan(StyleSpan(Typeface.BOLD), 0, value.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return value
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The manager holds a single callback slot, so this replaces any callback set by another
        // view.
        SHPApplication.instance.mWearableManager.onUpdateHeartRate = { updateHeartRate(it) }
    }

    override fun onDetachedFromWindow() {
        // The slot is cleared before super runs, so no update reaches a detached view.
        SHPApplication.instance.mWearableManager.onUpdateHeartRate = null
        super.onDetachedFromWindow()
    }

    // IHomeView
    override fun refresh() {
        // Re-renders the latest LiveData value without waiting for a new emission; with no model
        // or no data yet, this passes null and hides the card.
        setInfo(homeDashboardViewModel?.dashboardData?.value?.homePscAtvt)
    }

    override fun setInfo(info: Any?, vararg params: Any?) {
        if (info === null) {
            visibility = GONE
        } else {
            // Only a list whose first element is a PhysicalActivityInfo is rendered; an empty list
            // or any other type leaves visibility and content as they were.
            if (info is List<*> && info.firstOrNull() is HomeDashboardModel.PhysicalActivityInfo) {
                visibility = VISIBLE
                // The cast trusts the first-element check; the rest of the list is not checked.
                renderInfoList(info as List<HomeDashboardModel.PhysicalActivityInfo>)
            }
        }
    }
}
