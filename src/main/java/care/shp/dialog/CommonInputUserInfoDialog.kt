/*
 * Shows a dialog that asks for birth date, gender, height and weight, using a trimmed-down profile
 * editor placed inside the dialog layout. onCreate sets the layout first, then initView adds the
 * InputUserInfoView and wires the three buttons, so the views exist before any click. The OK
 * button waits in a coroutine for the profile save and closes the dialog only if it succeeds.
 * Close, Later and cancelling the dialog all report false through onUserInfoUpdated, so a caller
 * that passes it gets a result on each of these exits.
 */
package care.shp.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.library.ui.base.BaseDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.server.ProfileModel
import care.shp.model.server.ProfilePopupUpdateModel
import care.shp.services.dashboard.menu.customview.ProfileUpdateView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class CommonInputUserInfoDialog(
    private val activity: BaseActivity,
    private val onLeftButtonClickListener: (() -> Unit)? = null,
    private val onRightButtonClickListener: (() -> Unit)? = null,
    private val onUserInfoUpdated: ((Boolean) -> Unit)? = null,
) :
    BaseDialog(activity), View.OnClickListener, View.OnTouchListener {

    /**
     * Assigned in initView, so it cannot be read before onCreate has run.
     */
    lateinit var inputUserInfoView: InputUserInfoView
    /**
     * True only while the OK coroutine is waiting for requestUpdateProfile.
     */
    var isUpdating: Boolean = false

    private fun initView() {
        val layoutInfo = findViewById<ViewGroup>(R.id.layout_info_view)
        inputUserInfoView = InputUserInfoView(activity)
        layoutInfo.addView(inputUserInfoView)

        findViewById<View>(R.id.button_close).setOnClickListener(this)
        findViewById<View>(R.id.button_later).setOnClickListener(this)
        findViewById<View>(R.id.button_ok).setOnClickListener(this)

        // Runs on cancel, such as the back key, but not on the dismiss() calls below, so the
        // button paths report false only once.
        setOnCancelListener {
            onUserInfoUpdated?.invoke(false)
        }

        // Preset a default birth date in the profile view model
        inputUserInfoView.profileUpdateViewModel.setUserBirthDate(DateUtil.parse("19900615", "yyyyMMdd"))
    }

    override fun onClick(v: View) {
        if (isPreventClick()) return
        val id = v.id
        when (id) {
            R.id.button_close, R.id.button_later -> {
                onLeftButtonClickListener?.invoke()
                onUserInfoUpdated?.invoke(false)
                dismiss()
            }
            R.id.button_ok -> {
                // If the save returns false, nothing is invoked and the dialog stays open so the
                // user can try again.
                activity.lifecycleScope.launch {
                    isUpdating = true
                    val isSaved = inputUserInfoView.requestUpdateProfile()
                    isUpdating = false
                    if (isSaved) {
                        MainScope().launch {
                            onRightButtonClickListener?.invoke()
                            onUserInfoUpdated?.invoke(true)
                            dismiss()
                        }
                    }
                }

            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.widget_common_input_user_info_dialog_layout)
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        AppUtil.hideSoftKeyBoard(context, v)
        // Returning false lets the touch go on to normal handling after the keyboard is hidden.
        return false
    }

    /**
     * Reuses the profile editor but hides the nickname and restaurant parts, leaving only the
     * fields that the popup update model sends.
     */
    internal class InputUserInfoView(val activity: BaseActivity) : ProfileUpdateView(activity) {
        init {
            visibility = View.VISIBLE

            findViewById<View>(R.id.text_basic_info_label).visibility = View.GONE
            findViewById<View>(R.id.text_nick_name_label).visibility = View.GONE
            findViewById<View>(R.id.edit_nick_name).visibility = View.GONE
            findViewById<View>(R.id.text_additional_info_label).visibility = View.GONE
            findViewById<View>(R.id.text_restaurant_info_label).visibility = View.GONE
            findViewById<View>(R.id.layout_restaurant_info).visibility = View.GONE

            // A null value passes the cast and calls setView(null); a value of any other type
            // throws ClassCastException.
            var rs = profileUpdateViewModel.profile.value as ProfileModel.RS?

            setView(rs?.profile)

            // Clears what setView filled in, so the user starts from empty inputs.
            binding.radioGroupGender.clearCheck()
            binding.editNickName.setText("dummy")
            binding.textBirth.text = null
            binding.editHeight.text = null
            binding.editWeight.text = null
        }

        /**
         * Turns the launched request into a suspending Boolean: true after the request and the
         * toast finish, false if the request throws.
         */
        override suspend fun sendProfileUpdate(modifiedProfile: CommonProfileModel): Boolean =
            suspendCancellableCoroutine { continuation ->
                val birth: String = binding.textBirth.text.toString().replace(Regex("\\."), "")
                // Any gender other than this exact code, null included, is sent as "2".
                val gender: String = if (modifiedProfile.gender == "C01601") "1" else "2"
                val weight: Double = binding.editWeight.text.toString().toDouble()
                val height: Double = binding.editHeight.text.toString().toDouble()
                val profileUpdateModel = ProfilePopupUpdateModel(birth, gender, weight, height)
                // The update runs in the activity's lifecycle scope and reports the outcome back
                activity.lifecycleScope.launch {
                    try {
                        profileUpdateViewModel.requestUpdate(context, profileUpdateModel)
                        ToastUtil.toast(context, R.string.common_user_info_save_msg)
                        continuation.resume(true)
                    } catch (e: java.lang.Exception) {
                        continuation.resume(false)
                    }
                }
            }
    }
}
