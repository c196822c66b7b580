/*
 * Displays mission items, each row with name, period, completed/goal count, progress bar, type
 * icon and an action button. The button and icon depend on the list type passed to update and on
 * whether the mission is done. The inner holder reads the list and type from the adapter at bind
 * time. Clicks on a row or its button go to the single callback from setOnItemClickCallback, and
 * setComplete marks a row done in place.
 */
package care.shp.services.mission.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.databinding.ListItemMissionListBinding
import care.shp.library.ui.component.PreviewViewHolder
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.mission.MissionManager
import care.shp.services.mission.model.data.MissionItem

import java.util.Locale

class MissionMainListAdapter(private val layoutInflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val PREVIEW = 0
        private const val DEFAULT_LIST = 1
    }

    /**
     * May be the caller's own list instance (see update), so in-place changes such as
     * setComplete's are visible to the caller.
     */
    private var data: MutableList<MissionItem>? = null
    private var listType: String = "T"
    private var defaultItemCount = 0

    private var onItemClickCallback: ((clickAction: Int, binding: ListItemMissionListBinding, missionItem: MissionItem, position: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        // With no list set, the count falls back to defaultItemCount, which update resets to 0.
        return data?.size ?: defaultItemCount
    }

    override fun getItemViewType(position: Int): Int {
        // Every row gets PREVIEW only when defaultItemCount is exactly 5. onBindViewHolder binds
        // only MissionListViewHolder, so preview holders receive no data.
        return if(defaultItemCount == 5) PREVIEW
        else DEFAULT_LIST
    }

    fun getMissionTypeIcon(mssnTypCd: String?): MissionManager.MissionType? {
        return MissionManager.missionCategoryIconArray.firstOrNull { it.code == mssnTypCd }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is MissionListViewHolder -> holder.setData(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = ListItemMissionListBinding.inflate(layoutInflater, parent, false)
        return if(viewType == PREVIEW) PreviewViewHolder(viewBinding)
        else MissionListViewHolder(viewBinding)
    }

    fun setComplete(position: Int) {
        // position must lie within the list. The flag is changed on the stored item itself, so the
        // rebind shows the row as completed.
        data?.get(position)?.mssnChkYn = "Y"
        notifyItemChanged(position)
    }

    fun setOnItemClickCallback(onItemClickCallback: (clickAction: Int, binding: ListItemMissionListBinding, missionItem: MissionItem, position: Int) -> Unit) {
        this.onItemClickCallback = onItemClickCallback
    }

    fun update(type:String, data: MutableList<MissionItem>?) {
        listType = type
        // The incoming items are copied before clearing because the caller may pass the list
        // already stored here, and clearing first would empty it. On the first call the caller's
        // list is adopted as is, and a null argument with an existing list leaves that list empty.
        val items = data?.toList()
        this.data?.clear()
        if(this.data == null) this.data = data
        else items?.let { this.data?.addAll(it) }
        defaultItemCount = 0
        notifyDataSetChanged()
    }

    inner class MissionListViewHolder(private val viewBinding: ListItemMissionListBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun setData(position: Int) {
            // getOrNull leaves the row unchanged when position falls outside the list.
            data?.getOrNull(position)?.let { item ->
                val checkCompleted = StringUtil.isY(item.mssnChkYn)
                val isCuration = "C32920" == item.mssnCtntCd || "C32921" == item.mssnCtntCd
                itemView.setOnClickListener {
                    // it.id is the clicked view's id, so the callback can tell the row from the
                    // button below. position is the one captured at bind time.
                    onItemClickCallback?.invoke(it.id, viewBinding, item, position)
                }

                viewBinding.listItemMissionTitle.text = item.mssnNm
                val startDate = DateUtil.format(item.mssnStrtDt ?: "", "yyyy-MM-dd", "MM/dd")
                val endDate = item.mssnEndDt?.let { DateUtil.format(it, "yyyy-MM-dd", "MM/dd") } ?: ""
                // Only term type C32802 shows a range such as 03/01~03/31; any other type shows
                // just the start date.
                viewBinding.listItemMissionPeriod.text = (if ("C32802" == item.mssnTermTypCd) String.format(Locale.getDefault(), "%s~%s", startDate, endDate) else startDate)

                val max = item.goalVl
                val progress = item.cmpltVl
                // The displayed count is capped at the goal, so 7 done of 5 reads 5/5.
                viewBinding.listItemMissionCount.text = String.format(Locale.getDefault(), "%d/%d", if (progress > max) max else progress, max)
                viewBinding.listItemMissionProgress.max = max
                // A completed mission fills the bar even if cmpltVl is below goalVl.
                viewBinding.listItemMissionProgress.progress = if (checkCompleted) max else progress

                val missionType = getMissionTypeIcon(item.mssnTypCd)
                var drawable = 0
                var clearImage = R.drawable.button_mission_go
                var tint = true
                // Completed rows in T, S and E all get the clear icon and an untinted clear
                // button. For unfinished rows, T uses the default icon, E uses the closed icon and
                // closed button, and S uses the closed icon with the only tinted button. Curation
                // content in T and S swaps the go button for the check button.
                when (listType) {
                    "T" -> {
                        if (checkCompleted) {
                            missionType?.let { drawable = it.icClear }
                            clearImage = R.drawable.button_mission_clear
                            tint = false
                        } else {
                            missionType?.let { drawable = it.icDefault }
                            tint = false
                            if (isCuration) clearImage = R.drawable.button_mission_check
                        }
                    }

                    "S" -> {
                        if (checkCompleted) {
                            missionType?.let { drawable = it.icClear }
                            clearImage = R.drawable.button_mission_clear
                            tint = false
                        } else {
                            // Unfinished missions in this list keep the tinted button
                            missionType?.let { drawable = it.icClosed }
                            if (isCuration) clearImage = R.drawable.button_mission_check
                        }
                    }

                    "E" -> {
                        if (checkCompleted) {
                            missionType?.let { drawable = it.icClear }
                            clearImage = R.drawable.button_mission_clear
                            tint = false
                        } else {
                            missionType?.let { drawable = it.icClosed }
                            clearImage = R.drawable.button_mission_closed
                            tint = false
                        }
                    }

                    else -> tint = false
                }
                // The thumbnail is set only when the type code matched an entry; otherwise the
                // view keeps its previous image.
                if(missionType != null)  viewBinding.imgThumb.setImageResource(drawable)
                viewBinding.imgMissionClear.apply {
                    if(tint)
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.color_63c2d0_alpha_30))
                    else
                        imageTintList = null
                    setImageResource(clearImage)
                    setOnClickListener {
                        onItemClickCallback?.invoke(it.id, viewBinding, item, position)
                    }
                }
            }
        }
    }
}
