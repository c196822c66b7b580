/*
 * Asks for renewed terms agreement and resumes the waiting caller with whether it was given.
 * Declining resumes with false and finishes the activity. Returning from the re-agree screen with
 * any result other than RESULT_OK does the same, while RESULT_OK resumes with true.
 */
package care.shp.services.dashboard.home.viewmodel

import android.app.Activity
import android.content.Intent
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.interfaces.IDialogButtonListener
import care.shp.services.auth.activity.UserReAgreeTermsActivity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class TermsAgreeDialogButtonListener(
    private val activity: BaseActivity,
    private val continuation: CancellableContinuation<Boolean>
) : IDialogButtonListener() {

    override fun onLeftClick() {
        continuation.resume(false)

        activity.finish()
    }

    override fun onRightClick() {
        // The right button opens UserReAgreeTermsActivity and waits for its result instead of
        // resuming at once.
        val intent = Intent(
            activity,
            UserReAgreeTermsActivity::class.java
        )
        activity.launchActivityForResult(
            intent,
            19,
            null,
            object : StartActivityRegister.OnActivityResultListener {
                override fun onActivityResultCallback(
                    requestCode: Int,
                    resultCode: Int,
                    data: Intent?
                ) {
                    // The callback acts only on the request code 19 it was launched with, so any
                    // other code leaves the continuation untouched.
                    if (requestCode == 19) {
                        if (resultCode == Activity.RESULT_OK) {
                            continuation.resume(true)
                        } else {
                            continuation.resume(false)

                            activity.finish()
                        }
                    }
                }
            })
    }

}
