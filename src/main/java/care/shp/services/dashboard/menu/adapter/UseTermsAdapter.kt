/*
 * Displays a RecyclerView list of terms: the required terms first, then one header row, then one
 * row per optional group, where each group's parent switch controls its child switches. The
 * position arithmetic in getItemViewType and toIndex maps each adapter position onto either
 * requiredTerms or groups. Switch changes are written straight into the Terms and TermsGroup
 * models held by this adapter, and snackbar messages report each agreement or withdrawal.
 * getUpdateTermsData later reads those same models to build the update list. Child switches stay
 * disabled while their group's parent switch is off.
 */
package care.shp.services.dashboard.menu.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.UseTermsListModel
import care.shp.model.server.UseTermsUpdateModel

class UseTermsAdapter(
    data: UseTermsListModel.RS,
    onMeaningfulSwitchChangedListener: OnSwitchListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnSwitchListener

    /**
     * Each required term is passed through getFilledTerms. A missing terms list gives an empty
     * list, so the required section shows nothing and the header sits at position 0.
     */
    private val requiredTerms =
        data.termsList?.requiredValue?.toMutableList()?.map { it.getFilledTerms() } ?: arrayListOf()
    /**
     * One group is built per selectionValue entry, in the map's iteration order. Each group's
     * child list is replaced by filled children, and a null child list becomes empty.
     */
    private val groups =
        data.termsList?.selectionValue?.map { entry ->
            entry.value.getFilledTerms()
            entry.value.apply {
                list = list?.map { it.getFilledTerms() } ?: emptyList()
            }
        } ?: arrayListOf()

    /**
     * Turns an adapter position into an index into requiredTerms or groups. With 2 required terms
     * and 3 groups, positions 0 and 1 stay 0 and 1. Position 2 (the header) gives 0, and position
     * 4 gives 4 - (1 + 2) = 1, the second group.
     */
    private fun toIndex(position: Int): Int {
        return if (position < 0 || requiredTerms.size <= position) {
            position - if (position < requiredTerms.size + 1 && requiredTerms.size <= position) {
                requiredTerms.size
            } else {
                (1 + if (position < requiredTerms.size + groups.size + 1 && requiredTerms.size + 1 <= position) {
                    requiredTerms.size
                } else requiredTerms.size + groups.size)
            }
        } else position
    }

    /**
     * The layout order is required terms, then exactly one header at position requiredTerms.size,
     * then groups. This order must agree with toIndex and getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            0 <= position && position < requiredTerms.size -> VIEW_TYPE_ITEM
            position < requiredTerms.size + 1 && requiredTerms.size <= position -> VIEW_TYPE_HEADER
            else -> VIEW_TYPE_GROUP
        }
    }

    /**
     * The callback returns true, so each posted message is consumed by it.
     */
    private val handler = Handler(Looper.getMainLooper()) { true }

    /**
     * Any pending message is removed before a new one may be posted, so rapid switch changes leave
     * at most one message. That message is due DELAY_MILLIS after the last change seen with
     * meaningful changes. A group whose child list is null counts as changed.
     */
    private fun scheduleMeaningfulCheck() {
        handler.removeMessages(0)
        val hasMainChanged = requiredTerms.any { it.hasMeaningfulChanges }
        val hasSubChanged = groups.any { group ->
            group.list?.any { it.hasMeaningfulChanges } ?: true
        }
        if (hasMainChanged or hasSubChanged) {
            handler.sendEmptyMessageDelayed(0, DELAY_MILLIS)
        }
    }
    override fun getItemCount(): Int {
        return requiredTerms.size + groups.size + 1 // sub/main + header 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Header rows are not bound. getOrNull makes an out-of-range index bind nothing instead of
     * throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                (holder as UseTermsViewHolder).bind(requiredTerms.getOrNull(toIndex(position)))
            }
            VIEW_TYPE_GROUP -> {
                (holder as UseTermsGroupViewHolder).bind(groups.getOrNull(toIndex(position)))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_use_terms,
                    parent,
                    false
                )
                UseTermsViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_use_terms_header,
                    parent,
                    false
                )
                UseTermsHeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_use_terms_group,
                    parent,
                    false
                )
                UseTermsGroupViewHolder(view)
            }
        }
    }

    /**
     * Builds the update entries in display order: required terms first, then for each group the
     * group itself (only when it has an id) followed by its children. Entries whose parse returns
     * null are dropped.
     */
    fun getUpdateTermsData(): List<UseTermsUpdateModel.UpdateTermsModel> {
        val result = requiredTerms.mapNotNull { it.parseToUpdateTermsModel() }.toMutableList()

        groups.forEach { parent ->
            if (parent.id != null) {
                parent.parseToUpdateTermsModel()?.let { result.add(it) }
            }

            parent.list?.mapNotNull { it.parseToUpdateTermsModel() }
                ?.let { if (it.isNotEmpty()) result.addAll(it) }
        }

        return result
    }

    class UseTermsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class UseTermsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textTerms: TextView = view.findViewById(R.id.text_terms)
        fun bind(data: UseTermsListModel.RS.Terms?) {
            if (data == null) return
            textTerms.text = data.name
            // The listener is reset first because a recycled row could keep the previous term's
            // URL; with no URL the row is not clickable.
            this.itemView.setOnClickListener(null)
            data.termsUrl?.let { url ->
                this.itemView.setOnClickListener { IntentUtil.startWebPage(it.context, url) }
            }
        }
    }

    /**
     * Declared inner so the observer can call the adapter's scheduleMeaningfulCheck.
     */
    inner class UseTermsGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val textTerms: TextView = view.findViewById(R.id.text_terms)
        private val switchParent: CustomSwitch = view.findViewById(R.id.switch_parent)
        private val textParent: TextView = view.findViewById(R.id.text_parent)
        private val layoutChild: ViewGroup = view.findViewById(R.id.layout_child)
        private val childViews = arrayListOf<TermsGroupChild>()

        /**
         * One observer serves both the parent switch and every child switch, and they are told
         * apart by view id.
         */
        private val switchObserver = object : CustomSwitch.CustomSwitchObserver {
            override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
                var modifiedTitle = ""
                var isSubChecked = isChecked
                when (switchView.id) {
                    // Children follow the parent's state and are enabled only when it is on. The
                    // group model is updated, including the email terms agreement value, and its
                    // checked state is read back. When the group ends up checked the method
                    // returns, so a message appears only when agreement is withdrawn.
                    R.id.switch_parent -> {
                        val parentGroup = switchView.tag as? UseTermsListModel.RS.TermsGroup
                        childViews.forEach {
                            it.switch?.run {
                                isEnabled = isSubChecked
                                this.isChecked = isSubChecked
                            }
                        }
                        parentGroup?.run {
                            modifiedTitle = name
                            setChecked(isSubChecked)
                            getEmailTerms?.agreementYn = StringUtil.str(isSubChecked)
                            isSubChecked = this.isChecked()
                        }
                        if (isSubChecked) {
                            return
                        }
                    }
                    else -> {
                        // The owning group is found through the child's reference to the parent
                        // switch, whose tag holds the TermsGroup.
                        val target = childViews.firstOrNull { item ->
                            item.switch == switchView
                        }
                        val titleFromMainSwitch: CustomSwitch? = target?.switchParent
                        val targetGroup: UseTermsListModel.RS.TermsGroup? =
                            titleFromMainSwitch?.tag as? UseTermsListModel.RS.TermsGroup
                        // This can be true only while the parent switch is on and the group's
                        // isPrevCheck is false; when it is true, the message is skipped.
                        val isCompleted: Boolean =
                            targetGroup?.run {
                                titleFromMainSwitch!!.isChecked && !isPrevCheck && isChecked
                            } == true
                        if (targetGroup != null) {
                            // Turning any child off marks isPrevCheck on its group.
                            if (!isChecked) {
                                targetGroup.isPrevCheck = true
                            }
                        }
                        modifiedTitle = target?.title.orEmpty()
                        (switchView.tag as? UseTermsListModel.RS.Terms)?.setChecked(isSubChecked)
                        scheduleMeaningfulCheck()
                        if (isCompleted) {
                            return
                        }
                    }
                }
                // The statement says the user agreed or withdrew agreement. " 동의" is stripped from
                // the title before joining, and an empty title shows no message.
                val statement = if (isSubChecked) "동의를 했습니다" else "동의를 철회했습니다"
                if (modifiedTitle.isNotEmpty()) {
                    showMessage(
                        switchView.context,
                        modifiedTitle.replace(" 동의", "") + " " + statement
                    )
                }
            }
        }

        /**
         * The snackbar needs an Activity, so any other context shows nothing.
         */
        private fun showMessage(context: Context, message: String) {
            if (context !is Activity) return
            ToastUtil.snackBar(context, message, -1)
        }

        // remembers the parent switch state at the time it was clicked
        private val parentClickListener = View.OnClickListener { view ->
            val parentGroup = view.tag as? UseTermsListModel.RS.TermsGroup
            if (parentGroup != null) {
                parentGroup.isPrevCheck = (view as CustomSwitch).isChecked
            }
        }

        /**
         * A click on a disabled child switch explains that the group must be agreed to first,
         * naming the group with " 동의" removed. Views that are not a CustomSwitch are ignored.
         */
        private val childClickListener = View.OnClickListener {  view ->
            val isEnabled = (view as? CustomSwitch)?.run {
                isEnabled
            } ?: return@OnClickListener

            if (!isEnabled && view.context is Activity) {
                val target = childViews.firstOrNull { item ->
                    item.switch == view
                }
                var modifiedTitle = ""
                val titleFromMainSwitch: View? = target?.switchParent
                (titleFromMainSwitch?.tag as? UseTermsListModel.RS.TermsGroup)?.run {
                    modifiedTitle = name
                }
                showMessage(
                    view.context,
                    modifiedTitle.replace(" 동의", "") + "에 동의해야\n해당 항목을 선택할 수 있습니다."
                )
            }
        }

        init {
            switchParent.addSwitchObserver(switchObserver)
        }

        /**
         * Old child rows are removed first so a recycled holder never shows another group's
         * children. A null group leaves the row with no children.
         */
        fun bind(data: UseTermsListModel.RS.TermsGroup?) {
            childViews.clear()
            layoutChild.removeAllViews()
            if (data == null) return

            textParent.text = data.name
            switchParent.run {
                isChecked = data.isChecked()
                setOnClickListener(parentClickListener)
                addSwitchObserver(switchObserver)
                tag = data
            }
            data.list?.forEach { terms ->
                val view = LayoutInflater.from(itemView.context).inflate(
                    R.layout.list_item_use_terms_group_child,
                    layoutChild,
                    false
                )
                val child = TermsGroupChild()
                child.run {
                    text = view.findViewById(R.id.text_child)
                    switch = view.findViewById(R.id.switch_child)
                    title = terms.name
                    text?.text = terms.name
                    switch?.run {
                        isChecked = terms.isChecked()
                        setOnClickListener(childClickListener)
                        addSwitchObserver(switchObserver)
                        // Children start disabled when the parent switch is off, matching what the
                        // parent branch of the observer enforces.
                        isEnabled = this@UseTermsGroupViewHolder.switchParent.isChecked
                        tag = terms
                    }
                    // Lets the observer and the click listener reach the group through the parent
                    // switch's tag.
                    switchParent = this@UseTermsGroupViewHolder.switchParent
                }
                childViews.add(child)
                layoutChild.addView(view)
            }
            textTerms.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            // The link is shown and clickable only when the group has a URL; otherwise it is
            // hidden.
            data.termsUrl.let { url ->
                if(url != null) {
                    textTerms.setOnClickListener {
                        IntentUtil.startWebPage(it.context, url)
                    }
                    textTerms.visibility = View.VISIBLE
                } else {
                    textTerms.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Holds one child row's views, the title used in its messages, and the group's parent switch.
     */
    class TermsGroupChild {
        var title: String = ""
        var switchParent: CustomSwitch? = null
        var switch: CustomSwitch? = null
        var text: TextView? = null
    }

    companion object {

        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_GROUP = 2
        /**
         * Delay used by the debounce in scheduleMeaningfulCheck.
         */
        private const val DELAY_MILLIS = 500L
    }
}
