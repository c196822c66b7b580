/*
 * Shows the membership withdrawal screen and runs its request chain. Users with either of the two
 * classification codes checked in initViews first verify a password; the others go straight to a
 * confirm checkbox. The submit button's text is the state: the confirm label sends the password
 * check, and the withdrawal label starts startLeaveFlow. Password users then ask the server
 * whether hospital terms must be handled first, which may open a web view and repeat the check
 * when it returns. Every path ends with the profile removal request, whose success clears app data
 * after a dialog.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonInfoGuideDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.HospitalAgreeModel;
import care.shp.model.server.PasswordCheckModel;
import care.shp.model.server.RemoveMyProfileModel;

/**
 * <pre>
 * Class Name : LeaveMemberActivity
 * Semantics  : 회원탈퇴 화면
 *
 * </pre>
 */

public class LeaveMemberActivity extends BaseActivity implements View.OnClickListener {

    /* UI */
    private Button submitButton;
    /**
     * Only one of the two sections is visible at a time; initViews and the password check response
     * switch between them.
     */
    private RelativeLayout passwordSection;
    private RelativeLayout confirmSection;
    private EditText passwordInput;

    /* MODEL */
    private PasswordCheckModel passwordCheckModel;
    /**
     * Kept in a field so that the retry branch of removeProfileListener can resend the same
     * object.
     */
    private RemoveMyProfileModel removeProfileModel;

    /* COMMON */
    private boolean needsPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_member);

        initActionBar(false, getString(R.string.title_activity_leave_member));

        this.context = this;

        initViews();
    }

    /**
     * description : initializing views
     */
    private void initViews() {
        TextView messageTextView = (TextView)findViewById(R.id.messageTextView);
        messageTextView.setText(CommonUtil.replaceBlankToText(getString(R.string.leave_membership_agreement_guide)));

        TextView passwordDescriptionTextView = (TextView)findViewById(R.id.passwordDescriptionTextView);
        passwordDescriptionTextView.setText(getString(R.string.leave_password_guide));

        passwordInput = (EditText)findViewById(R.id.passwordEditText);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This path enables the button for a valid password and disables it when the text
                // becomes empty or invalid.
                enableIfValidPassword(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        submitButton = (Button)findViewById(R.id.submitButton);
        // The button starts disabled; it is enabled later by a valid password or by checking the
        // confirm box, depending on which section is visible.
        submitButton.setEnabled(false);

        CheckBox confirmCheckbox = (CheckBox)findViewById(R.id.checkbox);
        passwordSection = (RelativeLayout)findViewById(R.id.passwordSection);
        confirmSection = (RelativeLayout)findViewById(R.id.confirmSection);

        submitButton.setOnClickListener(this);
        confirmCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In the confirm section the button's enabled state follows the checkbox directly.
                submitButton.setEnabled(isChecked);
            }
        });

        // needsPassword is true when either classification code matches; it later decides whether
        // withdrawal goes through the hospital terms check.
        if("C03001".equals(CommonUtil.getProfile(context).profile.intnClsfctnCd)//내부인.
                || "C02904".equals(CommonUtil.getProfile(context).profile.usrClsfctnCd)) {
            this.needsPassword = true;

            passwordSection.setVisibility(View.VISIBLE);
            confirmSection.setVisibility(View.GONE);
            submitButton.setText(getString(R.string.btn_confirm));
        } else {
            this.needsPassword = false;

            passwordSection.setVisibility(View.GONE);
            confirmSection.setVisibility(View.VISIBLE);
            submitButton.setText(getString(R.string.btn_withdrawal));
        }
    }

    /**
     * description : check password validation
     *
     * @param s entered password
     */
    private void enableIfValidPassword(CharSequence s) {
        if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString())) {
            submitButton.setEnabled(CommonUtil.isValidPwd(s.toString()));
        } else {
            submitButton.setEnabled(false);
        }
    }

    /*
     * ********************************************************************************************
     * Event Methods
     * ********************************************************************************************
     * */

    /**
     * description : view onclick event
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                onSubmitClicked();
                break;
        }
    }

    /**
     * description : checks the password or starts the withdrawal
     */
    private void onSubmitClicked() {
        // The button text is compared with the confirm string to tell the password step from the
        // withdrawal step.
        if(submitButton.getText().toString().equals(getString(R.string.btn_confirm))) {
            passwordCheckModel = new PasswordCheckModel(passwordInput.getText().toString());
            requestManager.sendRequest(context, passwordCheckModel, passwordCheckListener);
        } else {
            // needsPassword is passed through to choose between the hospital terms check and the
            // direct removal dialog.
            startLeaveFlow(this.needsPassword);
        }
    }

    /**
     * description : starts the withdrawal
     *
     * @param needsPassword whether the user belongs to the internal classification
     */
    private void startLeaveFlow(boolean needsPassword) {
        if(needsPassword) {
            // Password users do not get the removal dialog yet; hospitalAgreeListener decides
            // which dialog comes next.
            requestManager.sendRequest(context, new HospitalAgreeModel(), hospitalAgreeListener);
        } else {//내부인 아닌사람들
            if(!isFinishing() && !isDestroyed()) {
                CommonInfoGuideDialog guideDialog = new CommonInfoGuideDialog(context, true, false,
                        new IDialogButtonListener() {
                            @Override
                            public void onRightClick() {
                                removeProfileModel = new RemoveMyProfileModel();
                                requestManager.sendRequest(context, removeProfileModel, removeProfileListener);
                            }
                        });
                guideDialog.show();
            }
        }
    }

    /*
     * ********************************************************************************************
     * IHTTPListener
     * ********************************************************************************************
     * */

    /**
     * description : check password success/fail event
     */
    private final IHTTPListener passwordCheckListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object response, boolean isFromAuth) {
            // When the callback reports a retry, the same password check model is resent;
            // otherwise the password counts as verified.
            if(isFromAuth) {
                requestManager.sendRequest(context, passwordCheckModel, passwordCheckListener);
            } else {
                // After verification the screen switches to the confirm section, and the button
                // stays disabled until the checkbox is ticked.
                passwordSection.setVisibility(View.GONE);
                confirmSection.setVisibility(View.VISIBLE);
                submitButton.setText(getString(R.string.btn_withdrawal));
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void onFail(String errMsg, String btnMsg, Object object) {
            CommonUtil.showFailDialog(context, errMsg, null);
        }
    };

    /**
     * description : hospital agree success/fail event
     */
    private final IHTTPListener hospitalAgreeListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object response, boolean isFromAuth) {
            if(isFromAuth) {
                requestManager.sendRequest(context, new HospitalAgreeModel(), hospitalAgreeListener);
            } else {
                HospitalAgreeModel.RS res = (HospitalAgreeModel.RS)response;

                // When the flag is exactly "true", the dialog leads to the hospital terms page;
                // any other value, including null, goes to the removal dialog.
                if("true".equals(res.hospitalTermsCheckFlag)) {
                    if(!isFinishing() && !isDestroyed()) {
                        CommonInfoGuideDialog guideDialog = new CommonInfoGuideDialog(context, true, true,
                                new IDialogButtonListener() {
                                    @Override
                                    public void onRightClick() {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        // The page URL is built by appending the compCd, empNm and
                                        // userName fields of hospitalUsrInfo to the query string.
                                        intent.putExtra("webUrl", "https://m.hospital.example/terms/agreement.view?compCd=" + res.hospitalUsrInfo.compCd + "&empNm=" + res.hospitalUsrInfo.empNm +
                                                "&userName=" + res.hospitalUsrInfo.userName + "&type= 2");
                                        // Request code 12 ties the return from the web view to
                                        // onActivityResult, which checks the terms again.
                                        startActivityForResult(intent, 12);
                                    }
                                });
                        guideDialog.show();
                    }
                } else {
                    // Same removal dialog as for users without a password step, reached once the
                    // terms no longer need to be handled.
                    if(!isFinishing() && !isDestroyed()) {
                        CommonInfoGuideDialog guideDialog = new CommonInfoGuideDialog(context, true, false,
                                new IDialogButtonListener() {
                                    @Override
                                    public void onRightClick() {
                                        removeProfileModel = new RemoveMyProfileModel();
                                        requestManager.sendRequest(context, removeProfileModel, removeProfileListener);
                                    }
                                });
                        guideDialog.show();
                    }
                }
            }
        }

        @Override
        public void onFail(String errMsg, String btnMsg, Object object) {
            CommonUtil.showFailDialog(context, errMsg, null);
        }
    };

    /**
     * description : remove profile success/fail event
     */
    private final IHTTPListener removeProfileListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object response, boolean isFromAuth) {
            if(isFromAuth) {
                requestManager.sendRequest(context, removeProfileModel, removeProfileListener);
            } else {
                // Removal has succeeded at this point; app data is cleared only when the dialog's
                // left button is pressed.
                CommonUtil.showConfirmDialog(context, context.getString(R.string.alert_complete_withdrawal_member),
                        new IDialogButtonListener() {
                            @Override
                            public void onLeftClick() {
                                CommonUtil.clearAppData(context);
                            }
                        });
            }
        }

        @Override
        public void onFail(String errMsg, String btnMsg, Object object) {
            CommonUtil.showFailDialog(context, errMsg, null);
        }
    };

    /*
     * ********************************************************************************************
     * ActivityResult
     * ********************************************************************************************
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 12:
                // Runs on any result code, so closing the terms page always repeats the hospital
                // check, which then shows either the terms dialog again or the removal dialog.
                requestManager.sendRequest(context, new HospitalAgreeModel(), hospitalAgreeListener);
                break;
        }
    }
}
