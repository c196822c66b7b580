/*
 * Shows the signed-in user's profile and lets the same screen switch into an edit form whose
 * changes are sent back to the server. On start, a profile request fills the read-only views. The
 * action button then opens a dialog that either goes straight to editing or first confirms the
 * user through a Facebook or Kakao login, whose token the server checks. The visibility of
 * mainLayout is the mode flag: visible means the read-only profile, gone means the edit form, and
 * back, the action button and submitProfile all branch on it. A successful save refreshes the
 * views from the server reply and returns to the read-only mode, and SNS tokens obtained here are
 * logged out after the check and again when the screen is destroyed.
 */
package care.shp.services.menu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonProfileCertificationDialog;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.ProfileModel;
import care.shp.model.server.ProfileReplaceModel;
import care.shp.model.server.SnsTokenCheckModel;
import care.shp.services.menu.customview.UpdateUserProfileView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Activity that owns both modes of the profile screen and the listeners for its three server
 * requests: profile load, profile replace and SNS token check.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener
{
    /** SNS 인증 구분 코드 (C02902 : 페이스북, C02903 : 카카오) */
    private String userClassCode;

    /**
     * Receives Facebook login results forwarded from onActivityResult and hands them to the
     * callback registered in loginWithFacebook.
     */
    private CallbackManager callbackManager;
    private LoginManager facebookLoginManager;

    /** Model */
    private ProfileModel profileModel;
    /**
     * Raw reply of the last profile load, which the read-only views are filled from, while
     * profileModel.rs holds the locally cached profile instead.
     */
    private ProfileModel.RS profileResponse;
    /**
     * Kept in a field so a retry signal can resend the same replace request, including its picked
     * bitmap.
     */
    private ProfileReplaceModel profileReplaceModel;
    /**
     * Kept in a field so snsTokenCheckListener can resend the same check when told to retry.
     */
    private SnsTokenCheckModel snsTokenCheckModel;

    /** View Model */
    private ScrollView scrollView;
    private LinearLayout profileUpdateContainer;
    /**
     * Edit form built by showProfileUpdateView. It is null until the first switch to edit mode and
     * still points at the last form after that form is removed from the container.
     */
    private UpdateUserProfileView updateProfileView;

    /** View */
    private LinearLayout mainLayout;
    private SimpleDraweeView profileImageView;
    private TextView userIdText;
    private TextView nicknameText;
    private TextView genderText;
    private TextView birthDateText;
    private TextView heightText;
    private TextView weightText;
    private LinearLayout intnInfoLayout;
    private TextView ftnsNameText;
    private TextView workPlaceText;
    private LinearLayout hospitalLayout;
    private TextView hospitalNameText;
    private TextView adjunctionText;
    private TextView bandVersionText;
    private LinearLayout workFormLayout;
    private TextView workFormText;

    /** Action button */
    private Button actionButton;

    /**
     * Scaled copy of the picture picked through onActivityResult, passed to ProfileReplaceModel on
     * submit. It is null until a picture is picked and is not cleared when the screen leaves edit
     * mode.
     */
    private Bitmap selectedBitmap;

    /**
     * Creates the Facebook login objects before the base setup, then builds the views.
     * profileModel must exist before initViews, because initViews sends it as the load request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //facebook
        callbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        this.context = this;
        initActionBar(false, getString(R.string.my_profile));

        profileModel = new ProfileModel();
        initViews();
    }

    @Override
    public void onBackPressed()
    {
        // While the edit form is showing, back returns to the read-only profile and drops the form
        // instead of closing the screen.
        if (mainLayout.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else
            showProfileView();
    }

    @Override
    public void onClick(View v)
    {
        // Only the action button is handled here; which action it runs depends on the current
        // mode, decided inside submitProfile.
        switch (v.getId())
        {
            case R.id.btn_action:
                submitProfile();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Any Facebook token or Kakao session still open when the screen goes away is logged out,
        // so neither outlives this screen.
        if (AccessToken.getCurrentAccessToken() != null)
            logoutFacebook();

        if (!TextUtils.isEmpty(Session.getCurrentSession().getAccessToken()))
            logoutKakao();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The Kakao session gets the result first; when it handles it, the method returns before
        // the Facebook manager and the image branch see it.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 1. 프로필 사진
         */
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A picked image with request code 9 and RESULT_OK is scaled for upload and shown in the
        // edit form. updateProfileView must already exist, so a pick is expected only in edit
        // mode.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK)
        {
            selectedBitmap = CommonUtil.getScaleBitmapImage(context, data.getData());
            updateProfileView.setImageView(data.getData());
        }
    }

    /**
     * Binds every view, then sends the profile load request last, because profileLoadListener
     * writes into these views.
     */
    private void initViews()
    {
        scrollView = (ScrollView) findViewById(R.id.sv_update_profile);
        profileUpdateContainer = (LinearLayout) findViewById(R.id.sub_view_container);

        // Main
        mainLayout = (LinearLayout) findViewById(R.id.activity_my_profile);
        profileImageView = (SimpleDraweeView) findViewById(R.id.sdv_profile);
        userIdText = (TextView) findViewById(R.id.tv_user_id);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthDateText = (TextView) findViewById(R.id.tv_birth_date);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);

        // 과목
        intnInfoLayout = (LinearLayout) findViewById(R.id.ll_intn_info);
        ftnsNameText = (TextView) findViewById(R.id.tv_ftns_name);
        workPlaceText = (TextView) findViewById(R.id.tv_work_place);

        // 병원
        hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
        hospitalNameText = (TextView) findViewById(R.id.tv_hospital_name);
        adjunctionText = (TextView) findViewById(R.id.tv_adjunction);
        bandVersionText = (TextView) findViewById(R.id.tv_band_version);

        // 근무형태
        workFormLayout = (LinearLayout) findViewById(R.id.ll_work_form);
        workFormText = (TextView) findViewById(R.id.tv_work_form);

        actionButton = (Button) findViewById(R.id.btn_action);

        requestManager.sendRequest(context, profileModel, profileLoadListener);
        actionButton.setOnClickListener(this);
    }

    /**
     * Fills the read-only views from a profile load reply. A retry signal resends the same request
     * without touching the views.
     */
    private final IHTTPListener profileLoadListener = new IHTTPListener()
    {
        @Override
        public void onSuccess(Object returnedObject, boolean isRetryOfOnceRequest)
        {
            if (isRetryOfOnceRequest)
                requestManager.sendRequest(context, profileModel, profileLoadListener);
            else
            {
                profileResponse = (ProfileModel.RS) returnedObject;

                // profileModel.rs is replaced by the locally cached profile, not by this reply.
                // submitProfile checks it for null, and the edit form is built from it.
                profileModel.rs = CommonUtil.getProfile(context);

                /** 최초로 화면을 들어갈 때 보여 주는 부분 */
                // 직능군 코드가 C03002 일 경우
                if ("C03002".equals(profileResponse.profile.intnClsfctnCd))
                {
                    // For intnClsfctnCd C03002 the subject and work-place block is shown and the
                    // hospital and work-form blocks are hidden. userClassCode is set only in this
                    // branch, so for other codes SNS certification does nothing.
                    intnInfoLayout.setVisibility(View.VISIBLE);
                    hospitalLayout.setVisibility(View.GONE);
                    workFormLayout.setVisibility(View.GONE);
                    userClassCode = profileModel.rs.profile.usrClsfctnCd;
                }
                // 직능군 코드가 C03002 가 아닐 때
                else
                {
                    intnInfoLayout.setVisibility(View.GONE);
                    hospitalLayout.setVisibility(View.VISIBLE);
                    workFormLayout.setVisibility(View.VISIBLE);

                    // 근무형태
                    if ("C06002".equals(profileResponse.profile.workFormCd))
                        workFormText.setText(getResources().getString(R.string.out_patient));
                    else
                        workFormText.setText(getResources().getString(R.string.in_patient));

                    // 병원
                    if (profileResponse.hospitalInfo != null && !profileResponse.hospitalInfo.isEmpty())
                    {
                        // Shows the name of the first hospitalInfo entry whose code equals
                        // profile.hospitalCode. With an empty hospitalCode or no match, the
                        // hospital name text is left as it was.
                        for (int idx = 0; idx < profileResponse.hospitalInfo.size(); idx++)
                        {
                            if (!TextUtils.isEmpty(profileResponse.profile.hospitalCode))
                            {
                                if (profileResponse.profile.hospitalCode.equals(profileResponse.hospitalInfo.get(idx).code))
                                {
                                    hospitalNameText.setText(profileResponse.hospitalInfo.get(idx).value);
                                    break;
                                }
                            }
                        }
                    }
                }

                // 프로필 이미지
                if (!TextUtils.isEmpty(profileResponse.profile.profileImgUrl))
                    loadProfileImage(Uri.parse(profileResponse.profile.profileImgUrl));

                // ID
                userIdText.setText(profileResponse.profile.usrId);

                // 닉네임
                nicknameText.setText(profileResponse.profile.nickName);

                // 성별
                if ("C01601".equals(profileResponse.profile.gender))
                    genderText.setText(getResources().getString(R.string.male));
                else
                    genderText.setText(getResources().getString(R.string.female));

                // 생년
                if (!TextUtils.isEmpty(profileResponse.profile.birthDate))
                {
                    // A birthDate of "0" is replaced by a year derived from age. The calendar goes
                    // back age minus 1 years, so age 30 shows the year 29 years before the current
                    // one, followed by ".01.01".
                    if ("0".equals(profileResponse.profile.birthDate))
                    {
                        Calendar year = Calendar.getInstance();
                        year.add(year.YEAR, -profileResponse.profile.age + 1);
                        birthDateText.setText(String.format("%s.01.01", String.valueOf(year.get(year.YEAR))));
                    }
                    else
                    {
                        // Other values get a dot inserted at index 4 and then at 7, where 7 counts
                        // the first dot, so eight digits yyyyMMdd become yyyy.MM.dd. Text shorter
                        // than six characters makes insert throw StringIndexOutOfBoundsException.
                        StringBuilder buffer = new StringBuilder(profileResponse.profile.birthDate);
                        birthDateText.setText(buffer.insert(4, ".").insert(7, "."));
                    }
                }

                // 키
                heightText.setText(profileResponse.profile.height + " " + getResources().getString(R.string.user_profile_height_unit));

                // 몸무게
                weightText.setText(profileResponse.profile.weight + " " + getResources().getString(R.string.user_profile_weight_unit));

                // 과목
                if (profileResponse.profile.ftnsNm != null && !TextUtils.isEmpty(profileResponse.profile.ftnsNm))
                {
                    // The subject name is shown only when it is non-empty and cfcUsrYn is "Y";
                    // every other case shows the out_pharmacy string.
                    if ("Y".equals(profileResponse.profile.cfcUsrYn))
                        ftnsNameText.setText(profileResponse.profile.ftnsNm);
                    else
                        ftnsNameText.setText(getString(R.string.out_pharmacy));
                }
                else
                    ftnsNameText.setText(getString(R.string.out_pharmacy));

                // 근무처 유형 & 약국명
                StringBuilder build = new StringBuilder();
                // Each of the up to three place and restaurant pairs is appended as "place, name"
                // only when both parts are non-empty. The second and third pairs start with a
                // newline, so if only the second pair is present the text begins with a line
                // break.
                if (!TextUtils.isEmpty(profileResponse.profile.workPlaceNm)
                        && !TextUtils.isEmpty(profileResponse.profile.restaurantNm))
                {
                    build.append(profileResponse.profile.workPlaceNm);
                    build.append(", ");
                    build.append(profileResponse.profile.restaurantNm);
                }

                if (!TextUtils.isEmpty(profileResponse.profile.workPlaceNm2)
                        && !TextUtils.isEmpty(profileResponse.profile.restaurantNm2))
                {
                    build.append("\n");
                    build.append(profileResponse.profile.workPlaceNm2);
                    build.append(", ");
                    build.append(profileResponse.profile.restaurantNm2);
                }

                if (!TextUtils.isEmpty(profileResponse.profile.workPlaceNm3)
                        && !TextUtils.isEmpty(profileResponse.profile.restaurantNm3))
                {
                    build.append("\n");
                    build.append(profileResponse.profile.workPlaceNm3);
                    build.append(", ");
                    build.append(profileResponse.profile.restaurantNm3);
                }

                workPlaceText.setText(build.toString());

                // 부가정보
                if ("Y".equals(profileResponse.profile.adjunctionInformation))
                    adjunctionText.setText(getResources().getStringArray(R.array.accept_non_accept)[1]);
                else
                    adjunctionText.setText(getResources().getStringArray(R.array.accept_non_accept)[0]);

                // 밴드버전
                if (!TextUtils.isEmpty(profileResponse.profile.bndVrsnCd) && profileResponse.vsrnLst != null && !profileResponse.vsrnLst.isEmpty())
                {
                    // The band version text comes from the first vsrnLst entry whose code equals
                    // bndVrsnCd; with no match it keeps its previous text.
                    for (int idx = 0; idx < profileResponse.vsrnLst.size(); idx++)
                    {
                        if (profileResponse.profile.bndVrsnCd.equals(profileResponse.vsrnLst.get(idx).code))
                        {
                            bandVersionText.setText(profileResponse.vsrnLst.get(idx).value);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onFail(String errorCode, String errorMessage, Object returnedObject)
        {
            // On failure the cached profile's image URL is still loaded, so the picture can appear
            // while the other views stay empty, and then the error dialog for errorCode is shown.
            if (!TextUtils.isEmpty(CommonUtil.getProfile(context).profile.profileImgUrl))
                loadProfileImage(Uri.parse(CommonUtil.getProfile(context).profile.profileImgUrl));
            CommonUtil.showFailDialog(context, errorCode, null);
        }
    };

    private void loadProfileImage(Uri uri)
    {
        // The placeholder shows while loading or when nothing loads. The pipeline clear that
        // follows drops every cached image in memory and on disk, not only this URI, on each call.
        profileImageView.getHierarchy().setPlaceholderImage(R.drawable.img_profile);
        // 개인정보가 포함된 사용자 이미지의 적용을 위해, 캐쉬클래어!
        Fresco.getImagePipeline().clearCaches();
        // ResizeOptions asks the pipeline to decode at about 200 by 200 pixels, which bounds
        // memory for large uploaded pictures.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(200, 200))
                .build();

        // Passing the view's current controller lets the builder reuse it rather than attach a
        // second one.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setControllerListener(imageControllerListener)
                .setOldController(profileImageView.getController());
        AbstractDraweeController controller = builder.setImageRequest(request).build();

        profileImageView.setController(controller);

        // The border and circle crop are applied only when the hierarchy already carries
        // RoundingParams; without them the picture is drawn unrounded.
        RoundingParams roundingParams = (RoundingParams) profileImageView.getHierarchy().getRoundingParams();
        if (roundingParams != null)
        {
            // Border width is 1 dp converted to pixels, so it looks the same on every screen
            // density.
            roundingParams.setBorder(ContextCompat.getColor(context, R.color.shp_black), CommonUtil.convertDpToPixel(1)); // width in pixels
            roundingParams.setRoundAsCircle(true);
            profileImageView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Every callback is empty, so load success or failure changes nothing beyond what the drawee
     * view itself draws.
     */
    private final ControllerListener<ImageInfo> imageControllerListener = new BaseControllerListener<ImageInfo>()
    {
        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo)
        {
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
        {
        }

        @Override
        public void onFailure(String id, Throwable throwable)
        {
        }
    };

    /**
     * Handles the reply to a profile save by refreshing the read-only views from it, then
     * switching back to the read-only mode. A retry signal resends profileReplaceModel instead.
     */
    private final IHTTPListener profileReplaceListener = new IHTTPListener()
    {
        @Override
        public void onSuccess(Object returnedObject, boolean isRetryOfOnceRequest)
        {
            if (!isRetryOfOnceRequest)
            {
                ProfileReplaceModel.RS responseObject = (ProfileReplaceModel.RS) returnedObject;

                // 저장된 프로필로 ProfileModel 응답을 갱신하고 가용포인트를 저장한다.
                profileModel.rs = (ProfileModel.RS) SHPApplication.getInstance().getGson().fromJson(PreferencesUtil.getProfile(context), (Type) profileModel.getResponseType());
                // The preferences value must be JSON matching the profile response type. If it is
                // missing, Gson yields null and reading avaPoint throws.
                PreferencesUtil.setAvailablePoint(context, profileModel.rs.avaPoint);

                // 직능군 코드가 C03002 일 경우
                if ("C03002".equals(responseObject.profile.intnClsfctnCd))
                    hospitalLayout.setVisibility(View.GONE);
                // 직능군 코드가 C03002 가 아닐 때
                else
                {
                    // In this path only the hospital block is toggled; the subject and work-form
                    // blocks keep the visibility set by the load.
                    hospitalLayout.setVisibility(View.VISIBLE);

                    // 병원
                    if (!TextUtils.isEmpty(responseObject.profile.hospitalCode)
                            && responseObject.hospitalInfo != null && !responseObject.hospitalInfo.isEmpty())
                    {
                        // The hospital lookup is skipped entirely when hospitalCode is empty, and
                        // only the first matching entry is used.
                        for (int idx = 0; idx < responseObject.hospitalInfo.size(); idx++)
                        {
                            if (responseObject.profile.hospitalCode.equals(responseObject.hospitalInfo.get(idx).code))
                            {
                                hospitalNameText.setText(responseObject.hospitalInfo.get(idx).value);
                                break;
                            }
                        }
                    }
                }

                // 프로필 이미지
                if (!TextUtils.isEmpty(responseObject.profile.profileImgUrl))
                    loadProfileImage(Uri.parse(responseObject.profile.profileImgUrl));

                // ID
                userIdText.setText(responseObject.profile.usrId);

                // 닉네임
                nicknameText.setText(responseObject.profile.nickName);

                // 성별
                if ("C01601".equals(responseObject.profile.gender))
                    genderText.setText(getResources().getString(R.string.male));
                else
                    genderText.setText(getResources().getString(R.string.female));

                // 생년
                if (!TextUtils.isEmpty(responseObject.profile.birthDate))
                {
                    // Here birthDate is always dotted at 4 and 7, with no "0" case, so the same
                    // six-character minimum applies.
                    StringBuilder buffer = new StringBuilder(responseObject.profile.birthDate);
                    birthDateText.setText(buffer.insert(4, ".").insert(7, "."));
                }

                // 키
                heightText.setText(responseObject.profile.height + " " + getResources().getString(R.string.user_profile_height_unit));

                // 몸무게
                weightText.setText(responseObject.profile.weight + " " + getResources().getString(R.string.user_profile_weight_unit));

                // 근무처 유형 & 약국명
                StringBuilder build = new StringBuilder();
                // Builds the work-place text the same way as the load: pairs are added only when
                // complete, and later pairs are on new lines.
                if (!TextUtils.isEmpty(responseObject.profile.workPlaceNm)
                        && !TextUtils.isEmpty(responseObject.profile.restaurantNm))
                {
                    build.append(responseObject.profile.workPlaceNm);
                    build.append(", ");
                    build.append(responseObject.profile.restaurantNm);
                }

                if (!TextUtils.isEmpty(responseObject.profile.workPlaceNm2)
                        && !TextUtils.isEmpty(responseObject.profile.restaurantNm2))
                {
                    build.append("\n");
                    build.append(responseObject.profile.workPlaceNm2);
                    build.append(", ");
                    build.append(responseObject.profile.restaurantNm2);
                }

                if (!TextUtils.isEmpty(responseObject.profile.workPlaceNm3)
                        && !TextUtils.isEmpty(responseObject.profile.restaurantNm3))
                {
                    build.append("\n");
                    build.append(responseObject.profile.workPlaceNm3);
                    build.append(", ");
                    build.append(responseObject.profile.restaurantNm3);
                }

                // 과목
                if (responseObject.profile.ftnsNm != null && !TextUtils.isEmpty(responseObject.profile.ftnsNm))
                    ftnsNameText.setText(responseObject.profile.ftnsNm);
                else
                    ftnsNameText.setText(getString(R.string.out_pharmacy));

                workPlaceText.setText(build.toString());

                // 부가정보
                if ("Y".equals(responseObject.profile.adjunctionInformation))
                    adjunctionText.setText(getResources().getStringArray(R.array.accept_non_accept)[1]);
                else
                    adjunctionText.setText(getResources().getStringArray(R.array.accept_non_accept)[0]);

                // 밴드버전
                for (int idx = 0; idx < responseObject.vsrnLst.size(); idx++)
                {
                    // Entries are checked one by one; the first whose code equals bndVrsnCd sets
                    // the text, runs the band check below and ends the loop.
                    if (!TextUtils.isEmpty(responseObject.profile.bndVrsnCd)
                            && responseObject.profile.bndVrsnCd.equals(responseObject.vsrnLst.get(idx).code))
                    {
                        bandVersionText.setText(responseObject.vsrnLst.get(idx).value);
                        // 밴드 버전이 C03100 으로 변경되어 있는 경우, 연결이 되어 있으면 연결을 해지 한다.
                        if ("C03100".equals(responseObject.profile.bndVrsnCd)
                                && SHPApplication.getInstance().getStepCounterService().getBand().getClient().isBandConnected())
                            SHPApplication.getInstance().getStepCounterService().getBand().requestDisConnect();
                        break;
                    }
                }

                // 근무형태
                if ("C06002".equals(responseObject.profile.workFormCd))
                    workFormText.setText(getResources().getString(R.string.out_patient));
                else
                    workFormText.setText(getResources().getString(R.string.in_patient));

                // Returning to the read-only mode removes the edit form, so the views refreshed
                // above become visible.
                showProfileView();
            }
            else
                requestManager.sendRequest(context, profileReplaceModel, profileReplaceListener);

        }

        @Override
        public void onFail(String errorCode, String errorMessage, Object returnedObject)
        {
            // A failed save keeps the edit form and its input, and only shows the error dialog.
            CommonUtil.showFailDialog(context, errorCode, null);
        }
    };

    /**
     * Starts SNS identity confirmation for the login type in userClassCode: C02902 goes through
     * Facebook and C02903 through Kakao. Without a network it shows the E1001 fail dialog instead.
     * It is called from the certification dialog.
     */
    public void onClickSnsCertification()
    {
        // A null userClassCode or an unknown code does nothing.
        if (userClassCode == null)
            return;

        switch (userClassCode)
        {
            // 페이스북
            case "C02902":
                if (CommonUtil.isNetworkState(context))
                {
                    // An existing Facebook token is revoked first. logoutFacebook runs
                    // asynchronously, so the new login starts without waiting for it.
                    if (AccessToken.getCurrentAccessToken() != null)
                        logoutFacebook();

                    loginWithFacebook();
                }
                else
                    CommonUtil.showFailDialog(context, "E1001", null);
                break;
            // 카카오톡
            case "C02903":
                if (CommonUtil.isNetworkState(context))
                {
                    if (!TextUtils.isEmpty(Session.getCurrentSession().getAccessToken()))
                        logoutKakao();

                    // The Kakao session is closed and reopened for KakaoTalk login, and
                    // kakaoSessionCallback is added so the opened session triggers the token
                    // check.
                    Session.getCurrentSession().close();
                    Session.getCurrentSession().open(AuthType.KAKAO_TALK, this);
                    Session.getCurrentSession().addCallback(kakaoSessionCallback);
                    Session.getCurrentSession().checkAndImplicitOpen();
                }
                else
                    CommonUtil.showFailDialog(context, "E1001", null);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a Facebook login that asks for email and public_profile. The result reaches the
     * callback below through callbackManager in onActivityResult, and a callback is registered on
     * the same manager on each call.
     */
    private void loginWithFacebook()
    {
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        facebookLoginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        facebookLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Access Token 가져오기
                String accessToken = loginResult.getAccessToken().getToken();
                // The new token is sent with the type "facebook" for the server to check.
                snsTokenCheckModel = new SnsTokenCheckModel(accessToken, "facebook");
                requestManager.sendRequest(context, snsTokenCheckModel, snsTokenCheckListener);
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onError(FacebookException error)
            {
                // Login errors are written to the B2CException log file and reported in a dialog,
                // while a cancel does nothing.
                CommonUtil.writeToFile(CommonUtil.getStackTrace(error), "B2CException");
                CommonUtil.showConfirmDialog(context, context.getResources().getString(R.string.facebook_login_exception), null);
            }
        });
    }

    /**
     * Detaches kakaoSessionCallback and closes the session before asking the Kakao server to log
     * out; the completion is ignored.
     */
    private void logoutKakao()
    {
        Session.getCurrentSession().removeCallback(kakaoSessionCallback);
        Session.getCurrentSession().close();
        // 카카오 SDK 로그아웃 콜백
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback()
        {
            @Override
            public void onCompleteLogout()
            {
            }
        });
    }

    private void logoutFacebook()
    {
        // Deletes the app's granted permissions for the current token through the Graph API, then
        // clears the local login in the callback once that request finishes. The method returns
        // before either happens.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse graphResponse)
            {
                facebookLoginManager.logOut();
            }
        }).executeAsync();
    }

    /**
     * Receives the Kakao login result started in onClickSnsCertification.
     */
    private final ISessionCallback kakaoSessionCallback = new ISessionCallback()
    {
        @Override
        public void onSessionOpened()
        {
            String accessToken = Session.getCurrentSession().getAccessToken();
            // The session token is sent with the type "kakao" for the server to check.
            snsTokenCheckModel = new SnsTokenCheckModel(accessToken, "kakao");
            requestManager.sendRequest(context, snsTokenCheckModel, snsTokenCheckListener);
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception)
        {
            // On failure the callback is detached and the session closed. Errors whose type
            // ordinal is 3 end there silently, and every other one is logged to the B2CException
            // file and reported.
            Session.getCurrentSession().removeCallback(this);
            Session.getCurrentSession().close();
            if (exception.getErrorType().ordinal() != 3)
            {
                CommonUtil.writeToFile(CommonUtil.getStackTrace(exception), "B2CException");
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.kakao_login_fail), null);
            }
        }
    };

    /** snsTokenCheckListener
     * 1. 업데이트 프로파일뷰로 넘어가야 함. -> 업데이트프로파일 스크립트
     * 2. 업데이트 프로파일뷰로 넘어갈 수 없으면 업데이트 하면 안된다는 팝업을 띄워줘
     * 3. 페이스북만 로그아웃해줘
     * 4. 카카오만 로그아웃해줘
     * 5. 실패 팝업처리
     */
    private final IHTTPListener snsTokenCheckListener = new IHTTPListener()
    {
        @Override
        public void onSuccess(Object returnedObject, boolean isRetryOfOnceRequest)
        {
            // A retry signal resends the stored snsTokenCheckModel.
            if (isRetryOfOnceRequest)
                requestManager.sendRequest(context, snsTokenCheckModel, snsTokenCheckListener);
            else
            {
                // 페이스북이나 카카오톡으로 인증받을 시 이전에 받았던 토큰을 지워준다.
                if (AccessToken.getCurrentAccessToken() != null)
                    logoutFacebook();

                // Both SNS logins are dropped before the reply is used, so the token that was
                // checked is not kept.
                if (!TextUtils.isEmpty(Session.getCurrentSession().getAccessToken()))
                    logoutKakao();

                SnsTokenCheckModel.RS responseObject = (SnsTokenCheckModel.RS) returnedObject;
                // The reply's profile decides the outcome. If CommonUtil.isAvailableProfileUpdate
                // accepts it, the edit form opens; otherwise a not-certified message is shown,
                // using the B2C wording for Kakao (C02903) users.
                if (CommonUtil.isAvailableProfileUpdate(context, responseObject.profile))
                    showProfileUpdateView();
                else
                {
                    String tempString = "C02903".equals(userClassCode) ?
                            context.getResources().getString(R.string.no_b2c_sns_user_certification) :
                            context.getResources().getString(R.string.no_sns_user_certification);

                    CommonUtil.showConfirmDialog(context, tempString, null);
                }
            }
        }

        @Override
        public void onFail(String errorCode, String errorMessage, Object returnedObject)
        {
            // Error code 9226 gets the same not-certified message as a rejected profile, and other
            // codes get the generic fail dialog.
            if ("9226".equals(errorCode))
            {
                String tempString = "C02903".equals(userClassCode) ?
                        context.getResources().getString(R.string.no_b2c_sns_user_certification) :
                        context.getResources().getString(R.string.no_sns_user_certification);

                CommonUtil.showConfirmDialog(context, tempString, null);
            }
            else
                CommonUtil.showFailDialog(context, errorCode, null);
        }
    };

    private void submitProfile()
    {
        // Nothing happens until profileModel.rs is set, which the profile load does on success and
        // a successful save does again.
        if (profileModel.rs != null)
        {
            // 메인 화면일 경우 : 프로필수정 && (인증수정 || SNS 정보) -> 변할 수 있는 정보
            if (mainLayout.getVisibility() == View.VISIBLE)
            {
                // intnClsfPharmacyYN is true only when the cached profile's intnClsfctnCd is
                // C03001, and it is passed to the dialog. The dialog's two callbacks route to
                // onClickSnsCertification or straight to showProfileUpdateView.
                final boolean intnClsfPharmacyYN = "C03001".equals(CommonUtil.getProfile(context).profile.intnClsfctnCd);
                //본인인증 및 인증준공 페이스북 다이어로그
                CommonProfileCertificationDialog updateProfileDialog = new CommonProfileCertificationDialog(context, intnClsfPharmacyYN, new CommonProfileCertificationDialog.ICheckPasswordListener()
                {
                    @Override
                    public void onSnsCertification()
                    {
                        onClickSnsCertification();
                    }

                    @Override
                    public void onUpdateProfile()
                    {
                        showProfileUpdateView();
                    }
                });

                // The dialog is skipped when the activity is finishing or destroyed, since adding
                // a window then fails.
                if (!isFinishing() && !isDestroyed())
                    updateProfileDialog.show();
            }
            // 프로필 업데이트 화면일 경우
            else
            {
                // Checks run in order. The nickname must make CommonUtil.isInvalidNickName return
                // true (false shows invalid_nickname), then invalidAgreeCheck must return true
                // (false shows required_unselected), and then age, height and weight are checked.
                if (CommonUtil.isInvalidNickName(updateProfileView.getNickName()))
                {
                    if (updateProfileView.invalidAgreeCheck())
                    {
                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);
                        // canSubmit counts how many of the age, height and weight checks pass, and
                        // the request is sent only at 3. For example, age 30, height 95 and weight
                        // 60 give 2, so nothing is sent.
                        int canSubmit = 0;

                        calendar.setTime(updateProfileView.getBirthDate());
                        // Age counts the current year as 1. A birth year equal to the current year
                        // gives 1; one 99 years earlier gives 100 and is rejected; one two years
                        // ahead gives -1 and is rejected.
                        int age = currentYear - calendar.get(Calendar.YEAR) + 1;
                        if (age < 0 || age > 99)
                        {
                            String tempString = getResources().getString(R.string.invalid_user_age);
                            CommonUtil.showConfirmDialog(context, tempString, null);
                        }
                        else
                            ++canSubmit;

                        // Empty or non-numeric text counts as 0. A
                        // height below 100 is replaced with 100.0 and focused, and is not sent
                        // until the next press.
                        if (parseFloatOrZero(updateProfileView.getEtHeight().getText().toString()) < 100.0F)
                        {
                            updateProfileView.getEtHeight().setText(String.valueOf(100.0F));
                            EditText editTemp = updateProfileView.getEtHeight();
                            editTemp.requestFocus();
                            editTemp.setSelection(editTemp.getText().length());
                        }
                        else
                            ++canSubmit;

                        // Weight below 10 is reset to "10.0" and focused, the same way as height,
                        // so this press sends nothing.
                        if (parseFloatOrZero(updateProfileView.getEtWeight().getText().toString()) < 10.0)
                        {
                            updateProfileView.getEtWeight().setText("10.0");
                            EditText editTemp = updateProfileView.getEtWeight();
                            editTemp.requestFocus();
                            editTemp.setSelection(editTemp.getText().length());
                        }
                        else
                            ++canSubmit;

                        if (canSubmit == 3)
                        {
                            // A null update model from the form means nothing is sent and no
                            // message appears. selectedBitmap is null here if no picture was ever
                            // picked.
                            if (updateProfileView.getProfileUpdateModel() != null)
                            {
                                profileReplaceModel = new ProfileReplaceModel(selectedBitmap, updateProfileView.getProfileUpdateModel());
                                requestManager.sendRequest(context, profileReplaceModel, profileReplaceListener);
                            }
                        }
                    }
                    else
                    {
                        String requiredUnselectedMsg = getResources().getString(R.string.required_unselected);
                        CommonUtil.showConfirmDialog(context, requiredUnselectedMsg, null);
                    }
                }
                else
                {
                    String tempString = getResources().getString(R.string.invalid_nickname);
                    CommonUtil.showConfirmDialog(context, tempString, null);
                }
            }
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace first, so " 170 " parses as 170.0.
     */
    private static float parseFloatOrZero(String text)
    {
        try
        {
            return Float.parseFloat(text);
        }
        catch (NumberFormatException e)
        {
            return 0F;
        }
    }

    // 프로필 수정 화면으로 전환
    private void showProfileUpdateView()
    {
        // Enters edit mode by scrolling to the top, hiding the read-only layout, and relabelling
        // the button and title. It then adds a new UpdateUserProfileView built from profileModel,
        // so each entry starts from the cached profile.
        scrollView.fullScroll(View.FOCUS_UP);
        mainLayout.setVisibility(View.GONE);

        actionButton.setText(R.string.complete);
        initActionBar(false, getString(R.string.user_information_modification));

        updateProfileView = new UpdateUserProfileView(context, profileModel);
        profileUpdateContainer.addView(updateProfileView);
    }

    // 프로필 화면으로 복귀
    private void showProfileView()
    {
        // Leaves edit mode by removing the form and showing the read-only layout;
        // updateProfileView still refers to the removed form until the next edit.
        profileUpdateContainer.removeAllViews();
        mainLayout.setVisibility(View.VISIBLE);

        //타이틀
        initActionBar(false, getString(R.string.my_profile));

        //버튼
        actionButton.setText(R.string.user_information_modification);
    }
}
