/*
 * Collects the sign-up email for a profile passed in the fragment arguments, requires a server
 * duplicate check, then hands the profile on to the terms-agreement screen. newInstance stores the
 * profile and onCreate reads it back. onCreateView runs initView, which sets the lateinit views
 * before any click can reach checkDuplicate or proceedToNext. Confirming the check dialog records
 * checkedEmail and enables the next button. proceedToNext moves on only while the field still
 * matches checkedEmail.
 */
package care.shp.services.auth.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import care.shp.R
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.StringUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.EmailCheckModel

class RegisterEmailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Dereferenced with !! in refreshViews and proceedToNext, so it must be set from arguments
     * before the view is built.
     */
    var userProfileInfo: UserProfileInfoModel? = null

    lateinit var emailInput: EditText
    lateinit var nextButton: Button

    /**
     * Stays null until the success dialog's left button is pressed; proceedToNext compares the
     * field's current text against it.
     */
    var checkedEmail: String? = null

    /**
     * The fields outlive the view, so when the view is rebuilt (for example after returning from
     * the back stack) refreshViews uses this flag to re-enable the button.
     */
    var emailChecked = false

    // Restores the button state and fills the email field from the profile.
    private fun refreshViews() {
        // This only turns the button on; it never disables it.
        if (emailChecked) {
            nextButton.isEnabled = true
        }
        emailInput.setText(
            if (userProfileInfo!!.usrId == null) ""
            else userProfileInfo!!.usrId
        )
    }

    private fun initView(view: View) {
        val etInputEmail = view.findViewById<EditText>(R.id.et_input_email)
        // The filter limits typed characters to letters, digits, @, dot, underscore and hyphen;
        // the full email format is checked later in checkDuplicate.
        etInputEmail.filters = arrayOf(StringUtil.createInputFilter("^[a-zA-Z0-9@\\.\\_\\-]+$"))

        // For a social sign-up (snsType present), the field is disabled and greyed, so the
        // prefilled usrId cannot be edited.
        if (StringUtil.isNotNullAndEmpty(userProfileInfo?.snsType)) {
            etInputEmail.isEnabled = false
            etInputEmail.setBackgroundColor(Color.parseColor("#99dddddd"))
        }
        emailInput = etInputEmail

        val btnNext = view.findViewById<Button>(R.id.btn_next)
        btnNext.setOnClickListener(this)
        nextButton = btnNext

        view.findViewById<TextView>(R.id.tv_duplicate_check).setOnClickListener(this)

        refreshViews()
    }

    fun checkDuplicate() {
        // An empty field shows an alert and sends no request.
        if (StringUtil.isEmpty(emailInput.text.toString())) {
            DialogUtil.showAlertDialog(requireActivity(), getString(R.string.login_input_email), null)
            return
        }

        if (StringUtil.isEmailPattern(emailInput.text.toString())) {
            // Captured before the request so that the recorded checkedEmail is the address sent,
            // even if the field changes while the request is pending.
            val requestedEmail = emailInput.text.toString()
            getRequestManager().sendRequest(context, EmailCheckModel(requestedEmail),
                object : IHTTPListener() {
                    override fun <RQ, RS> onFail(
                        request: IBaseRequest<RQ, RS>?,
                        code: String?,
                        msg: String?,
                        error: Any?
                    ) {
                        // On failure, no state is changed, so the next button keeps its previous
                        // state.
                        DialogUtil.showFailDialog(context, code, null)
                    }

                    override fun <RQ, RS> onSuccess(
                        request: IBaseRequest<RQ, RS>?,
                        res: Any?,
                        refreshToken: Boolean
                    ) {
                        // The checked state is recorded only when the user presses the dialog's
                        // left button, not on success alone.
                        DialogUtil.showAlertDialog(
                            requireActivity(),
                            getString(R.string.sign_up_invalid_message_success),
                            object : IDialogButtonListener() {
                                override fun onLeftClick() {
                                    // checkedEmail is the address the server checked; the field
                                    // stops taking focus once checked.
                                    emailChecked = true
                                    nextButton.isEnabled = true
                                    checkedEmail = requestedEmail
                                    emailInput.isFocusable = false
                                    emailInput.isClickable = false
                                }
                            }
                        )
                    }
                }
            )
        } else {
            DialogUtil.showAlertDialog(requireActivity(), getString(R.string.sign_up_fail_msg_05), null)
        }
    }

    fun proceedToNext() {
        if (emailInput.text.toString() != checkedEmail) {
            DialogUtil.showAlertDialog(
                requireActivity(),
                getString(R.string.sign_up_email_duplicate_check_comment),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        nextButton.isEnabled = false
                    }
                }
            )
        } else {
            // The checked address becomes the profile's usrId before the profile is passed on.
            userProfileInfo!!.usrId = emailInput.text.toString()
            // Skips the transaction when the fragment is no longer attached.
            if (context != null && isAdded) {
                // Adding to the back stack lets the user return to this fragment, which keeps its
                // fields.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, UserAgreeTermFragment.newInstance(userProfileInfo))
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> proceedToNext()
            R.id.tv_duplicate_check -> checkDuplicate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            userProfileInfo = requireArguments().getSerializable("userProfileInfoModel") as UserProfileInfoModel?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_register_email, container, false)
        initView(view)
        return view
    }

    companion object {
        fun newInstance(userProfileInfo: UserProfileInfoModel?): RegisterEmailFragment {
            return RegisterEmailFragment().apply {
                // Uses the same "userProfileInfoModel" key that onCreate reads.
                arguments = Bundle().apply {
                    putSerializable("userProfileInfoModel", userProfileInfo)
                }
            }
        }
    }
}
