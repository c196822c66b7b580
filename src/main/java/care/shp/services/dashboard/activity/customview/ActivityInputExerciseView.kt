/*
 * Hosts a grid of exercise items inflated from a layout and forwards cell taps to an optional
 * callback. Each constructor inflates the grid at once, so setExerciseList can be called right
 * after construction. That method builds a new adapter for the given list, and the click listener
 * reads the tapped item back from that adapter at the tapped position.
 */
package care.shp.services.dashboard.activity.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout

import care.shp.R
import care.shp.interfaces.IExerciseListItemCallback
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.dashboard.activity.adapter.ActivityGridListAdapter

/**
 * Shows the exercises in a grid; tapping a cell passes the item the grid's adapter holds at that
 * position to the callback.
 */
class ActivityInputExerciseView : LinearLayout {
    /**
     * Only the constructor that takes a callback sets this; with the other constructors taps do
     * nothing because of the safe call.
     */
    private var callback: IExerciseListItemCallback? = null
    private var gridView: GridView? = null
    private var exerciseList: List<ExerciseListItemModel>? = null

    // Callbacks
    private val onItemClick = AdapterView.OnItemClickListener { parent, view, position, id ->
        callback?.onClick(parent.getItemAtPosition(position) as ExerciseListItemModel
        )
    }

    constructor(context: Context) : super(context) {initGridView()}

    constructor(context: Context, callback: IExerciseListItemCallback?): super(context) {
        this.callback = callback
        initGridView()
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {initGridView()}

    fun initGridView() {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching, so the returned view is the layout itself, which is then
        // added as this view's only child.
        val view = inflater.inflate(R.layout.layout_activity_input_fitness_view, this, false)
        gridView = view.findViewById<View>(R.id.gv_fitness) as GridView
        gridView!!.setOnItemClickListener(onItemClick)
        addView(view)
    }

    fun setExerciseList(exerciseList: List<ExerciseListItemModel>) {
        this.exerciseList = exerciseList
        // An empty list leaves whatever adapter was set before, so the grid keeps showing the
        // previous items.
        if (exerciseList.isNotEmpty()){
            val adapter = ActivityGridListAdapter(context, exerciseList)
            gridView!!.adapter = adapter
        }
    }
}
