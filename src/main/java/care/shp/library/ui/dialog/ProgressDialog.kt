/*
 * Shows a progress dialog with an optional message and either a spinner or a progress bar with a
 * percentage label. The views exist only after onCreate inflates the layout and bindViews runs.
 * The setters and showProgressBar then change text and visibility on those views. Calling a setter
 * before the dialog is first created throws, because the lateinit fields are still unset.
 */
package care.shp.library.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import care.shp.library.R

class ProgressDialog(context: Context, val cancelListener: DialogInterface.OnCancelListener? = null) : Dialog(context, android.R.style.Theme_Material_Dialog) {

    lateinit var tvMessage: TextView
    lateinit var progressCircle: ProgressBar
    lateinit var llProgressBarLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var tvPercentage: TextView

    fun bindViews() {
        tvMessage = findViewById(R.id.tv_message)
        progressCircle = findViewById(R.id.progress_circular)
        llProgressBarLayout = findViewById(R.id.ll_progress_bar)
        progressBar = findViewById(R.id.progress_bar)
        tvPercentage = findViewById(R.id.tv_percent)
    }

    var canceledOnBackPressed: Boolean = true

    override fun onBackPressed() {
        // cancel() is called directly, so the back key follows only this flag and ignores the
        // cancelable state set in onCreate.
        if(canceledOnBackPressed)
            cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Make sure we can use custom background for dialog, instad of its default background
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setCanceledOnTouchOutside(false)
        setOnCancelListener(cancelListener)
        // Without a listener the dialog cannot be cancelled by the framework's own cancel paths,
        // and a touch outside never cancels it.
        setCancelable(cancelListener!=null)

        setContentView(R.layout.dialog_progress_layout)
        bindViews()

    }

    fun setContentMessage(contentMessage: String?) {
        // A null message leaves the current text and visibility unchanged.
        contentMessage?.let{
            tvMessage.text = it
            tvMessage.visibility = View.VISIBLE
        }
    }

    fun setProgressBar(current: Int) {
        progressBar.setProgress(current, true)
        // For example, 42 gives "42%", where %% is a literal percent sign. The bar clamps to its
        // range, but the label shows the raw value, so 120 reads "120%".
        tvPercentage.text = String.format("%d%%", current)
    }

    fun showProgressBar() {
        // show() runs first so that onCreate has bound the views before their visibility changes.
        super.show()
        llProgressBarLayout.visibility = View.VISIBLE
        progressCircle.visibility = View.GONE
    }

}
