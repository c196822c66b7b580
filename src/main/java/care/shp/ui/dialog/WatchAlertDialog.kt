/*
 * A yes/no alert with a message in which OK runs the positive callback and every other way out
 * runs the negative one. The Cancel button, a swipe-to-dismiss and a system cancel such as back
 * each end in onNegativeClick.
 */
package care.shp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.wear.widget.SwipeDismissFrameLayout
import care.shp.databinding.DialogAlertBinding

class WatchAlertDialog(
    context: Context, private val message: String,
    private val onPositiveClick: () -> Unit, private val onNegativeClick: () -> Unit
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar) {
    private var _binding: DialogAlertBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = DialogAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvDialogMessage.text = message
        // Dismissing before the callback means the callback can open another dialog or navigate
        // while this one is already closing.
        binding.btnDialogOk.setOnClickListener {
            dismiss()
            onPositiveClick()
        }
        binding.btnDialogCancel.setOnClickListener {
            dismiss()
            onNegativeClick()
        }

        with(binding.swipeDismissFrameLayout) {
            setSwipeDismissible(true)
            addCallback(object : SwipeDismissFrameLayout.Callback() {
                override fun onSwipeStarted(layout: SwipeDismissFrameLayout) {}
                override fun onSwipeCanceled(layout: SwipeDismissFrameLayout) {}
                // Swiping away counts as a refusal. dismiss() does not fire the cancel listener,
                // so the negative callback runs once here.
                override fun onDismissed(layout: SwipeDismissFrameLayout) {
                    this@WatchAlertDialog.dismiss()
                    onNegativeClick()
                }
            })
        }
        setCancelable(true)
        // Reached on back or outside touch; the button and swipe paths call dismiss(), not
        // cancel(), so they never land here too.
        setOnCancelListener {
            onNegativeClick()
        }
    }
}
