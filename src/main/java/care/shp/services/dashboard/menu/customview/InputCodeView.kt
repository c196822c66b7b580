/*
 * Builds a six-box code entry widget: a row of inflated item layouts, each holding an EditText,
 * with a transparent view laid over it. Each character typed is uppercased, then focus moves to
 * the next box, and the sixth box hides the keyboard instead. A box becoming empty moves focus
 * back one box, but only while the shared backNavigationEnabled flag is set; the delete-key
 * handler clears and restores that flag around a delete in the last box. Focus changes recolor a
 * sibling view and record currentFocusView, and getTextString joins every box into the code.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import care.shp.R
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import java.util.Locale

class InputCodeView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    lateinit var inputViewLayout: LinearLayout
    var currentFocusView: EditText?=null
    lateinit var edtInputView: EditText
    var backNavigationEnabled = false
    init {
        initViews(context)
        backNavigationEnabled = true
    }

    /**
     * Joins the box texts in child order. Empty boxes add nothing, so the length counts filled
     * boxes rather than positions.
     */
    fun getTextString() : String {
        var code = ""
        for (i in 0 until inputViewLayout.childCount){
            val itemView = inputViewLayout.getChildAt(i)
            val editText = itemView.findViewById<EditText>(R.id.editText)
            code += editText.text
        }
        return code
    }
    private fun initViews(context: Context) {
        inputViewLayout = LinearLayout(context)
        addView(inputViewLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // createItemView tags each EditText with the child count before adding it, so the six
        // boxes carry tags 0 to 5, matching their child indexes.
        while (inputViewLayout.childCount<6){
            createItemView()
        }
        inputViewLayout.getChildAt(0).requestFocus()

        // Transparent overlay that routes taps to the current input box
        val overlayButton = View(context)
        overlayButton.setOnClickListener {
            onOverlayClick(this, context, overlayButton)
        }
        // The overlay is added after the row, so it sits on top and catches taps meant for the
        // boxes.
        addView(overlayButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        AppUtil.showSoftKeyBoard(context,this)
    }

    private fun onOverlayClick(inputView: InputCodeView, context: Context, view: View) {
        // The joined text length counts filled boxes. If boxes fill left to right, "AB" gives 2
        // and focus goes to index 2, the first empty box; a full code keeps focus on the last box.
        val firstEmptyChildIndex = inputView.getTextString().length
        if(firstEmptyChildIndex<1){
            inputView.inputViewLayout.getChildAt(0).requestFocus()
        }else{
            // Clamps the index to the last box: a full code has length 6, which becomes index 5.
            inputView.inputViewLayout.getChildAt(firstEmptyChildIndex.coerceAtMost(inputView.inputViewLayout.childCount - 1)).requestFocus()
        }
        AppUtil.showSoftKeyBoard(context,view)
    }

    private fun createItemView() {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.widget_item_input_code, null)
        val editText = itemView.findViewById<EditText>(R.id.editText)
        // The listeners below read this tag as the box's index for every forward and backward
        // move.
        editText.tag = inputViewLayout.childCount
        editText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val itemPosition = editText.tag as Int
                val itemText = editText.text.toString()
                val inputCale = s.toString().uppercase(Locale.getDefault())
                // setText with the uppercased text fires afterTextChanged again. The focus moves
                // happen only on that second pass, once the text no longer changes.
                if(s.toString() != inputCale){
                    editText.setText(inputCale)
                }else{
                    if (StringUtil.isNotEmpty(itemText)){
                        // Index 5 is the last box. Filling it ends entry by hiding the keyboard
                        // and dropping focus.
                        if (itemPosition == 5){
                            AppUtil.hideSoftKeyBoard(editText.context, editText)
                            editText.clearFocus()
                        }else{
                            inputViewLayout.getChildAt(itemPosition+1).requestFocus()
                        }
                    }else{
                        // The box was emptied. This steps back one box, except from the first box
                        // or while the delete handler has cleared the flag.
                        if (itemPosition!=0 && backNavigationEnabled){
                            inputViewLayout.getChildAt(itemPosition-1).requestFocus()
                        }
                    }
                }
            }

        })
        // The handler always returns false, so the EditText still performs the deletion itself.
        editText.setOnKeyListener { v, keyCode, event -> onItemKeyDown(this,v as EditText, keyCode, event) }
        editText.setOnFocusChangeListener { v, hasFocus -> onItemFocusChange(editText,this,v,hasFocus) }
        editText.setOnClickListener { onItemClick(this,it) }
            val layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.weight = 1F
        inputViewLayout.addView(itemView, layoutParams)
    }

    private fun onItemClick(inputView: InputCodeView, view: View) {
        // Unlike the overlay, this focuses the last filled box: "AB" gives length 2 and focuses
        // index 1.
        val firstEmptyChildIndex = inputView.getTextString().length
        if(firstEmptyChildIndex<1){
            inputView.inputViewLayout.getChildAt(0).requestFocus()
        }else{
            inputView.inputViewLayout.getChildAt(firstEmptyChildIndex-1).requestFocus()
        }
    }

    private fun onItemFocusChange(editText: EditText, inputView: InputCodeView, view: View, hasFocus: Boolean) {
        val color = if(hasFocus) editText.context.getColor(android.R.color.holo_blue_light) else Color.BLACK
        val linearLayout = view.parent as LinearLayout
        // Child 1 of the item layout is painted light blue while its box has focus and black
        // otherwise.
        linearLayout.getChildAt(1).setBackgroundColor(color)
        if (hasFocus){
            inputView.currentFocusView = view as EditText
        }
    }

    private fun onItemKeyDown(inputView: InputCodeView, view: EditText, keyCode: Int, event: KeyEvent) : Boolean{
        val inputText = view.text.toString()
        if (keyCode == KeyEvent.KEYCODE_DEL){
            val itemPosition = view.tag as Int
            // Deleting the last box's character must not also jump back a box
            if (event.action == KeyEvent.ACTION_DOWN && StringUtil.isNotEmpty(inputText) && itemPosition == 5) {
                inputView.backNavigationEnabled = false
            }
            if (event.action == KeyEvent.ACTION_UP){
                if (!inputView.backNavigationEnabled) {
                    inputView.backNavigationEnabled = true
                } else if (StringUtil.isEmpty(inputText) && itemPosition != 0) {
                    val childAt = inputView.inputViewLayout.getChildAt(itemPosition - 1)
                    val edtInputView = childAt.findViewById<EditText>(R.id.editText)
                    edtInputView.setText("")
                    // Clearing box 2 fires its own afterTextChanged, which moves focus to box 1.
                    // Requesting focus after setText brings focus back to box 2.
                    childAt.requestFocus()
                }
            }
        }
        return false
    }
}
