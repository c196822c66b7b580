/*
 * Lets the user pick favorite exercises in a grid and sends the chosen set to the connected
 * wearable. Stored favorites are loaded from preferences into FavoriteExrAdapter, which holds the
 * selected exercise codes in one list that its cells read and change. Each tap on a cell updates
 * that list within the minCount..maxCount range, enables or disables the save button, and clears
 * the saved flag. Saving passes the list to the wearable manager; only a zero error code writes it
 * to preferences, sets saved and leaves the screen. While saved is false, canBack blocks leaving
 * and asks for confirmation.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import care.shp.R
import care.shp.background.model.FavoriteExerciseModel
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener

class BandSettingFavoriteExecFragment : WearableBaseFragment() {

    /**
     * Returning false blocks the back action; the exit dialog is posted to the main looper so it
     * is shown after this call has returned, not during back handling.
     */
    override fun canBack(): Boolean {
        return if (saved) {
            true
        } else {
            Handler(Looper.getMainLooper()).post {
                showExitDialog(this)
            }
            false
        }
    }

    private lateinit var gvFavoriteExercise: GridView

    private lateinit var mBtnSave: TextView

    /**
     * Starts true so leaving an untouched screen needs no dialog; every grid tap sets it false,
     * even a tap rejected at maxCount.
     */
    private var saved = true

    /**
     * Computed once, when the fragment object is created, from the wearableManager available at
     * that moment.
     */
    val isGalaxyWear: Boolean = wearableManager is GalaxyWearManager

    /**
     * Defaults of 1 to 4 selections; onCreateView raises them to 4 to 10 for Galaxy Wear before
     * the description and adapter use them.
     */
    private var minCount = 1
    private var maxCount = 4
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        settingActivity?.run {
            setTitle(getString(R.string.setting_wearable_favorite_exercises_title))
            setActionBarUnderLine(false)
        }

        val view = inflater.inflate(R.layout.fragment_band_settings_favorite_exercises, container, false)

        // Galaxy Wear watches use a wider selection range
        if (isGalaxyWear) {
            minCount = 4
            maxCount = 10
        }
        val tvDescription: TextView = view.findViewById(R.id.tv_description)
        tvDescription.text = String.format(getString(R.string.setting_wearable_favorite_exercises_top_desc), minCount, maxCount)

        gvFavoriteExercise = view.findViewById(R.id.gv_favorite_exercise)
        // The stored set falls back to a device-specific default list; its codes are converted to
        // current exercise codes in the adapter's init.
        val favoriteLegacyExercises = PreferencesUtil.getFavoriteExercises(gvFavoriteExercise.context,
            if (isGalaxyWear) ExerciseUtil.defaultWatchFavoriteExercises else ExerciseUtil.defaultFavoriteExercises
        )

        gvFavoriteExercise.adapter = FavoriteExrAdapter(favoriteLegacyExercises)

        mBtnSave = view.findViewById(R.id.button_save)

        mBtnSave.setOnClickListener { saveFavoriteExercises() }
        return view
    }

    companion object {
        /**
         * The right button discards the changes: it sets saved to true and then triggers back
         * again, so the second canBack call returns true and the screen closes.
         */
        fun showExitDialog(fragment: BandSettingFavoriteExecFragment) {
            fragment.run {
                CommonDialog(
                    requireActivity(),
                    getString(R.string.common_dialog_btn_msg05),
                    getString(R.string.common_dialog_btn_msg01),
                    getString(R.string.setting_wearable_dialog_msg_data_changed),
                    object : IDialogButtonListener() {
                        override fun onRightClick() {
                            super.onRightClick()
                            saved = true
                            settingActivity?.onHandleBackPressed()
                        }
                    }
                ).apply {
                    setTitle(getString(R.string.setting_wearable_favorite_exercises_title))
                }.show()
            }
        }

        fun newInstance(): BandSettingFavoriteExecFragment {
            return BandSettingFavoriteExecFragment()
        }
    }

    fun saveFavoriteExercises() {
        val adapter = gvFavoriteExercise.adapter as FavoriteExrAdapter
        val selectedExerciseList = adapter.selectedExrModeList
        // This blocks a selection below minCount; during selection, the save button is disabled below
        // minCount.
        if (selectedExerciseList.size < minCount) {
            showMessageDialog(String.format(getString(R.string.setting_wearable_favorite_exec_min_error), minCount))
            return
        }
        // The screen counts as saved only after the wearable reports success.
        println("${BandSettingFavoriteExecFragment::class.java.simpleName} :: saveFavoriteExercises ==> size:${selectedExerciseList.size}")
        // toSet drops duplicate codes before sending. The callback result goes to onSaveResult,
        // which does its UI work through runOnUiThread.
        wearableManager.setFavoriteExerciseList(selectedExerciseList.toSet()) { errorCode, result ->
            onSaveResult(this, selectedExerciseList, errorCode, result)
        }
    }

    inner class FavoriteExrAdapter(initItem: Set<String>) : BaseAdapter() {
        /**
         * Grid cells come from a watch-specific or a general exercise list, chosen with the same
         * isGalaxyWear flag as the limits.
         */
        private val exerciseList = if (isGalaxyWear) ExerciseUtil.getFavoriteWatchExerciseList() else ExerciseUtil.getFavoriteExerciseList()
        /**
         * Holds selected codes in tap order; selectedExrModeList returns this same list, so
         * saveFavoriteExercises reads the live selection.
         */
        private val selectedExerciseList: ArrayList<String> = arrayListOf()

        init {
            initItem.forEach {
                // Converting legacy codes here lets setData match them against each model's exec
                // value when it sets the checkboxes.
                selectedExerciseList.add(ExerciseUtil.getLegacyToExerciseCode(it))
            }
        }

        override fun getCount(): Int {
            return exerciseList.size
        }

        override fun getItem(position: Int): FavoriteExerciseModel {
            return exerciseList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.btn_fav_exec, null)
            var holder = view.tag as ViewHolder?

            if (holder == null) {
                holder = ViewHolder(view)
            }

            val item = getItem(position)
            println("${FavoriteExrAdapter::class.java.simpleName} :: getView ==> position:$position, title:${getString(item.textRes)}")
            // setData sets the checkbox from the selected list on every call, so a reused cell
            // view shows the state of its new position.
            holder.setData(item)

            return view
        }

        val selectedExrModeList: ArrayList<String>
            get() = selectedExerciseList

        inner class ViewHolder(v: View) {
            private val iconView: ImageView
            private val textView: TextView
            private val checkBox: CheckBox
            private var model: FavoriteExerciseModel? = null

            init {
                iconView = v.findViewById(R.id.ic_exec)
                textView = v.findViewById(R.id.tv_exec)
                checkBox = v.findViewById(R.id.cb_checked)
                v.setOnClickListener {
                    onItemClick(this, this@FavoriteExrAdapter, this@BandSettingFavoriteExecFragment, it)
                }
            }

            /**
             * A checked cell is removed; an unchecked cell is added only while the list is below
             * maxCount, otherwise a message dialog appears and the checkbox stays unchecked. For
             * example, with Galaxy Wear limits and 10 selected, an eleventh tap is refused, and
             * unchecking one of 4 leaves 3, which is below minCount 4 and disables save.
             */
            private fun onItemClick(holder: ViewHolder, adapter: FavoriteExrAdapter, fragment: BandSettingFavoriteExecFragment, view: View) {
                if (holder.checkBox.isChecked) {
                    adapter.selectedExerciseList.remove(holder.model?.exec)
                    holder.checkBox.isChecked = false
                    println("${ViewHolder::class.java.simpleName} :: setOnClickListener ==> selectedExrModeMap.size:${adapter.selectedExerciseList.size}, maxCount:${fragment.maxCount}")
                } else {
                    when {
                        adapter.selectedExerciseList.size < fragment.maxCount -> {
                            holder.model?.run { adapter.selectedExerciseList.add(exec) }
                            println("${ViewHolder::class.java.simpleName} :: setOnClickListener ==> selectedExrModeMap.size:${adapter.selectedExerciseList.size}, maxCount:${fragment.maxCount}")
                            holder.checkBox.isChecked = true
                        }
                        else -> {
                            fragment.showMessageDialog(fragment.getString(R.string.setting_wearable_favorite_exec_max_error).format(fragment.maxCount))
                        }
                    }
                }
                // Runs after every tap, including a refused one, so the button always matches the
                // current count against minCount.
                fragment.setSaveButtonEnabled(adapter.selectedExerciseList.size >= fragment.minCount)
                saved = false
            }

            fun setData(model: FavoriteExerciseModel) {
                this.model = model
                this.iconView.setImageResource(model.iconRes)
                this.textView.setText(model.textRes)
                // The checkbox shows whether this model's code is in the adapter's selected list.
                this.checkBox.isChecked = selectedExerciseList.contains(model.exec)
            }
        }
    }

    /**
     * Changes the colors together with isEnabled and isClickable, so a gray button also ignores
     * clicks.
     */
    private fun setSaveButtonEnabled(enable: Boolean) {
        if (enable) {
            this.mBtnSave.setTextColor(Color.WHITE)
            this.mBtnSave.setBackgroundResource(R.drawable.background_btn_cyan)
        } else {
            this.mBtnSave.setTextColor(getResources().getColor(R.color.color_898989, null))
            this.mBtnSave.setBackgroundResource(R.drawable.background_btn_gray800)
        }
        this.mBtnSave.isEnabled = enable
        this.mBtnSave.isClickable = enable
    }

    private fun showMessageDialog(msg: String) {
        DialogUtil.showTitleDialog(
            requireActivity(),
            resources.getString(R.string.common_dialog_title),
            msg,
            null
        )
    }

    /**
     * Does nothing once the fragment is detached. On success, preferences are written and saved is
     * set before going back, so the back call's canBack check returns true; on failure saved stays
     * false and the user remains on the screen.
     */
    private fun onSaveResult(
        fragment: BandSettingFavoriteExecFragment,
        selectedExerciseList: ArrayList<String>,
        errorCode: Int,
        result: Any?
    ) {
        if (fragment.isAttached) {
            if (errorCode == 0) {
                fragment.requireActivity().runOnUiThread {
                    PreferencesUtil.setFavoriteExercises(
                        fragment.requireActivity(),
                        selectedExerciseList.toSet()
                    )
                    fragment.saved = true
                    settingActivity?.onHandleBackPressed()
                }
            }

            // Called for every result while attached, with true only when errorCode is 0.
            settingActivity?.showToastBandCallback(errorCode == 0)
        }
    }
}
