/*
 * Shows a titled group of bookmarked exercises from the home dashboard data as a row of tiles in a
 * flexbox. A view model assigned to the view is observed through its dashboard LiveData, and each
 * emission or refresh() call passes through setInfo() to renderBookmarkGroup(). That method
 * rebuilds every tile from the adapter. Tapping a tile either opens the bookmark list screen or
 * starts that exercise.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.adapter.HomeBookmarkExerciseAdapter
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel
import care.shp.services.dashboard.menu.activity.BookmarkExerciseActivity

import com.google.android.flexbox.FlexboxLayout

class HomeBookmarkExerciseView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IHomeView {
    private lateinit var titleText: TextView
    private lateinit var exerciseFlexbox: FlexboxLayout
    private lateinit var adapter: HomeBookmarkExerciseAdapter

    // Kept as one instance so the observer added in the setter can be removed again
    private val dashboardDataObserver = Observer<HomeDashboardModel.RS> { dashboardObserver(it) }

    // The setter detaches the observer from the previous view model before storing the new one.
    // Observation starts only if a view-tree lifecycle owner exists at that moment, so assigning
    // before the view is attached registers nothing.
    var homeDashboardViewModel: HomeDashboardViewModel? = null
        set(value) {
            field?.dashboardData?.removeObserver(dashboardDataObserver)
            findViewTreeLifecycleOwner()?.also { lifecycleOwner -> value?.dashboardData?.observe(lifecycleOwner, dashboardDataObserver) }
            field = value
        }

    init {
        inflate(context, R.layout.view_home_bookmark_exercise, this)
        titleText = findViewById(R.id.text_title)
        exerciseFlexbox = findViewById(R.id.flexbox_bookmark_exercise)
        adapter = HomeBookmarkExerciseAdapter(LayoutInflater.from(context))
        // The position equal to the data count minus one opens BookmarkExerciseActivity; every
        // other position starts its exercise.
        adapter.onItemClickListener = { _, position, item ->
            val lastIndex = adapter.getDataCount() - 1
            if (position == lastIndex) {
                val intent = Intent().apply { setClass(context, BookmarkExerciseActivity::class.java) }
                context.startActivity(intent)
            } else {
                startExercise(item)
            }
        }
    }

    private fun dashboardObserver(dashboardRS: HomeDashboardModel.RS) {
        setInfo(dashboardRS.homeMyPickExrcs)
    }

    // Throws ClassCastException if the view was inflated with a context that is not a
    // BaseActivity.
    private fun startExercise(data: HomeDashboardModel.BookmarkExercise) {
        (context as BaseActivity).also { activity ->
            val item = ExerciseListItemModel(
                data.exrcsClsfn,
                data.exrcsNm,
                data.exrcsId,
                data.exrcsMetVl,
                data.ioTyp,
                data.exrcsClsfn,
            )
            ExerciseUtil.startExerciseActivity(activity, activity, item, false)
        }
    }

    private fun renderBookmarkGroup(data: HomeDashboardModel.BookmarkExerciseGroup?) {
        titleText.text = data?.title

        // Clearing first keeps repeated renders from stacking duplicate tiles.
        exerciseFlexbox.removeAllViews()

        adapter.setData(data?.homeMyPickExrcsList)

        val dataCount = adapter.getDataCount()
        val count = adapter.count

        // Indices below dataCount map to the same position, index dataCount maps to itself, and
        // later indices map to index + 1. For example, dataCount 3 and count 5 produce positions
        // 0, 1, 2, 3 and 5.
        for (index in 0 until count) {
            exerciseFlexbox.addView(
                if (index == dataCount) {
                    // Passing a null convertView makes the adapter build a fresh view for each
                    // tile.
                    adapter.getView(dataCount, null, null)
                } else if (dataCount <= index && index <= adapter.count) {
                    adapter.getView(index + 1, null, null)
                } else {
                    adapter.getView(index, null, null)
                }
            )
        }
    }

    override fun refresh() {
        // Renders the LiveData's current value without waiting for a new emission; null renders
        // the empty state.
        setInfo(homeDashboardViewModel?.dashboardData?.value?.homeMyPickExrcs)
    }

    override fun setInfo(info: Any?, vararg params: Any?) {
        // Info of any other type is ignored and leaves the current tiles unchanged.
        when (info) {
            null -> renderBookmarkGroup(null)
            is HomeDashboardModel.BookmarkExerciseGroup -> renderBookmarkGroup(info)
        }
    }
}
