/*
 * Backs a list of labelled exercise readings, each a title resource, a text value and a unit
 * resource. It starts with four rows showing "-", and enableHrm adds a heart-rate row. Callers
 * change values by index through setValue and choose whether the list redraws at once.
 */
package care.shp.services.dashboard.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import care.shp.R

class ExerciseValueGridAdapter(val context: Context) : BaseAdapter() {
	data class ExerciseValueItem(
		var title: Int,
		var value: String,
		var unit: Int,
	)

	/**
	 * The row order sets the index that setValue uses: 0 is calories, 1 distance, 2 average speed
	 * and 3 current speed.
	 */
	val data: ArrayList<ExerciseValueItem> = arrayListOf(
		ExerciseValueItem(
			R.string.exercise_lock_mode_consumed_calorie,
			"-",
			R.string.common_unit_kilo_calorie
		),
		ExerciseValueItem(
			R.string.exercise_lock_mode_distance,
			"-",
			R.string.common_unit_km
		),
		ExerciseValueItem(
			R.string.exercise_lock_mode_average_speed,
			"-",
			R.string.common_unit_km_h
		),
		ExerciseValueItem(
			R.string.exercise_lock_mode_current_speed,
			"-",
			R.string.common_unit_km_h
		)
	)

	fun setValue(index: Int, value: String) {
		setValue(index, value, false)
	}

	/**
	 * An index past the last row is ignored. With isRefresh false the new value appears only at
	 * the next notifyDataSetChanged, so several updates can share one redraw.
	 */
	fun setValue(index: Int, value: String, isRefresh: Boolean) {
		if (data.lastIndex < index) {
			return
		}

		data[index].value = value
		if (isRefresh) {
			notifyDataSetChanged()
		}
	}

	override fun getItem(position: Int): ExerciseValueItem {
		return data[position]
	}

	override fun getCount(): Int {
		return data.size
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	fun addItem(item: ExerciseValueItem) {
		this.data.add(item)
	}

	/**
	 * Appends the row after the existing ones, at index 4 on the first call. Each further call
	 * adds another row.
	 */
	fun enableHrm() {
		addItem(ExerciseValueItem(R.string.exercise_lock_mode_hrm, "-", R.string.common_bpm))
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

		// Inflates with no parent, so the root layout params of the item layout are not applied.
		val view = convertView ?: LayoutInflater.from(context)
			.inflate(R.layout.list_item_exercise_lock_mode, null)

		var holder: ViewHolder? = view.tag as ViewHolder?
		if (holder == null) {
			holder = ViewHolder(view)
		}
		view.tag = holder
		holder.setData(getItem(position))

		return view
	}

	inner class ViewHolder(convertView: View) {
		val tvTitle: TextView = convertView.findViewById(R.id.tv_list_item_title)
		val tvValue: TextView = convertView.findViewById(R.id.tv_list_item_value)
		val tvUnit: TextView = convertView.findViewById(R.id.tv_list_item_unit)

		/**
		 * Title and unit hold string resource ids, resolved here through the adapter's context.
		 */
		fun setData(item: ExerciseValueItem) {
			tvTitle.text = context.getString(item.title)
			tvValue.text = item.value
			tvUnit.text = context.getString(item.unit)
		}
	}
}
