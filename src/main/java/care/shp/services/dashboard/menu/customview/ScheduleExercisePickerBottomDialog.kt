/*
 * Shows a bottom dialog with a grid of favorite exercises and reports the chosen exercise's exec
 * code when confirmed. ExerciseAdapter builds one ViewHolder row per favorite and keeps the ticked
 * row in selectedHolder. Taps on a row update both that reference and the dialog's mode field.
 * getView ticks each row whose exec equals mode, so mode is the state that lasts when rows are
 * recycled. Confirm reads the adapter's selectedItem, passes its exec or the fallback code to the
 * listener, then dismisses; cancel only dismisses.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.background.model.FavoriteExerciseModel
import care.shp.common.utils.shp.ExerciseUtil

class ScheduleExercisePickerBottomDialog(
    context: Context,
    var mode: String = "EH0000",
    private val listener: ExercisePickerListener? = null,
) : ScheduleBaseBottomDialog(context) {

    private lateinit var confirmView: Button

    private lateinit var exerciseView: GridView

    override fun getContentViewResId(): Int {
        return R.layout.dialog_bottom_schedule_exercise
    }

    override fun setView() {
        exerciseView = findViewById(R.id.schedule_exercise)
        exerciseView.adapter = ExerciseAdapter()

        findViewById<View>(R.id.btn_cancel)?.also {
            it.setOnClickListener {
                dismiss()
            }
        }

        confirmView = findViewById(R.id.btn_confirm)
        confirmView.setOnClickListener {
            // Without a listener the confirm button only dismisses. If no row is ticked,
            // selectedItem is null and the listener receives the same fallback code that mode
            // defaults to.
            listener?.also {
                val data =
                    (exerciseView.adapter as ScheduleExercisePickerBottomDialog.ExerciseAdapter)
                        .selectedItem
                it.onConfirm(
                    data?.exec ?: "EH0000"
                )
            }

            dismiss()
        }
    }

    override fun setData() {

    }


    /**
     * Interface definition for a callback to be invoked when positive button
     * is clicked(e.g. confirm button)
     */
    interface ExercisePickerListener {
        fun onConfirm(mode: String)
    }

    inner class ExerciseAdapter : BaseAdapter() {

        /**
         * Loaded once when the adapter is created; positions and item ids are indexes into this
         * list.
         */
        private val items = ExerciseUtil.getFavoriteExerciseList()
        /**
         * Row currently ticked. ViewHolder.setChecked writes itself here whether it ticks or
         * unticks, so callers that untick restore or overwrite this value afterwards.
         */
        private var selectedHolder: ViewHolder? = null

        override fun getItem(position: Int): FavoriteExerciseModel {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        val selectedItem: FavoriteExerciseModel? get() = selectedHolder?.getData()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each row view is itself the holder, so a recycled convertView is reused directly as
            // the ViewHolder.
            val holder: ViewHolder =
                convertView as ViewHolder? ?: ViewHolder(context)
            val targetData = getItem(position)
            holder.setData(targetData)
            // The tick is rebuilt from mode rather than from the checkbox, because a recycled
            // holder still shows the state of the exercise it held before.
            if (targetData.exec == mode) {
                holder.setChecked(true)
            } else {
                // setChecked(false) points selectedHolder at this holder, so the prior value is
                // put back afterwards. If this recycled holder was the selected one, the selection
                // is cleared because the holder now shows another exercise.
                val previous = selectedHolder
                holder.setChecked(false)
                selectedHolder = if (previous === holder) null else previous
            }
            return holder
        }

        inner class ViewHolder(context: Context) : LinearLayout(context, null, 0) {
            private val icon: ImageView
            private val label: TextView
            private val checkBox: CheckBox
            private var data: FavoriteExerciseModel? = null

            init {
                val view = LayoutInflater.from(context).inflate(R.layout.btn_fav_exec, this)
                icon = view.findViewById(R.id.ic_exec)
                label = view.findViewById(R.id.tv_exec)
                checkBox = view.findViewById(R.id.cb_checked)
                view.setOnClickListener(createClickListener())
            }

            fun setData(data: FavoriteExerciseModel) {
                this.data = data
                icon.setImageResource(data.iconRes)
                label.setText(data.textRes)
            }

            fun setChecked(check: Boolean) {
                selectedHolder = this
                checkBox.setChecked(check)
            }

            fun getData(): FavoriteExerciseModel? {
                return data
            }

            private fun createClickListener(): OnClickListener {
                return OnClickListener { view ->
                    onItemClick(this@ViewHolder, this@ExerciseAdapter, view)
                }
            }

            /**
             * Toggles the tapped row. A ticked row is unticked and mode falls back to the default
             * code. Otherwise the previously selected row is unticked first, then this row becomes
             * selectedHolder, is ticked, and its exec becomes mode.
             */
            private fun onItemClick(
                holder: ViewHolder,
                adapter: ExerciseAdapter,
                view: View
            ) {
                if (holder.checkBox.isChecked) {
                    adapter.selectedHolder = null
                    holder.checkBox.isChecked = false
                    mode = "EH0000"
                } else {
                    // setChecked also writes the previous row back into selectedHolder; the next
                    // block overwrites that with this holder when the holder has data.
                    adapter.selectedHolder?.setChecked(false)

                    holder.getData()?.also {
                        adapter.selectedHolder = holder
                        holder.checkBox.isChecked = true
                        mode = it.exec
                    }
                }
            }
        }
    }
}
