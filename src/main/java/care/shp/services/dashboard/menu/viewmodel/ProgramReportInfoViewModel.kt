/*
 * Holds one program report in LiveData and turns its sections into text rows for a bottom list
 * sheet, or into a grade-range tooltip laid over a container. Each show method reads data.value at
 * tap time, so a tap before the report arrives, or after a failed request, shows nothing. Sheets
 * need the activity that create hands in and onCleared drops. Tooltips are found again by their
 * tag: showTooltip always removes the current one before adding another, so at most one is up at a
 * time.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.dialog.BottomListDialog
import care.shp.library.util.DisplayUtil
import care.shp.model.server.ProgramReportInfoModel

/**
 * The report shown by ProgramReportActivity, with its detail sheets (one row per week or item in a
 * bottom list) and the week-grade tooltips, which are added on top of the report's scroll root.
 */
class ProgramReportInfoViewModel : ViewModel() {

    companion object {
        /**
         * Marks the tooltip view so resetTooltip can find it among the container's other children.
         */
        private const val TOOLTIP_TAG = "program_report_tooltip"

        /**
         * Scoped to the activity; each call hands the view model the current activity for its
         * sheets.
         */
        fun create(activity: BaseActivity): ProgramReportInfoViewModel =
            ViewModelProvider(activity)[ProgramReportInfoViewModel::class.java].also { it.activity = activity }
    }

    /**
     * Set on every create call and cleared in onCleared; while it is null, showSheet does nothing.
     */
    private var activity: BaseActivity? = null

    /**
     * Null when the request failed; the graphs then show their empty state.
     */
    val data: MutableLiveData<ProgramReportInfoModel.RS.ProgramReportInfo?> = MutableLiveData()

    /**
     * A ViewModel can outlive the activity it was made for, so the reference is dropped here; the
     * next create call sets the new activity.
     */
    override fun onCleared() {
        activity = null
    }

    /**
     * Shows nothing when there is no activity, or when the rows are null or empty. For example, a
     * null data value makes the map call yield null, so no sheet opens.
     */
    private fun showSheet(title: String, rows: List<String>?) {
        val context = activity ?: return
        if (rows.isNullOrEmpty()) return
        BottomListDialog().show(context, title, rows, "", "", null)
    }

    fun showInbodyTable() {
        // One row per body-composition item, e.g. an item going from 70 to 68 with a difference of
        // -2 reads "name : 70 → 68 (-2)".
        showSheet("체성분 변화", data.value?.inbodyInfo?.inbodySummary?.map {
            "${it.itmNm} : ${it.strVl} → ${it.endVl} (${it.difVl})"
        })
    }

    fun showWorkoutTable() {
        showSheet("주차별 운동", data.value?.workoutInfo?.workoutList?.map {
            "${it.week}주차 : ${it.wkouCnt}회, ${it.wkouMnt}분, ${it.wkouClr}kcal, ${it.extmStat}"
        })
    }

    fun showWalkTable() {
        showSheet("주차별 걸음", data.value?.walkInfo?.walkList?.map {
            "${it.week}주차 : 하루 ${it.walkDlyAvgVl}보, 합계 ${it.totWalkVl}보, ${it.walkStat}"
        })
    }

    fun showCalorieTable() {
        // Unlike the other sections, this one always has six fixed rows once caloriesInfo exists,
        // so the sheet opens even if its values are missing.
        showSheet("칼로리와 영양소", data.value?.caloriesInfo?.run {
            listOf(
                "하루 평균 섭취 : ${dlyAvgClryVl}kcal (권장 ${rcmdCrly}kcal)",
                "대사량 : ${totMtbls}kcal",
                "탄수화물 : ${crbhydrtAvgVl}g (${crbhydrtNtrtRate}%)",
                "단백질 : ${prtnAvgVl}g (${prtnNtrtRate}%)",
                "지방 : ${fatAvgVl}g (${fatNtrtRate}%)",
                "나트륨 : ${naAvgVl}mg",
            )
        })
    }

    fun showMissionTable() {
        showSheet("주차별 미션", data.value?.missionInfo?.missionList?.map {
            "${it.week}주차 : 일일 미션 ${it.dlyMssnCnt}회, 운동/활동 ${it.mvtActvCnt}회"
        })
    }

    fun showFeedback() {
        // An empty feedback string becomes null, so no sheet opens; otherwise the sheet has the
        // single row.
        showSheet("피드백", data.value?.fdbck?.takeIf { it.isNotEmpty() }?.let { listOf(it) })
    }

    fun showWorkoutTooltip(anchor: View, container: ViewGroup) {
        // Tiers 1 to 4 map to these labels in order; the walk tooltip swaps the labels of tiers 2
        // and 3.
        showTooltip(anchor, container, data.value?.workoutInfo?.tooltipInfo, arrayOf("Excellent", "Very Good", "Great", "Fail"))
    }

    fun showWalkTooltip(anchor: View, container: ViewGroup) {
        showTooltip(anchor, container, data.value?.walkInfo?.tooltipInfo, arrayOf("Excellent", "Great", "Very Good", "Fail"))
    }

    /**
     * Lists each grade that exists with its range, below the anchor; a tap on it closes it.
     */
    private fun showTooltip(anchor: View, container: ViewGroup, info: ProgramReportInfoModel.RS.ToolTipInfo?, grades: Array<String>) {
        // Runs before the null check, so a tap with no tooltip info still closes any tooltip that
        // is already up.
        resetTooltip(container)
        info ?: return
        // Keeps only the tiers for which isExist returns true. For example, if only tiers 1 and 4
        // exist, the text is two lines: "Excellent : start ~ end" and "Fail : start ~ end".
        val text = (1..4).filter { info.isExist(it) }.joinToString("\n") { week ->
            val range = when (week) {
                1 -> "${info.wkly1dpStrt} ~ ${info.wkly1dpEnd}"
                2 -> "${info.wkly2dpStrt} ~ ${info.wkly2dpEnd}"
                3 -> "${info.wkly3dpStrt} ~ ${info.wkly3dpEnd}"
                else -> "${info.wkly4dpStrt} ~ ${info.wkly4dpEnd}"
            }
            "${grades[week - 1]} : $range"
        }
        // Both positions are window coordinates, so their difference gives the anchor's offset
        // inside the container.
        val anchorPos = IntArray(2).also { anchor.getLocationInWindow(it) }
        val containerPos = IntArray(2).also { container.getLocationInWindow(it) }
        val padding = DisplayUtil.convertDpToPixel(8f)
        container.addView(TextView(container.context).apply {
            tag = TOOLTIP_TAG
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setPadding(padding, padding, padding, padding)
            x = (anchorPos[0] - containerPos[0]).toFloat()
            // Adding the anchor's height puts the tooltip just below the anchor. For example, an
            // anchor at window y 500 that is 40 px tall, in a container at window y 200, gives y =
            // 340.
            y = (anchorPos[1] - containerPos[1] + anchor.height).toFloat()
            // Tapping the tooltip removes it.
            setOnClickListener { resetTooltip(container) }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun resetTooltip(container: ViewGroup) {
        // Removes the first view with the tag, and does nothing if there is none.
        container.findViewWithTag<View>(TOOLTIP_TAG)?.let { container.removeView(it) }
    }
}
