/*
 * Asks an existing user to agree to the terms again and saves the answers on the server. Each
 * checkbox change updates one Boolean flag and re-evaluates the complete button, which is enabled
 * only while the service and privacy flags are both set. The button calls submitTerms, which turns
 * the flags into term numbers marked Y or N through buildTermsList and sends them with
 * updateTermsListener; a confirmed save returns RESULT_OK. The back key and the action bar's left
 * menu open an exit dialog that returns RESULT_CANCELED.
 */
package care.shp.services.auth.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.TermsUpdateModel
import care.shp.model.server.TermsUpdateModel.RQ.Terms

/**
 * 약관 재동의
 */
class UserReAgreeTermsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var agreeServiceCheckBox: CheckBox
    private lateinit var agreePrivacyCheckBox: CheckBox
    private lateinit var agreeMarketingCheckBox: CheckBox
    private lateinit var agreeInbodyCheckBox: CheckBox
    private lateinit var agreeDirectInputCheckBox: CheckBox
    private lateinit var completeButton: Button
    private var serviceAgreed = false
    private var privacyAgreed = false
    /**
     * No checkbox sets this flag. It changes only through setAllChecked and is sent as term 17 or
     * 18.
     */
    private var thirdPartyAgreed = false
    private var marketingAgreed = false
    private var inbodyAgreed = false
    private var directInputAgreed = false
    /**
     * Read once in onCreate to choose web pages; buildTermsList reads the profile again instead of
     * using this field.
     */
    private var classificationCode: String? = null
    /**
     * setView and buildTermsList reset this list. addTerm only appends to it.
     */
    private var termsList: MutableList<Terms> = ArrayList()

    /**
     * Shared by every submit and by its own retry. When refreshToken is true, the request is sent
     * again with a list rebuilt from the current flags and this same listener, so the completion
     * dialog appears only after a response without a token refresh.
     */
    private val updateTermsListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestManager.sendRequest(mContext, TermsUpdateModel(buildTermsList()), this)
            } else {
                DialogUtil.showTitleDialog(mContext, resources.getString(R.string.user_reterm_complete_title),
                        resources.getString(R.string.user_reterm_complete_guide),
                        object : IDialogButtonListener() {
                            override fun onRightClick() {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agree_terms_activity)
        initActionBar(false, getString(R.string.user_terms_change_title))

        // Null when no profile or classification is stored; the page choices in onClick then take
        // the non-C03001 paths.
        classificationCode = CommonUtil.getProfile(mContext)?.profile?.intnClsfctnCd

        customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
        setView()
    }

    override fun onHandleBackPressed() {
        showExitDialog()
    }

    /**
     * Registers this activity as both the click and the checked-change listener, so onClick and
     * onCheckedChanged receive every event from these views. The all-agree box is reached only
     * through its listener, not through a field.
     */
    private fun setView() {
        termsList = ArrayList<Terms>()
        val allAgreeCheckBox = findViewById<CheckBox>(R.id.cb_all_agree)
        agreeServiceCheckBox = findViewById(R.id.cb_service_agree)
        agreePrivacyCheckBox = findViewById(R.id.cb_privacy_info)
        agreeMarketingCheckBox = findViewById(R.id.cb_using_marketing)
        agreeInbodyCheckBox = findViewById(R.id.cb_inbody)
        agreeDirectInputCheckBox = findViewById(R.id.cb_direct_input_info)
        completeButton = findViewById(R.id.btn_complete)
        val ivService = findViewById<ImageView>(R.id.iv_service)
        val ivPersonal = findViewById<ImageView>(R.id.iv_personal)
        val ivMarketing = findViewById<ImageView>(R.id.iv_marketing)
        val ivSensitive = findViewById<ImageView>(R.id.iv_sensitive)
        ivService.setOnClickListener(this)
        ivPersonal.setOnClickListener(this)
        ivMarketing.setOnClickListener(this)
        ivSensitive.setOnClickListener(this)
        allAgreeCheckBox.setOnCheckedChangeListener(this)
        agreeServiceCheckBox.setOnCheckedChangeListener(this)
        agreePrivacyCheckBox.setOnCheckedChangeListener(this)
        agreeMarketingCheckBox.setOnCheckedChangeListener(this)
        agreeInbodyCheckBox.setOnCheckedChangeListener(this)
        agreeDirectInputCheckBox.setOnCheckedChangeListener(this)
        completeButton.setOnClickListener(this)
    }

    /**
     * Encodes the flag as "Y" or "N"; duplicate term numbers are not checked.
     */
    fun addTerm(termsNumber: String, termsYn: Boolean) {
        val terms = Terms()
        terms.trmsNmbr = termsNumber
        terms.trmsAgrmntYn = if (termsYn) "Y" else "N"
        termsList.add(terms)
    }

    /**
     * Setting isChecked fires onCheckedChanged for each box whose state changes, which sets the
     * same flags and updates the button. The direct assignments also cover thirdPartyAgreed, which
     * has no box. Example: checking all-agree when only service is checked fires four child
     * callbacks before this returns.
     */
    fun setAllChecked(isChecked: Boolean) {
        agreeServiceCheckBox.isChecked = isChecked
        agreePrivacyCheckBox.isChecked = isChecked
        agreeMarketingCheckBox.isChecked = isChecked
        agreeInbodyCheckBox.isChecked = isChecked
        agreeDirectInputCheckBox.isChecked = isChecked
        serviceAgreed = isChecked
        privacyAgreed = isChecked
        thirdPartyAgreed = isChecked
        marketingAgreed = isChecked
        inbodyAgreed = isChecked
        directInputAgreed = isChecked
    }

    /**
     * 동의 버튼 상태 변환 비교 처리
     */
    private fun updateCompleteButton() {
        // The marketing, inbody, direct-input and third-party flags do not affect the button; they
        // are only sent as Y or N.
        completeButton.isEnabled = serviceAgreed && privacyAgreed
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cb_all_agree -> setAllChecked(isChecked)
            R.id.cb_service_agree -> serviceAgreed = isChecked
            R.id.cb_privacy_info -> privacyAgreed = isChecked
            R.id.cb_using_marketing -> marketingAgreed = isChecked
            R.id.cb_inbody -> inbodyAgreed = isChecked
            R.id.cb_direct_input_info -> directInputAgreed = isChecked
        }
        updateCompleteButton()
    }

    /**
     * The service, marketing and sensitive info icons choose their page by whether
     * classificationCode equals C03001. The privacy page is the same for both.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_service -> {
                //서비스 이용약관
                if ("C03001" == classificationCode) {//사업자
                    showWebViewActivity("/web/setting/infoService.view?info=service")
                } else {//sns
                    showWebViewActivity("/web/setting/infoSnsService.view?info=service")
                }
            }
            R.id.iv_personal -> showWebViewActivity("/web/setting/infoPersonal.view")
            R.id.iv_marketing -> {
                if ("C03001" == classificationCode) {//사업자
                    showWebViewActivity("/web/setting/infoMarketing.view")
                } else {//sns
                    showWebViewActivity("/web/setting/infoSnsMarketing.view")
                }
            }
            R.id.iv_sensitive -> {
                if ("C03001" == classificationCode) {//사업자
                    showWebViewActivity("/web/setting/infoSensitive.view")
                } else {//sns
                    showWebViewActivity("/web/setting/infoSnsSensitive.view")
                }
            }
            R.id.btn_complete -> submitTerms()
        }
    }

    /**
     * The C03001 code sends numbers 6, 7, 8, 9, 10 and 17, and any other code, including null,
     * sends 12 to 16 and 18, each paired with its flag. Because every call starts a new list,
     * repeated submits or token-refresh retries never send duplicates. Example: with code C03001
     * and only service and privacy checked, the list is 6:Y, 7:Y, 8:N, 9:N, 10:N, 17:N.
     */
    fun buildTermsList(): List<Terms> {
        val classificationCode: String? = CommonUtil.getProfile(mContext)?.profile?.intnClsfctnCd
        termsList = ArrayList<Terms>()
        if ("C03001" == classificationCode) {//사업자
            addTerm("6", serviceAgreed)
            addTerm("7", privacyAgreed)
            addTerm("8", marketingAgreed)
            addTerm("9", inbodyAgreed)
            addTerm("10", directInputAgreed)
            addTerm("17", thirdPartyAgreed)
        } else { //SNS
            addTerm("12", serviceAgreed)
            addTerm("13", privacyAgreed)
            addTerm("14", marketingAgreed)
            addTerm("15", inbodyAgreed)
            addTerm("16", directInputAgreed)
            addTerm("18", thirdPartyAgreed)
        }
        return termsList
    }

    /**
     * 서버 저장
     */
    fun submitTerms() {
        // Reached from the enabled complete button, so service and privacy are Y in every list
        // sent from here.
        requestManager.sendRequest(mContext, TermsUpdateModel(buildTermsList()), updateTermsListener)
    }

    fun showExitDialog() {
        // Only the right button is overridden; it returns RESULT_CANCELED and closes the screen
        // without saving.
        val commonDialog = CommonDialog(mContext, mContext.resources.getString(R.string.common_dialog_btn_msg05), mContext.resources.getString(R.string.common_dialog_btn_msg01),
                mContext.resources.getString(R.string.common_dialog_finish_app_guide),
                object : IDialogButtonListener() {
                    override fun onRightClick() {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                })
        commonDialog.show()
    }
}
