/*
 * Fills a grid with exercise cells, each showing the exercise's icon and name. A cell is marked
 * selected when its exercise id equals selectedExerciseId. Views are recycled, and each one keeps
 * its ActivityTypeElementListHolder in the view tag, so the findViewById lookups run only once per
 * inflated view.
 */
package care.shp.services.dashboard.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseListItemModel

class ActivityGridListAdapter(val context: Context, val exerciseList: List<ExerciseListItemModel>) : BaseAdapter() {

    /**
     * Starts from the second detail entry of the default quick exercise, so it is null when that
     * exercise has fewer than two details. It is read on each getView, so after changing it the
     * grid must be redrawn.
     */
    var selectedExerciseId: String? = ExerciseUtil.defaultQuickExercise.exrcsDetails?.getOrNull(1)?.exerciseId

    override fun getItem(position: Int): ExerciseListItemModel {
        return exerciseList[position]
    }

    override fun getCount(): Int {
        return exerciseList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        val holder: ActivityTypeElementListHolder
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.layout_activity_outdoor_item, parent, false)
        }
        // A recycled view already carries its holder in its tag; a freshly inflated one gets a new
        // holder, which is stored back just below.
        holder = view.tag as ActivityTypeElementListHolder? ?: ActivityTypeElementListHolder(view)
        view.tag = holder

        val exerciseModel: ExerciseListItemModel = exerciseList[position]

        // A null or empty selection clears the selected state, so a recycled cell never shows an
        // old highlight.
        if (StringUtil.isNotEmpty(selectedExerciseId)) {
            holder.llGridItem.isSelected = selectedExerciseId == exerciseModel.exrcsId
        } else {
            holder.llGridItem.isSelected = false
        }
        // A resource id of 0 is treated as having no icon, and the background is then not set.
        if (ExerciseUtil.getExerciseResource(exerciseModel.exrcsId) != 0) {
            holder.ivGridItem.background =
                ContextCompat.getDrawable(context, ExerciseUtil.getExerciseResource(exerciseModel.exrcsId))
        }
        holder.tvGridItem.text = exerciseModel.exrcsNm

        return view
    }

    inner class ActivityTypeElementListHolder(convertView: View) {

        val llGridItem: LinearLayout = convertView.findViewById(R.id.ll_grid_item)
        val ivGridItem: ImageView = convertView.findViewById(R.id.iv_grid_item)
        val tvGridItem: TextView = convertView.findViewById(R.id.tv_grid_item)

    }

    companion object
}
