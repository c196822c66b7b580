/*
 * Lets the user pick an exercise from an outdoor list or an indoor list and returns the choice to
 * the caller. onCreate requests the exercise lists from the server and builds one
 * ActivityInputExerciseView per type, both sharing one item callback. It shows the outdoor view
 * first, and the radio group swaps which view sits in the frame. When the response arrives, each
 * group goes to a view by its ioType, and tapping any item returns it in the result and finishes
 * the activity.
 */
package care.shp.services.dashboard.home.activity

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RadioGroup

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.interfaces.IExerciseListItemCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.ActivityExerciseListModel
import care.shp.services.dashboard.activity.customview.ActivityInputExerciseView

class HomeFrequentExerciseActivity : BaseActivity() {
    lateinit var flFitnessList: FrameLayout
    lateinit var activityOutdoorView: ActivityInputExerciseView
    lateinit var activityIndoorView: ActivityInputExerciseView
    private var exerciseListModel: ActivityExerciseListModel? = null

    /**
     * Both list views share this callback, so a tap in either one ends up in onExerciseSelected.
     */
    private val iExerciseListItemCallback = object : IExerciseListItemCallback {
        override fun onClick(exerciseListItemModel: ExerciseListItemModel) {
            this@HomeFrequentExerciseActivity.onExerciseSelected(exerciseListItemModel)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_home_frequent_exercise)
        this.initActionBar(false, this.getString(R.string.hot_key_real_time_exercise))

        requestExerciseList()
        val rgFitnetssType = findViewById<RadioGroup>(R.id.rg_out_in)
        rgFitnetssType.setOnCheckedChangeListener {
                group: RadioGroup?,
                checkedId: Int
            -> this.onFitnessTypeChanged(group, checkedId)

        }
        rgFitnetssType.check(R.id.rb_outdoor)
        activityIndoorView = ActivityInputExerciseView(this, iExerciseListItemCallback)
        activityOutdoorView = ActivityInputExerciseView(this, iExerciseListItemCallback)
        flFitnessList = findViewById(R.id.fl_exercise_list)
        // Called after both views and the frame are created, since selectExerciseView uses all
        // three.
        this.selectExerciseView("O") // default는 Outdoor
    }

    /**
     * Any id other than the two radio buttons is ignored and leaves the current view in place.
     */
    private fun onFitnessTypeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_indoor -> {
                selectExerciseView("I")
            }

            R.id.rb_outdoor -> {
                selectExerciseView("O")
            }
        }
    }

    /**
     * The launching Intent itself is reused as the result, so any extras it arrived with go back
     * together with the chosen model.
     */
    private fun onExerciseSelected(exerciseListItemModel: ExerciseListItemModel?) {
        val intent = getIntent()
        intent.putExtra("exerciseModel", exerciseListItemModel)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Any value other than "O", including null, shows the indoor view.
     */
    private fun selectExerciseView(fitnessType: String?) {
        flFitnessList.removeAllViews()
        flFitnessList.addView(if ("O" == fitnessType) activityOutdoorView else activityIndoorView)
    }

    private fun requestExerciseList() {
        exerciseListModel = ActivityExerciseListModel()
        requestManager.sendRequest(mContext, exerciseListModel, exerciseListListener)
    }

    /**
     * A null or empty response leaves both views as they are, and groups without a list are
     * skipped. A group with ioType "I" fills the indoor view, and any other ioType, including
     * null, fills the outdoor view; a later group of the same type is set after an earlier one.
     * When isRefresh is true, the same model is sent again instead.
     */
    private val exerciseListListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isRefresh: Boolean
        ) {
            if (isRefresh) {
                requestManager.sendRequest(mContext, exerciseListModel, this)
            } else {
                val rs = result as ActivityExerciseListModel.RS
                val exerciseListZip = rs.exerciselist
                if (exerciseListZip.isNullOrEmpty()) {
                    return
                }
                for (zip in exerciseListZip) {
                    val exerciseList = zip.list
                    if (exerciseList == null) {
                        continue
                    }
                    if ("I" == zip.ioType) {
                        activityIndoorView.setExerciseList(exerciseList)
                    } else {
                        activityOutdoorView.setExerciseList(exerciseList)
                    }
                }
            }
        }
    }
}
