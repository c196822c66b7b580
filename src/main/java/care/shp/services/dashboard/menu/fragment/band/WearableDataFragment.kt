/*
 * Shows the band's exercise log in a list when the wearable manager is a GalaxyWearManager. The
 * manager's callback delivers a JSON string, which is decoded in two steps into ExerciseData items
 * and handed to a list adapter. The adapter builds each row in code as a FrameLayout holding one
 * TextView. The view holder writes a one-line summary into that TextView, and tapping a row opens
 * a bottom dialog that lists every declared field of the item by reflection.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.background.wearable.galaxy.model.ExerciseData
import care.shp.dialog.BottomListDialog
import care.shp.library.util.DisplayUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WearableDataFragment : WearableBaseFragment() {

    companion object {
        fun newInstance(): WearableDataFragment {
            return WearableDataFragment()
        }
    }

    lateinit var recycler: RecyclerView

    lateinit var progress: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_wearable_data, container, false)
        recycler = rootView.findViewById(R.id.recycler_exercise)
        progress = rootView.findViewById(R.id.progress_bar)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a GalaxyWearManager is asked for the log; with any other manager no request is made
        // and the list stays empty.
        when (wearableManager) {
            is GalaxyWearManager -> {
                (wearableManager as GalaxyWearManager).getExerciseLogList { state, data ->
                    handleExerciseLogResult(state, data)
                }
            }
        }
    }

    private fun handleExerciseLogResult(state: Int, data: Any?) {
        // The state argument is not checked; the payload is used directly as the JSON text.
        val resultString = data as String
        initList(resultString)
    }

    fun initList(resultString: String) {
        progress.visibility = View.VISIBLE
        try {
            // Decoding is two-level: the outer text is a JSON array of strings, such as
            // ["{...}","{...}"], and each string is parsed again into ExerciseData.
            val type = object : TypeToken<List<String>>() {}.type
            val rawList = Gson().fromJson<List<String>>(resultString, type)
            val resultItemType = object : TypeToken<ExerciseData>() {}.type
            val exerciseDatas = rawList.map { json ->
                Gson().fromJson<ExerciseData>(json, resultItemType)
            }
            val adapter = WearableDataListAdapter()
            adapter.setData(exerciseDatas)
            recycler.adapter = adapter
        } catch (e: Exception) {
            // On any parse error the previous adapter, if any, stays attached and only a warning
            // is logged.
            Log.w("WearableDataFragment", "Failed to parse exercise log list", e)
        }
        // Runs after both success and failure, so the progress bar is hidden again once this
        // synchronous call returns.
        progress.visibility = View.GONE
    }

    inner class WearableDataListAdapter : RecyclerView.Adapter<WearableDataListViewHolder>() {

        private var items: List<ExerciseData> = listOf()

        /**
         * Builds the row in code, and the view holder depends on this shape: the TextView must be
         * child 0 of the FrameLayout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WearableDataListViewHolder {
            val view = FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(TextView(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = DisplayUtil.convertDpToPixel(11f)
                        leftMargin = DisplayUtil.convertDpToPixel(15f)
                        bottomMargin = DisplayUtil.convertDpToPixel(10f)
                    }
                    gravity = Gravity.CENTER_VERTICAL
                })
            }

            return WearableDataListViewHolder(view)
        }

        fun getItem(position: Int): ExerciseData? {
            // Returns null for an out-of-range position instead of throwing, so bind must accept a
            // null item.
            return items.getOrNull(position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: WearableDataListViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        fun setData(inputData: List<ExerciseData>) {
            // Replaces the list without notifying observers; initList sets the data before it
            // attaches the adapter, so the first layout sees it.
            items = inputData
        }
    }

    inner class WearableDataListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var textView: TextView

        init {
            val container = view as ViewGroup
            textView = container.getChildAt(0) as TextView
        }

        fun bind(data: ExerciseData?) {
            // Null parts print as "null". For an item with exerciseId A, startTime S and endTime
            // E, the text reads "A : S ~ E".
            val title = data?.exerciseId + " : " + data?.startTime + " ~ " + data?.endTime
            textView.text = title
            textView.setOnClickListener { onItemClicked(data, it) }
        }

        private fun onItemClicked(data: ExerciseData?, view: View) {
            val dialog = BottomListDialog()
            // The dialog title falls back to an empty string when there is no item.
            dialog.show(requireContext(), data?.exerciseId ?: "", buildFieldList(data), "", "", null)
        }

        fun buildFieldList(data: ExerciseData?): List<String> {
            return data?.run {
                // Reads every field declared on ExerciseData, including private ones after
                // isAccessible is set, into "name : value" lines; a null item yields an empty
                // list.
                ExerciseData::class.java.declaredFields.map { field ->
                    field.isAccessible = true
                    val value = field.get(this)
                    "${field.name} : $value"
                }
            } ?: listOf()
        }
    }
}
