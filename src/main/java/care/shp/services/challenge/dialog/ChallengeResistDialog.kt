/*
 * Shows a message dialog whose title and message come from string resource ids. Passing -1 as
 * closeLabelId hides the cancel button and gives the OK button weight 2. Passing -1 as okLabelId
 * keeps the layout's own OK label. Each button dismisses the dialog before running its optional
 * callback.
 */
package care.shp.services.challenge.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.ui.base.BaseDialog

class ChallengeResistDialog(
    context: Context,
    private val titleId: Int,
    private val contentId: Int,
    private val closeLabelId: Int = -1,
    private val onNegative: (() -> Unit)? = null,
    private val okLabelId: Int = -1,
    private val okAction: (() -> Unit)? = null
) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_challenge_resist)

        findViewById<TextView>(R.id.tv_dialog_title).setText(titleId)
        findViewById<TextView>(R.id.tv_dialog_message).setText(contentId)
        val negativeButton = findViewById<Button>(R.id.btn_cancel).apply {
            if (closeLabelId == -1)
                visibility = View.GONE
            else
                setText(closeLabelId)
        }
        // The listener is attached even when the button is hidden. A GONE view receives no clicks,
        // so onNegative then never runs.
        negativeButton.setOnClickListener {
            dismiss()
            onNegative?.invoke()
        }
        val positiveButton = findViewById<Button>(R.id.btn_ok).apply {
            // Without a negative button the positive one takes the full width
            if (closeLabelId == -1) {
                // The cast requires the button's parent to be a LinearLayout.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 2f
                }
            }
            if (okLabelId != -1)
                setText(okLabelId)
        }
        positiveButton.setOnClickListener {
            dismiss()
            okAction?.invoke()
        }
    }
}
