/*
 * A full-screen translucent dialog that cannot be cancelled by the user and shows a spinning
 * image, so it stays up until code dismisses it.
 */
package care.shp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.animation.AnimationUtils
import care.shp.R
import care.shp.databinding.DialogLoadingBinding

class LoadingDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    private var _binding: DialogLoadingBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = DialogLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCancelable(false)
        // The rotation starts once the view is inflated, on the dialog's first show.
        binding.imgRotate.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_rotate))
    }
}
