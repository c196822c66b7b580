/*
 * Runs the terms-agreement step of sign-up. A fragment shows a service group and a sensitive group
 * of checkboxes, mirrors them into a six-slot Boolean array, and submits that array as term
 * records attached to the profile passed in its arguments. Checkbox clicks go through one listener
 * that writes the array and then resyncs the group boxes, the all-agree box and each group's
 * selected flag; label clicks open term pages. Sign-up or skip (after a dialog that forces the
 * first two terms if needed) disables both buttons, may download the thumbnail, and hands the
 * profile and an image to the host, which re-enables the buttons through ISignUpFailListener on
 * failure. The host must be a SignUpProcessActivity that also implements ISignUpCompleteListener,
 * and onCreate expects a non-null profile argument.
 */
package care.shp.services.auth.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import care.shp.R
import care.shp.common.task.UrlDownloadManager
import care.shp.common.utils.IntentUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.ISignUpCompleteListener
import care.shp.interfaces.IUrlDownloadCallback
import care.shp.library.util.DialogUtil
import care.shp.library.util.ImageUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.RegisterProfileModel
import care.shp.services.auth.activity.SignUpProcessActivity

/**
 * Handles clicks only for the two buttons and the two arrow rows; checkboxes and term labels use
 * the listener fields bound in initView.
 */
class UserAgreeTermFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach from the host context; while it is null, submitSignUp stops after disabling
     * the buttons.
     */
    var signUpCompleteListener: ISignUpCompleteListener? = null
    lateinit var signUpActivity: SignUpProcessActivity
    /**
     * Read from arguments in onCreate; its trms field is overwritten by each submitSignUp.
     */
    var userProfileInfo: UserProfileInfoModel? = null
    // indices 0-3: service terms, 4-5: sensitive terms
    private lateinit var agreeTermArray: BooleanArray
    /**
     * Built on the first skip with required terms missing and reused afterwards, so the listener
     * from that first build is kept.
     */
    var commonDialog: CommonDialog? = null

    /**
     * Called at the end of initView, so every new view starts with all six terms false until
     * onViewStateRestored refills them. Only the arrows' selected flags are cleared, not the child
     * rows' visibility.
     */
    private fun resetViews() {
        agreeTermArray = BooleanArray(6)
        ivService.isSelected = false
        ivSensitive.isSelected = false
    }

    private fun initView(view: View) {
        ivService = view.findViewById(R.id.iv_service)
        llChildService = view.findViewById(R.id.ll_child_service)
        ivSensitive = view.findViewById(R.id.iv_sensitive)
        llChildSensitive = view.findViewById(R.id.ll_child_sensitive)
        ivServiceTopLine = view.findViewById(R.id.iv_service_top_line)
        ivServiceBottomLine = view.findViewById(R.id.iv_service_bottom_line)
        ivSensitiveTopLine = view.findViewById(R.id.iv_sensitive_top_line)
        ivSensitiveBottomLine = view.findViewById(R.id.iv_sensitive_bottom_line)
        // Checkboxes go to checkBoxListener and term labels to textClickListener; buttons and
        // arrow rows pass no listener and fall back to this fragment's onClick.
        cbAllAgree = findAndBind(view, R.id.cb_all_agree, checkBoxListener) as CheckBox
        cbAllService = findAndBind(view, R.id.cb_all_service, checkBoxListener) as CheckBox
        cbService = findAndBind(view, R.id.cb_service, checkBoxListener) as CheckBox
        cbPersonal = findAndBind(view, R.id.cb_personal, checkBoxListener) as CheckBox
        cbMarketing = findAndBind(view, R.id.cb_marketing, checkBoxListener) as CheckBox
        cbEmail = findAndBind(view, R.id.cb_email, checkBoxListener) as CheckBox
        cbAllSensitive = findAndBind(view, R.id.cb_all_sensitive, checkBoxListener) as CheckBox
        cbInbody = findAndBind(view, R.id.cb_inbody, checkBoxListener) as CheckBox
        cbDirectInput = findAndBind(view, R.id.cb_direct_input, checkBoxListener) as CheckBox
        tvService = findAndBind(view, R.id.tv_service, textClickListener) as TextView
        tvPersonal = findAndBind(view, R.id.tv_personal, textClickListener) as TextView
        tvMarketing = findAndBind(view, R.id.tv_marketing, textClickListener) as TextView
        tvInbody = findAndBind(view, R.id.tv_inbody, textClickListener) as TextView
        tvDirectInput = findAndBind(view, R.id.tv_direct_input, textClickListener) as TextView
        btnSkip = findAndBind(view, R.id.btn_skip) as Button
        btnSignUp = findAndBind(view, R.id.btn_sign_up) as Button
        llArrowService = findAndBind(view, R.id.ll_arrow_service) as LinearLayout
        llArrowSensitive = findAndBind(view, R.id.ll_arrow_sensitive) as LinearLayout
        // Must come after the lookups, because it touches ivService and ivSensitive.
        resetViews()
    }

    /**
     * The caller casts the result, so an id that points at a view of another type throws
     * ClassCastException there.
     */
    private fun findAndBind(
        parent: View,
        resId: Int,
        clickListener: View.OnClickListener? = null
    ): View {
        return parent.findViewById<View>(resId).apply {
            setOnClickListener(clickListener ?: this@UserAgreeTermFragment)
        }
    }

    /**
     * A failed cast to either host type is rethrown as a ClassCastException whose message is the
     * context's string.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            signUpActivity = context as SignUpProcessActivity
            signUpCompleteListener = context as ISignUpCompleteListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Sign-up ticks every term, including index 2 and email, before submitting.
            R.id.btn_sign_up -> {
                setAllChecked(true)
                submitSignUp()
            }

            // Skip submits at once when terms 0 and 1 are agreed, and otherwise asks first.
            R.id.btn_skip -> showRequiredDialog()
            // Each arrow toggles its group's selected flag; setServiceExpanded shows what that
            // flag hides.
            R.id.ll_arrow_sensitive -> setSensitiveExpanded(!ivSensitive.isSelected)
            R.id.ll_arrow_service -> setServiceExpanded(!ivService.isSelected)
        }
    }

    private fun showRequiredDialog() {
        if (!isRequiredAgreed()) {
            if (commonDialog == null) {
                // The right button agrees to terms 0 and 1 only and then submits; all other terms
                // keep their values.
                commonDialog = CommonDialog(requireActivity(),
                    getString(R.string.common_dialog_btn_msg05),
                    getString(R.string.common_agree),
                    getString(R.string.sign_up_user_all_agree_necessary_term),
                    object : IDialogButtonListener() {
                        override fun onRightClick() {
                            checkRequiredTerms()
                            submitSignUp()
                        }
                    })
            }
            // The dialog is shown only if DialogUtil.isAvailDialog accepts it; otherwise nothing
            // is shown and nothing is submitted.
            if (DialogUtil.isAvailDialog(commonDialog)) {
                commonDialog!!.show()
            }
        } else {
            submitSignUp()
        }
    }

    /**
     * Terms 0 and 1 are the required ones, and both must be true.
     */
    private fun isRequiredAgreed(): Boolean {
        return (agreeTermArray[0] && agreeTermArray[1])
    }

    private fun checkRequiredTerms() {
        for (i in 0 until 2) {
            agreeTermArray[i] = true
        }
        // Refreshes the service group box and the all-agree box from the array; the cbService and
        // cbPersonal boxes themselves are not ticked here.
        updateServiceCheck()
    }

    /**
     * Writes the array first and then sets every box directly, so cbAllAgree needs no recount;
     * true also sets the selected flag on both groups.
     */
    private fun setAllChecked(isCheck: Boolean) {
        for (i in 0 until 6) {
            agreeTermArray[i] = isCheck
        }
        cbAllAgree.isChecked = isCheck
        cbAllService.isChecked = isCheck
        cbAllSensitive.isChecked = isCheck
        setServiceCheckBoxes(isCheck)
        setInbodyChecks(isCheck)
        setServiceExpanded(isCheck)
        setSensitiveExpanded(isCheck)
    }

    private fun updateAllAgreeCheck() {
        // All six slots, including index 2, must be true. Example: ticking cbService, cbPersonal,
        // cbMarketing, cbInbody and cbDirectInput one by one leaves slot 2 false, so this box
        // stays unchecked.
        cbAllAgree.isChecked = agreeTermArray.all { it }
    }

    /**
     * Sets slots 4-5 first, then recounts all-agree, then sets the two boxes and the group's flag.
     */
    private fun setSensitiveChecks(isCheck: Boolean) {
        for (i in 4 until 6) {
            agreeTermArray[i] = isCheck
        }
        updateAllAgreeCheck()
        setInbodyChecks(isCheck)
        setSensitiveExpanded(isCheck)
    }

    /**
     * Covers slots 0-3, including index 2; cbEmail is set along with them by setServiceCheckBoxes.
     */
    private fun setServiceChecks(isCheck: Boolean) {
        for (i in 0 until 4) {
            agreeTermArray[i] = isCheck
        }
        updateAllAgreeCheck()
        setServiceCheckBoxes(isCheck)
        setServiceExpanded(isCheck)
    }

    private fun setInbodyChecks(isCheck: Boolean) {
        cbInbody.isChecked = isCheck
        cbDirectInput.isChecked = isCheck
    }

    private fun updateSensitiveCheck() {
        // isAllCheck is true when at least one of slots 4-5 is false, so the group box and flag
        // take its negation. Example: [4]=true and [5]=false give isAllCheck true, so the group
        // box is unchecked.
        val isAllCheck = (4 until 6).any { !agreeTermArray[it] }
        updateAllAgreeCheck()
        cbAllSensitive.isChecked = !isAllCheck
        setSensitiveExpanded(!isAllCheck)
    }

    private fun updateServiceCheck() {
        // Same rule over slots 0-3; since index 2 is among them, the group box turns on only when
        // slot 2 was already set by a group action, an all-agree action or a restore.
        val isAllCheck = (0 until 4).any { !agreeTermArray[it] }
        updateAllAgreeCheck()
        cbAllService.isChecked = !isAllCheck
        setServiceExpanded(!isAllCheck)
    }

    /**
     * Selected means the child rows and both divider lines are GONE, and unselected shows them. So
     * a fully checked group is hidden until its arrow is tapped again.
     */
    private fun setServiceExpanded(isExpand: Boolean) {
        ivService.isSelected = isExpand
        val visible: Int = if (ivService.isSelected) View.GONE else View.VISIBLE
        llChildService.visibility = visible
        ivServiceTopLine.visibility = visible
        ivServiceBottomLine.visibility = visible

    }

    /**
     * cbEmail follows the group here even though it has no array slot.
     */
    private fun setServiceCheckBoxes(isAllCheck: Boolean) {
        cbService.isChecked = isAllCheck
        cbPersonal.isChecked = isAllCheck
        cbMarketing.isChecked = isAllCheck
        cbEmail.isChecked = isAllCheck
    }

    private fun setSensitiveExpanded(isExpand: Boolean) {
        ivSensitive.isSelected = isExpand
        val visible: Int = if (ivSensitive.isSelected) View.GONE else View.VISIBLE
        llChildSensitive.visibility = visible
        ivSensitiveTopLine.visibility = visible
        ivSensitiveBottomLine.visibility = visible
    }

    /**
     * Rebuilds termsList from the array. The term numbers and their order differ for company and
     * non-company profiles: index 2 is sent last in the first branch but third in the second.
     */
    private fun buildTermsList(): MutableList<UserProfileInfoModel.Terms> {
        // The same list instance is returned each time, so clearing it here also empties the list
        // assigned by an earlier call.
        termsList.clear()
        if (!isCompany) {
            addTerm("12", agreeTermArray[0])
            addTerm("13", agreeTermArray[1])
            addTerm("14", agreeTermArray[3])
            addTerm("15", agreeTermArray[4])
            addTerm("16", agreeTermArray[5])
            addTerm("18", agreeTermArray[2])
        } else {
            addTerm("6", agreeTermArray[0])
            addTerm("7", agreeTermArray[1])
            addTerm("17", agreeTermArray[2])
            addTerm("8", agreeTermArray[3])
            addTerm("9", agreeTermArray[4])
            addTerm("10", agreeTermArray[5])
        }
        return termsList
    }

    /**
     * Reused across calls by buildTermsList.
     */
    private val termsList = ArrayList<UserProfileInfoModel.Terms>()
    private fun addTerm(termsNumber: String, termsYn: Boolean) {
        val terms = UserProfileInfoModel.Terms()
        terms.trmsNmbr = termsNumber
        terms.trmsAgrmntYn = if (termsYn) "Y" else "N"
        // Every record carries the same email flag, read from the checkbox at build time rather
        // than from the array.
        terms.emailAgrmntYn = if (cbEmail.isChecked) "Y" else "N"
        termsList.add(terms)
    }

    private fun submitSignUp() {
        // Both buttons stay disabled until the host calls onFailSignUp; if the fragment is not
        // added or has no listener, nothing here re-enables them.
        btnSignUp.isEnabled = false
        btnSkip.isEnabled = false
        // Terms are attached before the added-and-listener check, so they are set even when
        // nothing is sent.
        userProfileInfo!!.trms = buildTermsList()
        if (isAdded && signUpCompleteListener != null) {
            userProfileInfo?.let {
                val thumbnailUrl = it.thumbnailUrl
                if (thumbnailUrl != null) {
                    // The download result decides the image: success passes the result on as a
                    // Bitmap, and failure falls back to the default image in signUp.
                    UrlDownloadManager(
                        requireActivity(), false,
                        thumbnailUrl, true,
                        0,
                        object : IUrlDownloadCallback {
                            override fun onFail(code: String, msg: String) {
                                signUp(null)
                            }

                            override fun onSuccess(result: Any, position: Int) {
                                signUp(result as Bitmap)
                            }
                        })
                        .executeOnExecutor()
                } else {
                    signUp(null)
                }
            }
        }
    }

    /**
     * Wraps the downloaded bitmap, or the bundled basic profile drawable resized with 200, 200, in
     * a RegisterProfileModel and passes it with the profile to the host.
     */
    private fun signUp(downloadedThumbnailImage: Bitmap?) {
        val profileImageMap = downloadedThumbnailImage?.let {
            RegisterProfileModel(it, userProfileInfo!!)
        } ?: run {
            val basicProfileImage = ImageUtil.resizeBitmapImage(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.image_basic_profile
                ), 200, 200
            )
            RegisterProfileModel(basicProfileImage, userProfileInfo!!)
        }
        // The fail callback only re-enables the two buttons; what happens on success is left to
        // the host.
        signUpCompleteListener!!.onComplete(
            userProfileInfo!!, profileImageMap,
            object : ISignUpFailListener {
                override fun onFailSignUp() {
                    btnSignUp.isEnabled = true
                    btnSkip.isEnabled = true
                }
            })
    }

    /**
     * Maps a term index to a relative web path, picking the company or non-company page except for
     * index 1, which has one page. Indices 4 and 5 share a page, and any other index, such as 2,
     * opens nothing.
     */
    private fun openTermsPage(type: Int) {
        val webUrl: String? = when (type) {
            0 -> {
                if (!isCompany) {
                    "/web/setting/infoSnsService.view?info=service"
                } else {
                    "/web/setting/infoService.view?info=service"
                }
            }

            1 -> {
                "/web/setting/infoPersonal.view"
            }

            3 -> {
                if (!isCompany) {
                    "/web/setting/infoSnsMarketing.view"
                } else {
                    "/web/setting/infoMarketing.view"
                }
            }

            4, 5 -> {
                if (!isCompany) {
                    "/web/setting/infoSnsSensitive.view"
                } else {
                    "/web/setting/infoSensitive.view"
                }
            }

            else -> null
        }
        webUrl?.apply {
            IntentUtil.moveChromeForUseInfo(requireContext(), this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The profile comes from newInstance's bundle; newInstance accepts null, but the !!
            // below throws when the profile is missing.
            userProfileInfo = requireArguments().getSerializable(ARG_USER_PROFILE_INFO) as UserProfileInfoModel?
        }
        // Replaces the default of true before any view is built.
        isCompany = userProfileInfo!!.isCompany
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_user_agree_term, container, false)
        initView(view)
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Index 2 (third-party terms) has no box; the service group box, checked only while
        // indices 0-3 are all set, stands for it.
        val boxes = arrayOf(cbService, cbPersonal, cbAllService, cbMarketing, cbInbody, cbDirectInput)
        // Runs after onCreateView, so the array from resetViews exists; box i fills slot i.
        // Example: a restored, checked service group box sets slot 2 true.
        for (i in boxes.indices) agreeTermArray[i] = boxes[i].isChecked
    }

    /**
     * Chooses the term numbers in buildTermsList and the pages in openTermsPage.
     */
    private var isCompany = true
    lateinit var cbAllAgree: CheckBox
    lateinit var cbAllService: CheckBox
    lateinit var llArrowService: LinearLayout
    lateinit var ivService: ImageView
    lateinit var llChildService: LinearLayout
    lateinit var cbService: CheckBox
    lateinit var tvService: TextView
    lateinit var cbPersonal: CheckBox
    lateinit var tvPersonal: TextView
    lateinit var cbMarketing: CheckBox
    lateinit var tvMarketing: TextView
    lateinit var cbEmail: CheckBox
    lateinit var cbAllSensitive: CheckBox
    lateinit var llArrowSensitive: LinearLayout
    lateinit var ivSensitive: ImageView
    lateinit var llChildSensitive: LinearLayout
    lateinit var cbInbody: CheckBox
    lateinit var tvInbody: TextView
    lateinit var cbDirectInput: CheckBox
    lateinit var tvDirectInput: TextView
    lateinit var btnSkip: Button
    lateinit var btnSignUp: Button
    private lateinit var ivServiceTopLine: ImageView
    private lateinit var ivServiceBottomLine: ImageView
    private lateinit var ivSensitiveTopLine: ImageView
    private lateinit var ivSensitiveBottomLine: ImageView
    /**
     * Each branch writes the clicked box's slot before recounting, because the update methods read
     * only the array.
     */
    private val checkBoxListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.cb_all_agree -> setAllChecked(cbAllAgree.isChecked)
            R.id.cb_service -> {
                agreeTermArray[0] = cbService.isChecked
                updateServiceCheck()
            }

            R.id.cb_personal -> {
                agreeTermArray[1] = cbPersonal.isChecked
                updateServiceCheck()
            }

            R.id.cb_marketing -> {
                agreeTermArray[3] = cbMarketing.isChecked
                // Turning marketing off also clears email.
                if (!cbMarketing.isChecked) cbEmail.isChecked = false
                updateServiceCheck()
            }

            R.id.cb_email -> {
                // Email can stay checked only while marketing is checked; a tick made while
                // marketing is off is undone.
                if (!cbMarketing.isChecked) cbEmail.isChecked = false
            }

            R.id.cb_all_service -> setServiceChecks(cbAllService.isChecked)
            R.id.cb_all_sensitive -> setSensitiveChecks(cbAllSensitive.isChecked)
            R.id.cb_inbody -> {
                agreeTermArray[4] = cbInbody.isChecked
                updateSensitiveCheck()
            }

            R.id.cb_direct_input -> {
                agreeTermArray[5] = cbDirectInput.isChecked
                updateSensitiveCheck()
            }
        }
    }
    /**
     * Each label opens the page for the same array index that its checkbox writes.
     */
    private val textClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.tv_service -> openTermsPage(0)
            R.id.tv_personal -> openTermsPage(1)
            R.id.tv_marketing -> openTermsPage(3)
            R.id.tv_inbody -> openTermsPage(4)
            R.id.tv_direct_input -> openTermsPage(5)
        }
    }

    /**
     * Passed to the host with each completion call; onFailSignUp re-enables the sign-up and skip
     * buttons.
     */
    interface ISignUpFailListener {

        fun onFailSignUp()
    }

    companion object {

        /**
         * Stores the profile under ARG_USER_PROFILE_INFO for onCreate to read back.
         */
        fun newInstance(userProfileInfoModel: UserProfileInfoModel?): UserAgreeTermFragment {
            val args = Bundle()
            args.putSerializable(ARG_USER_PROFILE_INFO, userProfileInfoModel)
            val fragment = UserAgreeTermFragment()
            fragment.arguments = args
            return fragment
        }

        private const val ARG_USER_PROFILE_INFO: String = "userProfileInfoModel"
    }
}
