/*
 * Shows a dark-themed dialog with a close button that only dismisses it and a confirm button that
 * dismisses it and then starts ChallengeCompleteActivity. Before the confirm listener is set, the
 * corner radius of the first three child shapes in the confirm button's state-list background is
 * set to zero.
 */
package care.shp.services.challenge.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import care.shp.R
import care.shp.library.ui.base.BaseDialog
import care.shp.services.challenge.activity.ChallengeCompleteActivity

class ChallengeCompletionDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme()
        setContentView(R.layout.dialog_challenge_completion)
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }

        val confirmButton = findViewById<Button>(R.id.btn_ok)
        // These casts throw ClassCastException unless the button background is a StateListDrawable
        // whose children 0 to 2 are GradientDrawables.
        val stateListDrawable =confirmButton.background as StateListDrawable
        val constantState = stateListDrawable.constantState as DrawableContainer.DrawableContainerState
        // Flatten the corners of the first three state drawables
        (0..2).map { constantState.getChild(it) as GradientDrawable }
            .forEach { it.cornerRadius = 0f }
        confirmButton.setOnClickListener{
            dismiss()

            confirmButton.context.startActivity(Intent().apply {
                setClass(confirmButton.context,ChallengeCompleteActivity::class.java)
            })
        }
    }
}
