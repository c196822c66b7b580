/*
 * Lets the user pick an exercise from a list the server returns, either to start it at once or to
 * hand it back to the calling screen. onCreate reads the intent extras, builds the views and sends
 * the list request; setData then builds the ioType tabs, the favourites grid and the full list
 * from the response. Tabs narrow the list by ioType, and typing in the search field switches to a
 * name search that also matches Korean initial consonants. Taps in both adapters become Messages
 * on one main-thread Handler, which decides between starting, returning or the
 * centre-certification chain. That chain (centre list request, list dialog, certification popup,
 * certification request) shares one HTTP listener and the fitnessId, fitnessName and
 * fitnessUserName fields.
 */
package care.shp.services.dashboard.activity.activity

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Filter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.RadioGroupLayout
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonFitnessCertificationDialog
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.ActivityExerciseSearchModel.RS.ExerciseItem
import care.shp.model.server.ActivityExerciseSearchModel.RS.MenuInfo
import care.shp.model.server.CertificationFitnessModel
import care.shp.model.server.SearchFitnessModel
import care.shp.model.server.SearchFitnessModel.RS.FitnessList

import com.google.android.material.appbar.AppBarLayout

import java.util.Locale

import kotlin.math.abs

/**
 * Screen that owns both exercise adapters, the tab strip and the certification dialogs; views are
 * looked up in initView and initExerciseTab, so the lateinit view fields are unusable before
 * onCreate and, for rglFilter, before the first list response.
 */
class ActivitySelectExerciseActivity : BaseActivity() {

    private var layoutMode: Int = MODE_LIST

    /**
     * One of the ExerciseEvent values, taken from the "type" extra; it picks the request flag,
     * whether favourites show and what a tap does.
     */
    private var eventType = 0

    private lateinit var etInputWord: EditText
    private lateinit var rvExercise: RecyclerView
    private lateinit var gvFavoriteExercise: GridView
    private lateinit var btnClearInput: Button
    internal lateinit var tvEmptySearchList: TextView
    private lateinit var llSearchLayout: LinearLayout
    private lateinit var llListLayout: LinearLayout
    private lateinit var rglFilter: RadioGroupLayout
    private lateinit var toolbar: Toolbar

    private var mInOutType: String? = null

    /**
     * ioType of the checked tab, with "A" meaning every item; until the first tab is checked it is
     * empty, which keeps only items whose ioType is empty.
     */
    var filterMode: String = ""
    /**
     * Built on the main looper, so the click Messages from both adapters are handled on the UI
     * thread; the first read is the exerciseAdapter initializer below, during construction.
     */
    private val exrHandler: Handler by lazy {
        createHandler()
    }

    /**
     * Public so its filter and tab methods can be driven from the text watcher and tab listener;
     * it holds the full list and the shown subset.
     */
    val exerciseAdapter: ExerciseAdapter = ExerciseAdapter(exrHandler)
    /**
     * Same list instance is handed to FavoriteExerciseAdapter, so setData refills it in place and
     * only needs notifyDataSetChanged.
     */
    private val favoriteExerciseDataSet: ArrayList<ExerciseItem> = arrayListOf()

    /**
     * Kept so a position picked in the list dialog can be mapped back to the centre; the dialog's
     * names are built from this list in the same order.
     */
    private var fitnessListResponse: List<FitnessList>? = null
    var listDialog: CommonListDialog? = null
    /**
     * Set by the list dialog (id, name) and by onCertification (user name), then read when the
     * certification popup and request are built.
     */
    var fitnessId: String? = null
    var fitnessName: String? = null
    var fitnessUserName: String? = null

    /**
     * Every message carries the tapped item under "exercise"; a message without one (a favourite
     * tile with no details) is consumed and ignored.
     */
    private fun createHandler(): Handler {
        return Handler(Looper.getMainLooper()) {
            val exercise = it.data.getSerializable("exercise") as ExerciseItem?
            if (exercise != null) {
                if (eventType == ExerciseEvent.EXERCISE_START) {
                    val model = ExerciseUtil.convertSearchExerciseModel2ExerciseItemModel(exercise)
                    // The team exercise is a certified centre's: a member without one is asked to certify at a centre first
                    // (the popup's type 0, whose 확인 opens the centre list).
                    if (getString(R.string.team_shp_exercise_id) == model.exrcsId && "Y" != CommonUtil.getProfile(this)?.profile?.cfcUsrYn) showFitnessCertificationPopup(0)
                    else startExercise(model)
                } else {
                    // Any other event type returns the chosen item to the caller as RESULT_OK and
                    // closes the screen.
                    Intent().also { intent ->
                        intent.putExtra("exercise", exercise)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }

            // Returning true marks the message handled, so no handleMessage fallback runs.
            return@Handler true
        }
    }

    /**
     * List of exercises with two views over one data set: tab filtering by ioType and name search,
     * both writing into filteredDataSet, which is what is bound.
     */
    @Suppress("SameReturnValue")
    class ExerciseAdapter(private val viewHandler: Handler) :
        RecyclerView.Adapter<ExerciseAdapter.ViewHolder>() {

        /**
         * dataSet is the full server list; filteredDataSet is the shown subset and the source of
         * getItemCount and binding.
         */
        private val dataSet: ArrayList<ExerciseItem> = arrayListOf()
        private val filteredDataSet: ArrayList<ExerciseItem> = arrayListOf()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout = itemView
            val exrName = itemView.findViewById<TextView>(R.id.tv_exercise)!!
            val exrIcon = itemView.findViewById<ImageView>(R.id.iv_exercise_icon)!!
        }

        /**
         * Holds its own copy of the full list, filled in setExerciseList, so a search ignores the
         * current tab.
         */
        private var exerciseSearchFilter = SearchExerciseFilter()

        /**
         * Copies the last published search result into the shown list; only called after the
         * filter has published.
         */
        private fun notifyExerciseTypeChanged() {
            filteredDataSet.clear()
            filteredDataSet.addAll(exerciseSearchFilter.exerciseResults)
            notifyDataSetChanged()
        }

        /**
         * Android's Filter runs performFiltering off the UI thread and then, on the calling
         * thread, publishResults followed by this callback, so the count is reported and the list
         * refreshed after the results are in place.
         */
        fun filter(constraint: CharSequence?, listener: ((Int) -> Unit)?) {
            exerciseSearchFilter.filter(constraint) {
                listener?.invoke(it)
                notifyExerciseTypeChanged()
            }
        }

        /**
         * Rebuilds the shown list from dataSet: "A" keeps everything, any other value keeps items
         * whose ioType equals it exactly, e.g. "I" keeps only "I" items.
         */
        fun notifyExerciseTypeChanged(filterMode: String) {
            filteredDataSet.clear()
            if (filterMode == "A") {
                filteredDataSet.addAll(dataSet)
            } else {
                dataSet.forEach {
                    if (it.ioType == filterMode) {
                        filteredDataSet.add(it)
                    }
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.layout_selection_exercise_list_item, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return filteredDataSet.size
        }

        /**
         * Items with null exrcsDetails get a name but no icon update and no click listener.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position < itemCount) {
                holder.exrName.text = filteredDataSet[position].exerciseName.replace("\n", "")
                // Holders are reused, so a listener left from an earlier item is dropped before
                // deciding whether this one gets a new one.
                holder.layout.setOnClickListener(null)
                filteredDataSet[position].exrcsDetails?.let {
                    // The icon comes from the second entry of exrcsDetails, so these items need at
                    // least two details.
                    holder.exrIcon.setImageResource(
                        ExerciseUtil.getExerciseResource(
                            filteredDataSet[position].exrcsDetails!![1].exerciseId
                        )
                    )
                    holder.layout.setOnClickListener {
                        viewHandler.sendMessage(
                            Message().also { msg ->
                                val bundle = Bundle()
                                // The tap sends the whole item, Serializable, in a Bundle; the
                                // Handler reads it back under the same key.
                                bundle.putSerializable("exercise", filteredDataSet[position])
                                msg.data = bundle
                            }
                        )
                    }
                }
            }
        }

        /**
         * Replaces all three lists; a null or empty list leaves the adapter empty and the filter's
         * old list unchanged.
         */
        fun setExerciseList(list: List<ExerciseItem>?) {
            dataSet.clear()
            filteredDataSet.clear()
            if (ArrayUtil.isNotNullAndEmpty(list)) {
                dataSet.addAll(list!!)
                filteredDataSet.addAll(list)
                exerciseSearchFilter.setExerciseItemList(list)
            }
            notifyDataSetChanged()
        }

        /**
         * Name search over the full list: the key and each name are lower-cased with Locale.ROOT
         * and compared through ExerciseString, so a Korean consonant in the key can stand for a
         * whole syllable.
         */
        @Suppress("SpellCheckingInspection")
        class SearchExerciseFilter : Filter() {

            private val allExerciseItemList = arrayListOf<ExerciseItem>()
            private var searchResultItemList = arrayListOf<ExerciseItem>()

            val exerciseResults: List<ExerciseItem>
                get() = searchResultItemList

            /**
             * An empty or null key returns the whole list; otherwise each name is tested and
             * matching items are kept in list order.
             */
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                val filterResults = FilterResults()

                if (prefix == null || prefix.isEmpty()) {
                    // Works on a copy so setExerciseItemList on the UI thread cannot change the
                    // list while this runs on the filter thread.
                    val exerciseItemList = ArrayList(allExerciseItemList)
                    filterResults.values = exerciseItemList
                    filterResults.count = exerciseItemList.size
                } else {
                    val searchKey = prefix.toString().lowercase(Locale.ROOT)
                    val exerciseItemList = ArrayList(allExerciseItemList)
                    val listLength = exerciseItemList.size
                    val searchResult: ArrayList<ExerciseItem> = arrayListOf()

                    for (i in 0 until listLength) {
                        val exerciseName = ExerciseString(
                            exerciseItemList[i].exerciseName.lowercase(Locale.ROOT)
                        )

                        // For "push up" and key "up", the full name already matches; the word
                        // split tests each space-separated piece the same way.
                        if (exerciseName.contains(searchKey) ||
                            exerciseName.split(Regex(" ")).any { it.contains(searchKey) }
                        ) {
                            searchResult.add(exerciseItemList[i])
                        }
                    }

                    filterResults.values = searchResult
                    filterResults.count = searchResult.size
                }

                return filterResults
            }

            /**
             * Runs on the UI thread; clears the old result first, so a null result leaves an empty
             * search result.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                searchResultItemList.clear()

                if (results != null) {
                    (results.values as Collection<*>).forEach {
                        if (it is ExerciseItem) {
                            searchResultItemList.add(it)
                        }
                    }
                }
            }

            /**
             * Copies the list rather than keeping the caller's reference.
             */
            fun setExerciseItemList(list: List<ExerciseItem>) {
                allExerciseItemList.clear()
                allExerciseItemList.addAll(list)
            }

            /**
             * String wrapper whose contains treats a key character that is a Hangul initial
             * consonant as matching any precomposed syllable starting with that consonant.
             */
            class ExerciseString(val text: String) {

                /**
                 * Nineteen compatibility codes, indexed by the initial-consonant index from
                 * getInitialConsonant.
                 */
                private val compatibilityInitialConsonant = listOf(
                    0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
                    0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
                    0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e,
                )

                private fun isSyllable(c: Int): Boolean {
                    return (SYLLABLES_BASE <= c && c < SYLLABLES_END)
                }

                private fun isInitialConsonant(c: Int): Boolean {
                    return (INITIAL_CONSTANT_BASE <= c && c < INITIAL_CONSTANT_BASE + INITIAL_CONSONANT_COUNT)
                }

                /**
                 * Accepts any code from the first to the last entry of the list inclusive, not
                 * only the listed codes.
                 */
                private fun isCompatibilityInitialConsonant(c: Int): Boolean {
                    val first = compatibilityInitialConsonant.first()
                    val last = compatibilityInitialConsonant.last()
                    return (last >= c && c >= first)
                }

                /**
                 * Uses Unicode syllable composition: each initial covers 21 × 28 = 588 codes, so
                 * 0xAC00 gives index 0 (0x1100 in the conjoining form) and 0xAC00 + 588 gives
                 * index 1 (0x1101); with isCompatibility the index picks from the list instead.
                 */
                private fun getInitialConsonant(
                    char: Char,
                    isCompatibility: Boolean,
                ): Char {
                    val index = (char.code - SYLLABLES_BASE) / (
                        MEDIAL_CONSONANT_COUNT *
                            FINAL_CONSONANT_COUNT
                        )
                    return (
                        when (isCompatibility) {
                            true -> compatibilityInitialConsonant[index]
                            false -> INITIAL_CONSTANT_BASE + index
                        }
                        ).toChar()
                }

                /**
                 * Compares position by position; where text has a syllable and prefix has an
                 * initial consonant, the syllable is reduced to its initial in the same form as
                 * the prefix before comparing.
                 */
                private fun startsWith(text: String, prefix: String): Boolean {
                    if (!(text.length >= prefix.length)) {
                        return false
                    }

                    for (i in 0 until prefix.length) {
                        // The conjoining range is checked first, so a prefix character in that
                        // range is compared with the conjoining initial.
                        val textChar = when {
                            (isSyllable(text[i].code) && isInitialConsonant(prefix[i].code)) -> {
                                getInitialConsonant(text[i], false)
                            }

                            (isSyllable(text[i].code) && isCompatibilityInitialConsonant(prefix[i].code)) -> {
                                getInitialConsonant(text[i], true)
                            }

                            else -> {
                                text[i]
                            }
                        }

                        if (textChar != prefix[i]) {
                            return false
                        }
                    }

                    return true
                }

                /**
                 * Tries startsWith at every start index that leaves room for the key, e.g. text of
                 * length 5 and key of length 2 tries starts 0 to 3; an empty key matches any
                 * non-empty text.
                 */
                fun contains(prefix: String): Boolean {
                    if (text.length >= prefix.length) {
                        for (i in text.indices) {
                            if (prefix.length <= text.length - i) {
                                if (startsWith(text.substring(i), prefix)) {
                                    return true
                                }
                            }
                        }
                    }

                    return false
                }

                /**
                 * Splits the raw text and wraps each piece, so the consonant matching also applies
                 * to single words.
                 */
                fun split(regex: Regex): List<ExerciseString> {
                    return regex.split(text).map {
                        ExerciseString(it)
                    }
                }

                companion object {
                    const val SYLLABLES_BASE = 0xAC00
                    const val SYLLABLES_END = 0xD7A4

                    const val INITIAL_CONSTANT_BASE = 0x1100
                    const val INITIAL_CONSONANT_COUNT = 19

                    const val MEDIAL_CONSONANT_COUNT = 21
                    const val FINAL_CONSONANT_COUNT = 28

                    /**
                     * 19 × 21 × 28 = 11172, which equals SYLLABLES_END − SYLLABLES_BASE, the size
                     * of the syllable range isSyllable accepts.
                     */
                    const val SYLLABLE_COUNT = INITIAL_CONSONANT_COUNT * MEDIAL_CONSONANT_COUNT * FINAL_CONSONANT_COUNT
                }
            }
        }
    }

    /**
     * Grid adapter over the activity's favourites list, which it reads live; it sends taps to the
     * same Handler as the main list.
     */
    class FavoriteExerciseAdapter(
        private val context: Context,
        private val viewHandler: Handler,
        private val dataSet: List<ExerciseItem>,
    ) : BaseAdapter() {

        override fun getItem(position: Int): ExerciseItem {
            return dataSet[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return dataSet.size
        }

        /**
         * The row view is its own holder: it inflates the item layout into itself and is reused
         * directly as convertView.
         */
        inner class ViewHolder(context: Context) : LinearLayout(context, null, 0) {
            private var exrItem: ExerciseItem? = null

            private val ivExerciseIcon: ImageView
            private val tvExercise: TextView

            init {
                val view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.layout_favorite_exercise_item, this, true)

                ivExerciseIcon = view.findViewById(R.id.iv_exercise_icon)
                tvExercise = view.findViewById(R.id.tv_exercise)

                // exrItem may still be null if setData never stored an item; the Handler then
                // ignores the message.
                view.setOnClickListener {
                    Message().also {
                        it.what = 0
                        val bundle = Bundle()
                        bundle.putSerializable("exercise", exrItem)
                        it.data = bundle
                        viewHandler.sendMessage(it)
                    }
                }
            }

            /**
             * Items with null exrcsDetails leave the view as it was, including a recycled view's
             * earlier item.
             */
            fun setData(item: ExerciseItem) {
                item.exrcsDetails?.let {
                    exrItem = item
                    tvExercise.text = item.exerciseName
                    ivExerciseIcon.setImageResource(ExerciseUtil.getExerciseResource(it[1].exerciseId))
                }
            }
        }

        /**
         * A reused view is cast back to ViewHolder, which holds because every view this adapter
         * returns is one.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = when (convertView == null) {
                true -> ViewHolder(context)
                else -> convertView as ViewHolder
            }
            view.setData(getItem(position))

            return view
        }
    }

    /**
     * Values of the "type" extra; this screen compares only EXERCISE_START and EXERCISE_HOTKEY.
     */
    object ExerciseEvent {
        const val EXERCISE_START   = 0
        const val EXERCISE_SELECT  = 1
        const val WAIT_BAND_EXERCISE_STATUS = 2
        const val EXERCISE_HOTKEY   = 3
    }

    /**
     * Attaches the adapter and a touch listener that turns horizontal swipes over the list into
     * tab changes.
     */
    private fun initExerciseList() {
        val rvExercise = findViewById<RecyclerView>(R.id.recycler)
        rvExercise.adapter = exerciseAdapter

        rvExercise.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

            val touchDownPoint = PointF()

            // Once this returns true, RecyclerView sends the rest of the gesture to onTouchEvent
            // (a no-op), so each gesture moves at most one tab.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return when (e.actionMasked) {
                    // Returning false on down lets the rows still receive taps; the start point is
                    // kept for later distance checks.
                    MotionEvent.ACTION_DOWN -> {
                        setHeaderHeight()
                        touchDownPoint.x = e.x
                        touchDownPoint.y = e.y
                        false
                    }

                    else -> {
                        val dx = e.x - touchDownPoint.x
                        val dy = e.y - touchDownPoint.y

                        // rglFilter exists only after the first response, hence the isInitialized
                        // check; the fling velocity value is used here as a pixel distance, e.g.
                        // dx = −120, dy = 30 with a threshold of 50 selects the next tab.
                        when {
                            (
                                this@ActivitySelectExerciseActivity::rglFilter.isInitialized &&
                                    abs(dx) > abs(dy) &&
                                    abs(dx) > ViewConfiguration.get(rvExercise.context).scaledMinimumFlingVelocity
                                ) -> {
                                val checkedPosition = rglFilter.checkedViewPosition
                                val count = rglFilter.childCount

                                when {
                                    // Leftward swipe goes to the next tab, rightward to the
                                    // previous; at either end the tab stays and the gesture is
                                    // still consumed.
                                    dx < 0 -> {
                                        if (checkedPosition + 1 < count) {
                                            rglFilter.setChecked(checkedPosition + 1)
                                        }
                                    }

                                    else -> {
                                        if (checkedPosition - 1 >= 0) {
                                            rglFilter.setChecked(checkedPosition - 1)
                                        }
                                    }
                                }

                                true
                            }

                            else -> false
                        }
                    }
                }
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
        })

        this.rvExercise = rvExercise
    }

    /**
     * Builds one tab per MenuInfo in ordrNo order and wires checking a tab to the ioType filter;
     * called from setData when menu info arrives.
     */
    private fun initExerciseTab(menus: List<MenuInfo>) {
        val rglFilter = findViewById<RadioGroupLayout>(R.id.rgl_filter)!!

        menus.sortedBy { it.ordrNo }.forEach {
            val tabItem = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_exercise_iotype_tab, null)!!
                .apply {
                    findViewById<CheckBox>(R.id.cb_filter)!!.text = it.ioTypeMnNm
                    // The MenuInfo stored as the tag is what the change listener reads back to get
                    // ioType and desc.
                    tag = it
                }
            rglFilter.addView(tabItem)
        }

        rglFilter.setOnCheckedChangeListener(object : RadioGroupLayout.OnCheckedChangeListener {

            override fun onCheckedChanged(
                group: RadioGroupLayout,
                position: Int,
                checkedView: CompoundButton?,
            ) {
                // The listener gets both the newly checked and the unchecked tab, so the underline
                // and typeface are set on one and cleared on the other.
                val childView = rglFilter.getChildAt(position)
                val underline = childView.findViewById<View>(R.id.underline_all)!!

                if (checkedView != null && checkedView.isChecked) {
                    underline.visibility = View.VISIBLE
                    @Suppress("SpellCheckingInspection")
                    val menu = childView.tag as MenuInfo? ?: return
                    filterMode = menu.ioType

                    exerciseAdapter.notifyExerciseTypeChanged(filterMode)

                    findViewById<TextView>(R.id.tv_exercise_descriptor)!!.apply {
                        // An empty description hides the descriptor line instead of leaving a
                        // blank row.
                        visibility = when (menu.desc.isEmpty()) {
                            true -> View.GONE
                            else -> View.VISIBLE
                        }
                        text = menu.desc
                    }
                    checkedView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD)
                } else {
                    checkedView?.typeface = Typeface.DEFAULT
                    underline.visibility = View.INVISIBLE
                }
            }
        })

        // Checking the first tab here sets filterMode and the list before any user input.
        rglFilter.setChecked(0)

        // Assigned only after wiring, which is what the swipe handler's isInitialized check waits
        // for.
        this.rglFilter = rglFilter
    }

    /**
     * Switches between list and search mode on each text change and runs the search.
     */
    private fun initInputWordEditor() {
        val etInputWord = findViewById<EditText>(R.id.et_input_word)!!.apply {
            addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    when {
                        // The watcher uses btnClearInput and tvEmptySearchList, so it relies on
                        // initView having set them before the first edit.
                        s != null && s.isNotEmpty() -> {
                            setLayoutMode(MODE_SEARCH)

                            if (btnClearInput.visibility == View.GONE) {
                                btnClearInput.visibility = View.VISIBLE
                            }

                            // A count of 0 shows the empty-search text; any result hides it.
                            exerciseAdapter.filter(s) {
                                tvEmptySearchList.visibility = when (it) {
                                    0 -> View.VISIBLE
                                    else -> View.GONE
                                }
                            }
                        }

                        else -> {
                            // Clearing the text restores the tab's filtered list, not the last
                            // search.
                            btnClearInput.visibility = View.GONE
                            setLayoutMode(MODE_LIST)
                            exerciseAdapter.notifyExerciseTypeChanged(filterMode)
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })
        }

        this.etInputWord = etInputWord
    }

    /**
     * initExerciseList and the favourites grid come first; all views are bound before
     * requestExerciseList is sent from onCreate.
     */
    private fun initView() {
        initExerciseList()

        favoriteExerciseAdapter = FavoriteExerciseAdapter(
            this, exrHandler, favoriteExerciseDataSet
        )

        gvFavoriteExercise = findViewById<GridView>(R.id.gv_favorite_exercise).apply {
            adapter = favoriteExerciseAdapter
        }

        // Setting empty text goes through the watcher's empty branch, which returns to list mode.
        btnClearInput = findViewById<Button>(R.id.btn_clear_input).apply {
            setOnClickListener {
                etInputWord.setText("")
            }
        }

        initInputWordEditor()
        tvEmptySearchList = findViewById(R.id.text_empty_search)!!
        llSearchLayout = findViewById(R.id.ll_search_layout)!!
        llListLayout = findViewById(R.id.ll_list_layout)!!

        toolbar = findViewById(R.id.tb_toolbar)!!
        // Offset magnitude equal to totalScrollRange means the app bar is fully collapsed; the
        // keyboard is hidden then.
        findViewById<AppBarLayout>(R.id.appbar)!!.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                when (abs(verticalOffset) - appBarLayout.totalScrollRange) {
                    0 -> hideKeyboard()
                }
            }
        )
    }

    /**
     * Search mode hides the tab list and shows the search layout; the empty-search text is left to
     * the filter callback.
     */
    private fun setLayoutMode(mode: Int) {
        layoutMode = mode

        when (mode) {
            MODE_LIST -> {
                tvEmptySearchList.visibility = View.GONE
                llListLayout.visibility = View.VISIBLE
                llSearchLayout.visibility = View.GONE
            }
            MODE_SEARCH -> {
                llListLayout.visibility = View.GONE
                llSearchLayout.visibility = View.VISIBLE
            }
            else -> {}
        }

        setHeaderHeight()
    }

    /**
     * Copies the header's measured height to the toolbar's minimum height; it reads 0 before the
     * first layout pass.
     */
    private fun setHeaderHeight() {
        val height = findViewById<LinearLayout>(R.id.ll_list_header)!!.measuredHeight
        toolbar.minimumHeight = height
    }

    /**
     * On success with refreshToken true the same request is sent again; only a real result reaches
     * setData.
     */
    private fun requestExerciseList() {

        // Flag is true only for EXERCISE_START.
        val type = if (eventType == ExerciseEvent.EXERCISE_START) true else false
        val exerciseSearchModel = ActivityExerciseSearchModel("", type)
        getRequestManager().sendRequest(
            this,
            exerciseSearchModel,
            object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(
                    request: IBaseRequest<RQ, RS>?,
                    result: Any?,
                    refreshToken: Boolean
                ) {
                    when (refreshToken) {
                        true -> requestExerciseList()
                        else -> {
                            (result as ActivityExerciseSearchModel.RS?)?.also {
                                setData(it)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Clears focus first so the field does not reopen the keyboard.
     */
    private fun hideKeyboard() {
        etInputWord.clearFocus()
        AppUtil.hideSoftKeyBoard(this, etInputWord)
    }

    /**
     * Set in initView and read back from the grid's adapter when favourites change.
     */
    private lateinit var favoriteExerciseAdapter: FavoriteExerciseAdapter

    /**
     * A response without menu info changes nothing; otherwise tabs, favourites and list are
     * rebuilt and the tab from the extra is checked.
     */
    private fun setData(data: ActivityExerciseSearchModel.RS?) {
        data?.exerciseListMenuInfo?.also {
            initExerciseTab(data.exerciseListMenuInfo!!)
            data.sortExerciseList()

            val favoriteContainer = findViewById<LinearLayout>(R.id.ll_favorite_exercise)!!

            // Favourites show only when the list is non-empty and the screen was not opened for
            // EXERCISE_HOTKEY; otherwise the container is hidden.
            when (ArrayUtil.isNotNullAndEmpty(data.favoriteExerciseList) &&
                    ExerciseEvent.EXERCISE_HOTKEY != eventType) {
                true -> {
                    favoriteExerciseDataSet.clear()
                    favoriteExerciseDataSet.addAll(data.favoriteExerciseList!!)
                    gvFavoriteExercise.adapter?.apply { (this as BaseAdapter).notifyDataSetChanged() }
                    View.VISIBLE
                }

                else -> View.GONE
            }.also {
                favoriteContainer.visibility = it
            }

            // setExerciseList already notifies; the adapter notify that follows repeats it.
            exerciseAdapter.setExerciseList(data.exerciseList)
            rvExercise.adapter?.notifyDataSetChanged()

            // With an extra, "I" checks tab 1 and "O" tab 2 in ordrNo order, anything else tab 0;
            // without the extra the tab checked in initExerciseTab stays.
            when (mInOutType) {
                null -> {}
                else -> rglFilter.setChecked(
                    when (mInOutType) {
                        "I" -> 1
                        "O" -> 2
                        else -> 0
                    }
                )
            }
        }
    }

    /**
     * Request code 30 with RESULT_OK closes this screen with RESULT_OK too; the base class is
     * still called for every result.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 30) {
            setResult(RESULT_OK)
            finish()
        }

        super.onActivityResultCallback(requestCode, resultCode, data)
    }

    /**
     * Asks the server for the centre list; the answer goes to httpFitnessListener.
     */
    private fun requestFitnessList() {
        getRequestManager().sendRequest(
            this@ActivitySelectExerciseActivity,
            SearchFitnessModel("", true),
            httpFitnessListener
        )
    }

    /**
     * Shared by the centre-list and certification requests; the result type tells them apart.
     */
    private val httpFitnessListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            // Any failure of either request shows the fail dialog with the server code.
            DialogUtil.showFailDialog(this@ActivitySelectExerciseActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean
        ) {
            if (result is SearchFitnessModel.RS) {
                val fitnessList = arrayListOf<String>()

                fitnessListResponse = result.fitnessList
                if (ArrayUtil.isNotNullAndEmpty(fitnessListResponse)) {
                    val iterator = fitnessListResponse!!.iterator()

                    while (iterator.hasNext()) {
                        val curData = iterator.next()
                        // A centre with no name gets an empty entry, so the names stay aligned
                        // with fitnessListResponse by position.
                        val ftnsNm = if (curData.ftnsNm != null) curData.ftnsNm!! else ""
                        fitnessList.add(ftnsNm)
                    }

                    // An empty or null centre list shows no dialog.
                    showFitnessListDialog(fitnessList)
                }
            } else if (result is CertificationFitnessModel.RS) {
                val certificationResponse = result as CertificationFitnessModel.RS
                // An empty mapping flag ends handling without a dialog.
                if (StringUtil.isNotEmpty(certificationResponse.cfcMappingYn)) {
                    when {
                        "Y" == certificationResponse.cfcMappingYn -> {
                            // Mapped and not duplicated with user info opens popup type 2; every
                            // other mapped case shows the duplicated-email alert.
                            when ("N" == certificationResponse.cfcDuplicateYn) {
                                true -> {
                                    if (certificationResponse.cfcUserInfo?.data != null) {
                                        showFitnessCertificationPopup(2)
                                    } else {
                                        DialogUtil.showAlertDialog(
                                            this@ActivitySelectExerciseActivity,
                                            resources.getString(R.string.common_duplicated_email_fitness_msg),
                                            null
                                        )
                                    }
                                }
                                false -> {
                                    DialogUtil.showAlertDialog(
                                        this@ActivitySelectExerciseActivity,
                                        resources.getString(R.string.common_duplicated_email_fitness_msg),
                                        null
                                    )
                                }
                            }
                        }
                        else -> {
                            // A failed mapping offers a dialog whose right button starts over with
                            // the centre list.
                            val dialog = CommonDialog(
                                this@ActivitySelectExerciseActivity,
                                resources.getString(R.string.common_dialog_btn_msg05),
                                resources.getString(R.string.common_dialog_btn_msg01),
                                resources.getString(R.string.sign_up_fitness_certification_fail_comment),
                                object : IDialogButtonListener() {
                                    override fun onRightClick() {
                                        requestFitnessList()
                                    }
                                }
                            )

                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType 0 asks to certify, 1 follows a centre pick and 2 confirms success; fitnessName and
     * fitnessUserName fill the dialog.
     */
    private fun showFitnessCertificationPopup(viewType: Int) {
        val dialog = CommonFitnessCertificationDialog(this, viewType,
            fitnessName, fitnessUserName, object :
                CommonFitnessCertificationDialog.ICertificationListener {
                // Keeps the entered name for a later popup and sends the certification for the
                // picked fitnessId.
                override fun onCertification(userId: String, userName: String) {
                    fitnessUserName = userName
                    getRequestManager().sendRequest(
                        this@ActivitySelectExerciseActivity,
                        CertificationFitnessModel(userId, userName, fitnessId),
                        httpFitnessListener
                    )
                }

                override fun onCheck(viewType: Int) {
                    // Checking from any popup other than type 2 goes back to the fitness list. Type 2 (certified): the
                    // stored profile has the centre, so the team exercise can be chosen.
                    if (viewType != 2) {
                        requestFitnessList()
                    } else {
                        val profileModel = CommonUtil.getProfile(this@ActivitySelectExerciseActivity)
                        profileModel?.profile?.cfcUsrYn = "Y"
                        PreferencesUtil.setProfile(this@ActivitySelectExerciseActivity, SHPApplication.instance.gson.toJson(profileModel))
                    }
                }

            }
        )
        val comment = getString(R.string.team_shp_fitness_auth_message)
        dialog.setComment(comment)
        dialog.show()
    }

    /**
     * Positions in the dialog match fitnessListResponse because the names were built from it in
     * order.
     */
    private fun showFitnessListDialog(fitnessList: List<String>) {
        val okButtonText = getString(R.string.common_dialog_btn_msg05)
        val title = getString(R.string.team_shp_fitness_dialog_title)
        listDialog = CommonListDialog(
            this@ActivitySelectExerciseActivity, false, okButtonText, title,
            fitnessList, object : IListClickCallback {
                override fun onItemClicked(position: Int) {
                    // Stores the picked centre before popup type 1, which shows fitnessName and
                    // later sends fitnessId.
                    fitnessId = fitnessListResponse!![position].ftnsId
                    fitnessName = fitnessListResponse!![position].ftnsNm

                    showFitnessCertificationPopup(1)
                }
            }
        )
        // Search is turned off on the dialog before it is shown.
        listDialog!!.search = false
        listDialog!!.show()
    }

    /**
     * isMets defaults to false; this screen passes itself as both Activity and Context along with
     * mMissionDetailInfo.
     */
    private fun startExercise(exerciseModel: ExerciseListItemModel, isMets: Boolean = false) {
        ExerciseUtil.startExerciseActivity(
            this@ActivitySelectExerciseActivity,
            this@ActivitySelectExerciseActivity,
            exerciseModel,
            isMets,
            mMissionDetailInfo
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_input)
        initActionBar(false, getString(R.string.activity_input_select_exercise))

        // The extras are read before initView and the request, because the response handling
        // depends on eventType and mInOutType. A missing "type" defaults to EXERCISE_START.
        intent?.also {
            eventType = it.getIntExtra("type", ExerciseEvent.EXERCISE_START)
            mInOutType = it.getStringExtra("INPUT_INOUT_TYPE")
        }

        // initView must run before the request because setData uses the list, grid and tab views
        // it binds.
        initView()
        requestExerciseList()
    }

    companion object {
        private const val MODE_LIST     = 0
        private const val MODE_SEARCH   = 1
    }
}
