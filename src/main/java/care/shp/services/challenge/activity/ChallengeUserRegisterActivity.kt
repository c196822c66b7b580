/*
 * Lets a user sign up for, edit or cancel their entry in the challenge program given by the seq
 * intent extra. onCreate fetches the current entry, and its success handler sets team mode and the
 * team list before initView fills the form and wires the buttons. Pressing OK runs validation,
 * which checks the fields in order and then sends the sign-up: behind a confirmation dialog for a
 * new entry, or directly when editing. Each request handler sends the same request again when
 * onSuccess reports refreshToken, and only the call with refreshToken false touches the view.
 */
package care.shp.services.challenge.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannedString
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.BottomListDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.dialog.ChallengeResistDialog
import care.shp.services.challenge.model.ChallengeCancelResistModel
import care.shp.services.challenge.model.ChallengeResistUserModel
import care.shp.services.challenge.model.ChallengeUserRegisterModel
import care.shp.services.challenge.model.TeamInfo

class ChallengeUserRegisterActivity : BaseActivity() {

    /**
     * Program status codes compared with prgSts; a status equal to STATUS_ING hides the cancel
     * button in initView.
     */
    companion object {
        const val STATUS_IDLE = "S"
        const val STATUS_ING = "R"
        const val STATUS_END = "D"
    }

    /**
     * Read from the intent in onCreate and passed to every request this screen sends; it holds -1
     * only until then.
     */
    private var prgSeq = -1

    /**
     * Follows joinYn from the server. When true, OK saves without confirmation, the cancel button
     * may show, and the completion dialog uses the modify texts. It is set to true after a
     * successful sign-up.
     */
    private var modifyMode = false
    private var prgStatus: String? = null

    private lateinit var edtUserName: EditText
    private lateinit var edtUserHp: EditText
    private lateinit var edtEmployeeCode: EditText

    /**
     * Set from the fetched participation type before initView runs; decides whether the group row
     * is shown and required.
     */
    private var isTeamMode = false
    /**
     * The team name and code picked from the bottom list. They stay empty until a pick and are
     * sent with every sign-up, even outside team mode.
     */
    var mGroupName = ""
    var mGroupCd = ""
    private lateinit var groupNameLayout: RelativeLayout

    /**
     * The field flagged last, so validation can clear its highlight before checking again.
     */
    private var mLastInvalidEditText: TextView? = null

    /**
     * Teams from the info response, kept in the order of the picker labels, so a clicked position
     * maps back to its team.
     */
    var mGroupInfoList: ArrayList<TeamInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme(
            bgColor = R.color.color_2f2f2f
        )
        setContentView(R.layout.activity_challenge_user_register)

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }

        // If the extra is absent, 4070 is used as the sequence.
        prgSeq = intent.getIntExtra("seq", 4070)

        // The form is built only when this response arrives, so the lateinit fields stay unset
        // until then.
        requestGetResistInfo(prgSeq)
    }

    /**
     * Returns the trimmed text, or null if it is blank; whitespace-only input counts as blank. For
     * a blank field it focuses and highlights the field, shows its hint in a snackbar, and records
     * it in mLastInvalidEditText.
     */
    private fun getEditTextValidation(view: TextView): String? {
        view.isSelected = false
        val viewVal = view.text.toString().trim()
        if (viewVal.isEmpty()) {
            val errColor = getColor(R.color.color_63c2d0)
            view.requestFocus()
            view.isSelected = true
            ToastUtil.snackBar(this, view, view.hint.toString(), bgColor = errColor)
            mLastInvalidEditText = view
            return null
        }

        return viewVal
    }

    /**
     * Builds the picker labels in mGroupInfoList order; the list is empty when mGroupInfoList is
     * null.
     */
    private fun getGroupNameList() : ArrayList<String> {
        val list = ArrayList<String>()
        mGroupInfoList?.forEach {
            list.add(it.teamNm)
        }
        return list
    }

    /**
     * Fills the form from result, or from null values when result is null, and attaches the
     * listeners. It reads isTeamMode and mGroupInfoList, so those must be set first.
     */
    private fun initView(result: ChallengeUserRegisterModel.RS?) {

        val resistInfo = result?.joinPrgInfo

        // With no stored profile the method stops here, leaving the fields and buttons unbound.
        val profile = CommonUtil.getProfile(this)?.profile ?: return
        findViewById<TextView>(R.id.tv_id).text = profile.usrId

        setPostfixTextColor()

        prgStatus = resistInfo?.prgSts

        modifyMode = StringUtil.isY(resistInfo?.joinYn)

        edtUserName = findViewById(R.id.edt_user_name)
        edtUserName.setText(resistInfo?.joinUsrNm)

        edtUserHp = findViewById(R.id.edt_user_hp)
        edtUserHp.setText(resistInfo?.joinUsrHpNo)
        // When focus leaves, everything but digits is dropped, e.g. "12-34 56" becomes "123456".
        edtUserHp.setOnFocusChangeListener() { _, hasFocus ->
            if (!hasFocus) {
                val phoneNum = edtUserHp.text.toString()
                val parsePhoneNum = phoneNum.replace("[^0-9]".toRegex(), "")
                edtUserHp.setText(parsePhoneNum)
            }
        }

        edtEmployeeCode = findViewById(R.id.edt_employee_code)
        edtEmployeeCode.setText(resistInfo?.joinUsrCmpnNo)
        // Returning false leaves Done to the IME's normal handling. In team mode with no group
        // picked yet, Done also opens the group picker by clicking the input row.
        edtEmployeeCode.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isTeamMode && mGroupName.isEmpty()) {
                    //단체 신청 + 소속 명이 없는 경우 소속 선택 열기
                    groupNameLayout.performClick()
                }
            }
            false
        }

        // This local shadows the groupNameLayout property. It is the outer row whose visibility
        // follows team mode; the property receives the inner input row below.
        val groupNameLayout = findViewById<LinearLayout>(R.id.group_name_layout)
        groupNameLayout.visibility = if (isTeamMode) View.VISIBLE else View.GONE

        val groupInputLayout = findViewById<RelativeLayout>(R.id.group_name_input_layout)
        // The input row's first child is treated as the label for the chosen group; validation
        // reads the same child.
        val tvGroupName = groupInputLayout.getChildAt(0) as TextView
        // Only the label is prefilled from joinUsrDept; mGroupName and mGroupCd change only when
        // an item is picked.
        tvGroupName.text = resistInfo?.joinUsrDept
        groupInputLayout.setOnClickListener {

            // With no teams, tapping the row does nothing.
            if (!mGroupInfoList.isNullOrEmpty()) {
                BottomListDialog().show(this,
                    null,
                    getGroupNameList(),
                    object : BottomListDialog.OnBottomListDialogActionListener() {
                        override fun onListItemClick(position: Int) {
                            // position indexes mGroupInfoList directly because getGroupNameList
                            // kept its order.
                            val item = mGroupInfoList!![position]
                            mGroupName = item.teamNm
                            mGroupCd = item.teamCd
                            tvGroupName.text = mGroupName
                        }
                    }).show()
            }
        }
        // The Done handler and validation both reach the input row through this property.
        this.groupNameLayout = groupInputLayout

        findViewById<Button>(R.id.btn_ok).apply {
            text = if (modifyMode) getString(R.string.common_save)
            else getString(R.string.challenge_dialog_resist_request_button)

            setOnClickListener {
                //Validation
                validation()
            }
        }

        findViewById<Button>(R.id.btn_cancel).apply {
            // Cancel shows only for an existing entry whose status is not STATUS_ING.
            visibility = if (prgStatus == STATUS_ING || !modifyMode) View.GONE else View.VISIBLE
            setOnClickListener {
                ChallengeResistDialog(this@ChallengeUserRegisterActivity,
                    titleId = R.string.challenge_dialog_cancel_resist_title,
                    contentId = R.string.challenge_dialog_cancel_resist_message,
                    closeLabelId = R.string.common_dialog_close,
                    okLabelId = R.string.challenge_dialog_cancel_resist_title,
                    okAction = {
                        requestCancelResist()
                    }).show()
            }
        }
    }

    /**
     * Sends the cancellation for prgSeq. On success initView runs with null, so the fields are set
     * from null values and the listeners are attached again.
     */
    internal fun requestCancelResist() {

        val request = ChallengeCancelResistModel(prgSeq)
        requestManager.sendRequest(this, request, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, errCode: String?, errMsg: String?, errData: Any?) {
                DialogUtil.showFailDialog(this@ChallengeUserRegisterActivity, errCode, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // When onSuccess reports refreshToken, the same request is sent again and the
                // result is ignored. Only a call with refreshToken false updates the view.
                if (refreshToken) requestCancelResist() else {
                    initView(null)
                }
            }
        }
        )
    }


    private fun requestGetResistInfo(prgSeq: Int) {
        val request = ChallengeUserRegisterModel(prgSeq)
        requestManager.sendRequest(this, request, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, errCode: String?, errMsg: String?, errData: Any?) {

                // Error codes 9812 and 9811 show the server's errMsg in an alert, and any other
                // code gets the fail dialog for errCode. Either dialog ends the screen when
                // closed, because no form has been built.
                var showType = true
                val errCodeArray = arrayOf("9812", "9811")

                if (errCodeArray.contains(errCode)) showType = false

                if (showType) {
                    DialogUtil.showFailDialog(this@ChallengeUserRegisterActivity, errCode, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    })
                } else {
                    DialogUtil.showAlertDialog(this@ChallengeUserRegisterActivity, errMsg, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    })
                }
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // Team mode and the team list are stored before initView because initView reads
                // them.
                if (refreshToken) requestGetResistInfo(prgSeq) else {
                    val rs = result as ChallengeUserRegisterModel.RS

                    // Team mode is on only when the participation type equals "C33602"; a missing
                    // joinPrgInfo gives false.
                    this@ChallengeUserRegisterActivity.isTeamMode = rs.joinPrgInfo?.clgPtcptTyp == "C33602"
                    this@ChallengeUserRegisterActivity.mGroupInfoList = rs.teamList

                    initView(rs)
                    val tvTitle = findViewById<TextView>(R.id.tv_challenge_name)
                    tvTitle.text = rs.joinPrgInfo?.prgTitle
                }
            }
        })
    }

    /**
     * Sends the validated values. The group name and code go along as they are, which is empty if
     * nothing was picked.
     */
    private fun requestResistUser(
        prgSeq: Int,
        userName: String,
        userHp: String,
        employeeCode: String,
        groupName: String,
        groupCd: String
    ) {

        val request = ChallengeResistUserModel(prgSeq,
            userName,
            userHp,
            employeeCode, groupName, groupCd)

        requestManager.sendRequest(this, request, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, errCode: String?, errMsg: String?, errData: Any?) {
                DialogUtil.showFailDialog(this@ChallengeUserRegisterActivity, errCode, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) requestResistUser(
                    prgSeq,
                    userName,
                    userHp,
                    employeeCode, groupName, groupCd
                ) else {
                    val rs = result as ChallengeResistUserModel.RS

                    // The returned memberNo and ctmsPrgSeq are copied into the cached profile,
                    // which is then serialized with the app's Gson and saved to preferences.
                    val profile = CommonUtil.getProfile(this@ChallengeUserRegisterActivity)
                    profile?.profile?.memberNo = rs.memberNo
                    profile?.profile?.ctmsPrgSeq = rs.ctmsPrgSeq
                    PreferencesUtil.setProfile(
                        this@ChallengeUserRegisterActivity,
                        SHPApplication.instance.gson.toJson(profile)
                    )

                    // The texts are chosen before modifyMode is set true below, so a new entry
                    // sees the completion texts. OK closes the screen.
                    ChallengeResistDialog(this@ChallengeUserRegisterActivity,
                        titleId = if (modifyMode) R.string.challenge_dialog_resist_modify_title else R.string.challenge_dialog_resist_complete_title,
                        contentId = if (modifyMode) R.string.challenge_dialog_resist_modify_message else R.string.challenge_dialog_resist_save_message,
                        okLabelId = R.string.common_dialog_btn_msg01,
                        okAction = {
                            finish()
                        }).show()

                    // Any later save from this screen is sent without the confirmation dialog.
                    modifyMode = true
                }
            }
        })
    }

    /**
     * Colors the last character of each field label red; for a label of length 5 the span runs
     * from 4 to 5.
     */
    private fun setPostfixTextColor() {

        val defaultTypeArray = listOf(R.id.tv_user_name_label,
            R.id.tv_user_hp_label,
            R.id.tv_employee_code_label,
            R.id.tv_group_label)

        defaultTypeArray.forEach {
            findViewById<TextView>(it).run {
                val text = this.text
                //SpannedString -> 이미 setColorSpan 처리한 경우
                if (text !is SpannedString) {
                    this.text = SpanUtil.setColorSpan(text,
                        Color.RED,
                        text.length - 1,
                        text.length)
                }
            }
        }
    }

    /**
     * Checks name, phone, employee code and, in team mode, the group label. It stops at the first
     * blank one, so only that field is flagged.
     */
    private fun validation() {

        // Clears the previous highlight before checking again.
        mLastInvalidEditText?.run { this.isSelected = false }

        val userName = getEditTextValidation(edtUserName) ?: return
        val userHp = getEditTextValidation(edtUserHp) ?: return
        val employeeCode = getEditTextValidation(edtEmployeeCode) ?: return
        if (isTeamMode) {
            // The label holds either the picked name or the prefilled joinUsrDept, and either
            // counts as filled.
            val departmentView = groupNameLayout.getChildAt(0) as TextView
            getEditTextValidation(departmentView) ?: return
        }

        if (modifyMode) {
            requestResistUser(prgSeq,
                userName,
                userHp,
                employeeCode, mGroupName, mGroupCd)
        } else {
            ChallengeResistDialog(this@ChallengeUserRegisterActivity,
                titleId = R.string.challenge_dialog_resist_request_title,
                contentId = R.string.challenge_dialog_resist_request_message,
                closeLabelId = R.string.common_dialog_close,
                okLabelId = R.string.challenge_dialog_resist_request_button,
                okAction = {
                    requestResistUser(prgSeq,
                        userName,
                        userHp,
                        employeeCode, mGroupName, mGroupCd)
                }).show()
        }
    }
}
