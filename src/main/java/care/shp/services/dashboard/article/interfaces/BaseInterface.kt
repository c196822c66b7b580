/*
 * Merges several Android view listener interfaces into one, with a default body for every
 * callback, so an implementer overrides only the ones it needs. It also adds an onPageSelected
 * hook whose default does nothing.
 */
package care.shp.services.dashboard.article.interfaces

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

interface BaseInterface : AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    fun onPageSelected() {

    }

    /**
     * Returning true marks every touch as consumed, so with this default the view's own touch
     * handling never runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * Returning false reports the editor action as unhandled, so the system's default action for
     * it still applies.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
