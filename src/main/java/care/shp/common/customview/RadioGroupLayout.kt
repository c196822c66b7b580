/*
 * Makes a LinearLayout act as a radio group for CompoundButton children nested at any depth, so
 * that checking one tracked button unchecks the one tracked before it. When a view is added,
 * addView records its buttons and wires a click handler, then the hierarchy listener gives each
 * button the shared checked-change listener; removal unregisters them. Clicks and programmatic
 * checks both end in that checked-change listener, which unchecks the previously tracked button,
 * updates checkedButton and reports an index in radioButtons to the outside
 * OnCheckedChangeListener.
 */
package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

class RadioGroupLayout : LinearLayout {

    /**
     * Buttons in the order they were found, depth first; an index here is the position reported to
     * listeners and accepted by setChecked.
     */
    private val radioButtons: MutableList<View> = ArrayList()
    private var checkedButton: CompoundButton? = null
    private val childCheckedListener = OnChildCheckedChangeListener()
    private val hierarchyListener = OnChildHierarchyChangeListener()
    private var checkedChangeListener: OnCheckedChangeListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Installs the internal listener through super, because this class's own
     * setOnHierarchyChangeListener only stores an outside listener to forward to.
     */
    init {
        attachHierarchyListener()
    }

    private fun setCheckedView(view: CompoundButton) {
        if (view.isChecked) {
            checkedButton = view
        }

        // Falls back to the first position when the view is not registered yet
        val position = radioButtons.indexOf(view).coerceAtLeast(0)
        if (checkedChangeListener != null) {
            checkedChangeListener!!.onCheckedChanged(this, position, checkedButton)
        }
    }

    /**
     * Registration runs before super.addView, so the buttons are already in radioButtons when the
     * hierarchy callback attaches listeners. The click handler goes on the direct child only; a
     * click on a wrapping group reaches selectView, which walks all its buttons.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        collectRadioButtons(child)
        child.setOnClickListener { handleChildClick(this, it) }
        super.addView(child, index, params)
    }

    private fun handleChildClick(layout: RadioGroupLayout, view: View) {
        layout.selectView(view)
    }

    fun selectView(view: View) {
        if (view is CompoundButton) {
            // A click toggles a CompoundButton before its click listener runs, so clicking the
            // checked button arrives here already unchecked; forgetting it lets the next branch
            // check it again, keeping it selected like a radio button.
            if (checkedButton == view && !view.isChecked) {
                checkedButton = null
            }
            if (checkedButton != view) {
                if (checkedButton != null) {
                    setViewChecked(checkedButton!!, false)
                }
                setViewChecked(view, true)
            }
        } else if (view is ViewGroup) {
            // Each button inside the group is selected in turn, so with two buttons the last one
            // ends up checked.
            for (i in 0 until view.childCount) {
                selectView(view.getChildAt(i))
            }
        }
    }

    fun attachHierarchyListener() {
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    fun collectRadioButtons(view: View?) {
        if (view is CompoundButton) {
            if (view.isChecked) {
                // A second initially checked button replaces the first: the earlier one is
                // unchecked before this one is recorded.
                if (checkedButton != null) {
                    setViewChecked(checkedButton!!, false)
                }

                setCheckedView(view)
            }
            radioButtons.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectRadioButtons(view.getChildAt(i))
            }
        }
    }

    inner class OnChildHierarchyChangeListener :
            ViewGroup.OnHierarchyChangeListener {

        var childHierarchyChangeListener: ViewGroup.OnHierarchyChangeListener? = null

        /**
         * Only buttons get the shared listener and only they are forwarded to the outside
         * listener; a group is searched recursively and each button is reported with its own group
         * as parent.
         */
        override fun onChildViewAdded(parent: View?, child: View) {
            if (child is CompoundButton) {
                child.setOnCheckedChangeListener(
                        childCheckedListener
                )
                if (childHierarchyChangeListener != null) {
                    childHierarchyChangeListener!!.onChildViewAdded(parent, child)
                }
            } else if (child is ViewGroup) {
                for (i in 0 until child.childCount) {
                    val grandChild = child.getChildAt(i)
                    onChildViewAdded(child, grandChild)
                }
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View) {
            releaseRadioButtons(child)
            if (childHierarchyChangeListener != null) {
                childHierarchyChangeListener!!.onChildViewRemoved(parent, child)
            }
        }
    }

    fun setViewChecked(checkedView: View?, isChecked: Boolean) {
        if (checkedView is CompoundButton) {
            (checkedView as CompoundButton).isChecked = isChecked
        }
    }

    /**
     * Detaching the listener stops a removed button from changing this group's state later, and
     * clearing checkedButton stops it from being reported as checked.
     */
    private fun releaseRadioButtons(view: View?) {
        if (view is CompoundButton) {
            view.setOnCheckedChangeListener(null)
            radioButtons.remove(view)
            if (checkedButton == view) {
                checkedButton = null
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                releaseRadioButtons(view.getChildAt(i))
            }
        }
    }

    fun getCheckedView(): CompoundButton? {
        return checkedButton
    }

    /**
     * Returns 0 when nothing is checked, the same value as for the first button.
     */
    val checkedViewPosition: Int
        get() {
            for (i in 0 until radioButtons.size) {
                if (checkedButton == radioButtons[i]) {
                    return i
                }
            }
            return 0
        }

    /**
     * Buttons inflated from XML pass through addView before this runs, so an XML-checked button is
     * applied again here and announced to any listener already set.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        if (checkedButton != null) {
            setViewChecked(checkedButton!!, true)
            setCheckedView(checkedButton!!)
        }
    }

    inner class OnChildCheckedChangeListener :
            CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
                view: CompoundButton,
                isChecked: Boolean
        ) {
            // Unchecking the old button re-enters this method for it; that nested call leaves
            // checkedButton alone because the old button is no longer checked, but it still
            // notifies the outside listener.
            val checkedView: View? = getCheckedView()
            if (checkedView != null) {
                setViewChecked(checkedView, false)
            }
            setCheckedView(view)
        }
    }

    fun setChecked(position: Int) {
        // Positions at or past the button count are ignored.
        if (radioButtons.size > position) {
            selectView(radioButtons[position])
        }
    }

    fun setOnCheckedChangeListener(l: OnCheckedChangeListener) {
        checkedChangeListener = l
    }

    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener) {
        hierarchyListener.childHierarchyChangeListener = listener
    }

    /**
     * Interface definition for a callback to be invoked when the checked
     * view changed in this group.
     */
    interface OnCheckedChangeListener {
        /**
         * Called when the checked view has changed.
         *
         * @param group       the group in which the checked view has changed
         * @param position    the position of the view that triggered the change
         * @param checkedView the currently checked view
         */
        fun onCheckedChanged(group: RadioGroupLayout, position: Int, checkedView: CompoundButton?)
    }
}
