/*
 * A LinearLayout that inflates custom_edit_text and lays a hint TextView over an EditText. It
 * hides the hint when the field gains focus or holds text, and shows it again when the text is
 * emptied or focus leaves an empty field. The constructor reads styling from the HintEditText
 * styleable into private fields before initViews applies them to the two inflated children, so
 * those fields must be filled first. Text and focus changes are passed on to optional callbacks,
 * and pressing Done hides the soft keyboard. hint and value write straight to the child views, and
 * value reads the EditText's current text.
 */
package care.shp.services.my_body.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.library.util.AppUtil

class HintEditText : LinearLayout {
    lateinit var mEditTextView: EditText
    lateinit var mHintTextView: TextView

    private var textColor: Int = 0
    private var textSize: Int = 0
    private var gravity: Int = 0
    private var inputType: Int = 0

    private var hintColor: Int = 0
    private var hintSize: Int = 0
    private var hintGravity: Int = 0

    lateinit var mTypedArray: TypedArray

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // attribute indices within R.styleable.HintEditText
        mTypedArray = context.obtainStyledAttributes(attr, R.styleable.HintEditText)
        // Colors are kept as resource ids and resolved later with context.getColor. The default
        // sizes passed to getDimensionPixelSize are raw pixels, so 16 means 16px, not 16sp.
        this.textColor = mTypedArray.getResourceId(3, R.color.color_000000)
        this.textSize = mTypedArray.getDimensionPixelSize(6, 16)
        this.gravity = mTypedArray.getInt(4, Gravity.END)
        this.inputType = mTypedArray.getInt(5, EditorInfo.TYPE_CLASS_TEXT)

        this.hintColor = mTypedArray.getResourceId(0, R.color.color_4a4a4a_alpha_20)
        this.hintSize = mTypedArray.getDimensionPixelSize(2, 16)
        this.hintGravity = mTypedArray.getInt(1, Gravity.END)
        // Recycled once every value has been copied into a field, so mTypedArray must not be read
        // after this point.
        mTypedArray.recycle()

        initViews()
    }

    /**
     * Both callbacks stay null until set, and every call uses ?., so an unset callback is simply
     * skipped.
     */
    private var textChangeCallback: ((String) -> Unit)? = null
    private var focusChangeCallback: ((Boolean) -> Unit)? = null

    fun setTextChangeCallback(callback: (String) -> Unit) {
        textChangeCallback = callback
    }

    fun setFocusChangeCallback(callback: (Boolean) -> Unit) {
        focusChangeCallback = callback
    }

    private fun initViews() {
        // Inflated with a null root, so the layout's own root params are dropped and addView gives
        // it this layout's default params.
        val view : View = LayoutInflater.from(context).inflate(R.layout.custom_edit_text, null)
        addView(view)
        mEditTextView = view.findViewById<EditText>(R.id.edittext).also {
            it.background = ColorDrawable(Color.TRANSPARENT)
            it.setPadding(0, 0, 0, 0)
            it.setTextColor(context.getColor(textColor))
            // textSize already holds pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps
            // it from being scaled again.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            it.gravity = gravity
            it.inputType = inputType
            // Routed through the companion helper with this view passed in, because the helper has
            // no outer instance.
            it.onFocusChangeListener =
                    View.OnFocusChangeListener { v, hasFocus -> onEditFocusChanged(this, v, hasFocus) }
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit, including setText from the value setter, so
                    // programmatic changes also toggle the hint and reach textChangeCallback.
                    if (s.isNullOrEmpty()) {
                        mHintTextView.visibility = View.VISIBLE
                    } else {
                        mHintTextView.visibility = View.GONE
                    }
                    textChangeCallback?.invoke(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            it.setOnEditorActionListener { v, actionId, event -> onEditorAction(it, v, actionId, event) }
        }

        // Assigned after the EditText listeners are attached. Those listeners only read it on
        // later events, by which time it is set.
        mHintTextView = view.findViewById<TextView>(R.id.hint_text).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize.toFloat())
            it.setTextColor(context.getColor(hintColor))
            it.gravity = hintGravity
        }
    }

    fun setCursorPosition(position: Int) {
        mEditTextView.setSelection(position)
    }

    var hint: String? = null
        set(value) {
            field = value
            mHintTextView.text = value
        }

    /**
     * The getter ignores the backing field and returns the EditText's current text, so it reflects
     * typing and not only the last assignment.
     */
    var value: String? = null
        get() = mEditTextView.text.toString()
        set(value) {
            field = value
            mEditTextView.setText(value)
        }

    fun setEnable(enable : Boolean) {
        mEditTextView.isEnabled = enable
    }

    companion object {
        private fun onEditorAction(
                editTextView: EditText,
                textView: TextView,
                actionId: Int,
                event: KeyEvent?,
        ): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> AppUtil.hideSoftKeyBoard(editTextView.context, textView)
            }
            // Returning false leaves the action unconsumed, so the EditText still applies its own
            // handling after the keyboard is hidden.
            return false
        }

        private fun onEditFocusChanged(hintEditText: HintEditText, view: View, hasFocus: Boolean) {
            if (hasFocus) {
                hintEditText.mHintTextView.visibility = View.GONE
            } else {
                // On focus loss the hint returns only if no text was entered.
                hintEditText.mHintTextView.visibility =
                        if (hintEditText.mEditTextView.text.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            hintEditText.focusChangeCallback?.invoke(hasFocus)
        }
    }
}
