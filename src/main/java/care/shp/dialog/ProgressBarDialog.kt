package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import care.shp.library.databinding.DialogProgressLayoutBinding

/**
 * A progress dialog with a message. Type 1 shows a spinning circle, any other type a 0..100 bar.
 * Back or cancel calls cancelListener.
 */
class ProgressBarDialog(
    context: Context,
    private val message: String?,
    private val type: Int,
    cancelListener: DialogInterface.OnCancelListener?
) : Dialog(context, android.R.style.Theme_Material_Dialog) {
    private lateinit var binding: DialogProgressLayoutBinding

    init {
        setCanceledOnTouchOutside(false)
        setOnCancelListener(cancelListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding = DialogProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvMessage.text = message
        binding.tvMessage.visibility = View.VISIBLE
        if (type != 1) {
            binding.progressCircular.visibility = View.GONE
            binding.llProgressBar.visibility = View.VISIBLE
        }
    }
}
