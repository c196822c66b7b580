/*
 * Lays out and runs an editable user-profile form: initView fills it from an optional ProfileModel
 * and wires its listeners, and getProfileUpdateModel and invalidAgreeCheck read the edited values
 * back. Spinners, radio groups and dialogs write their choices into code fields such as
 * genderCode, hospitalCode and workFormCode, and those fields are what the update model later
 * carries. Fitness certification is a chain: search dialog, certification dialog, a server request
 * through certificationListener, and then a confirming dialog that calls applyFitnessName.
 * Workplace restaurants sit in selectedRestaurants, which RestaurantAdapter displays and edits
 * through restaurantListListener. Every dialog path casts the context to Activity, so the view
 * must be hosted by one.
 */
package care.shp.services.menu.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.adapter.CustomSpinnerAdapter;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.BirthDayPickerDialog;
import care.shp.dialog.CommonFitnessCertificationDialog;
import care.shp.dialog.CommonListDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IListClickCallback;
import care.shp.interfaces.IRestaurantListListener;
import care.shp.model.data.CommonWorkPlaceRestaurantList;
import care.shp.model.data.UserProfileInfoModel;
import care.shp.model.server.CertificationFitnessModel;
import care.shp.model.server.DeleteCertificationFitnessModel;
import care.shp.model.server.ProfileModel;
import care.shp.model.server.SearchFitnessModel;
import care.shp.model.server.SearchRestaurantModel;
import care.shp.server.RequestManager;
import care.shp.services.menu.adapter.RestaurantAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 사용자 정보 수정
 */
public class UpdateUserProfileView extends LinearLayout implements View.OnClickListener {

    /** Context */
    private final Context context;

    /**
     * Birth date split into parts for BirthDayPickerDialog; setBirthDate fills them, and
     * birthMonth is 1-based (January is 1), unlike Calendar.MONTH.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /** 생년월일 */
    private String birthDateText;

    /** 생년월일 */
    private Date birthDate;

    /** 프로필 이미지 */
    private SimpleDraweeView profileImageView;

    /** 인증피트니스명 */
    private TextView fitnessNameView;
    private View certifyPromptView;
    private FrameLayout certifiedFrame;

    /** 체중(kg) */
    private EditText weightEdit;

    /** 키(cm) */
    private EditText heightEdit;

    /** 닉네임 */
    private EditText nickNameEdit;

    /** 근무형태 */
    private RadioGroup workFormGroup;

    /** 성별 */
    private RadioGroup genderGroup;

    /**
     * Last fitness search result; list-dialog positions index into it, so it is replaced on every
     * search response.
     */
    private List<SearchFitnessModel.RS.FitnessList> fitnessList;
    private List<CommonWorkPlaceRestaurantList> searchedRestaurants;

    private ImageView certifyButton;

    /** 선택된 피트니스 */
    private SearchFitnessModel.RS.FitnessList selectedFitness;

    /**
     * Restaurants chosen for the profile, in slot order; getProfileUpdateModel maps indexes 0, 1
     * and 2 to the first, second and third workplace fields.
     */
    private List<CommonWorkPlaceRestaurantList> selectedRestaurants;
    private ListView restaurantListView;
    private View emptyListView;

    /**
     * Null when built through the first two constructors; many branches below then fall back to
     * defaults.
     */
    private ProfileModel profileModel;
    private ImageView addRestaurantButton;
    private ImageView deleteCertButton;
    private BirthDayPickerDialog birthDayPicker;
    private RequestManager requestManager;
    private CommonListDialog listDialog;

    /** 피트니스정보 변경시 전달할 값 */
    private String fitnessId;
    /**
     * Name of the fitness picked in the search dialog (or loaded from the profile); passed to the
     * certification dialog and applied by applyFitnessName.
     */
    private String fitnessName;
    /**
     * Holds the kind string from the last onCertification callback and is handed back to the next
     * certification dialog.
     */
    private String certificationCode;
    private String adjunctionInformation;
    private String genderCode;
    private String vsrnCode;
    private String hospitalCode;
    private String workFormCode;

    private RestaurantAdapter restaurantAdapter;

    /**
     * Slot to replace when a restaurant search was started from an adapter row; set by updateList
     * before searchRestaurant(true) runs.
     */
    private int updateIndex;

    /**
     * Built in onCertification from the dialog's code, kind and the current fitnessId, then sent
     * by requestCertification.
     */
    private CertificationFitnessModel certificationModel;

    private CustomSpinnerAdapter adjunctionAdapter;

    /**
     * Handles the certification response. The mapping flags are read only when result is false; a
     * true result sends the same certificationModel again with this listener.
     */
    private final IHTTPListener certificationListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object responseData, boolean result) {
            if (result) {
                requestManager.sendRequest(context, certificationModel, certificationListener);
            } else {
                CertificationFitnessModel.RS rs = (CertificationFitnessModel.RS) responseData;
                // Without a mapping flag nothing is shown, so the flow simply stops.
                if (rs == null || rs.cfcMappingYn == null || TextUtils.isEmpty(rs.cfcMappingYn)) {
                    return;
                }

                // Mapped and not a duplicate opens the type 2 dialog, whose onCheck(2) applies the
                // fitness name; mapped but duplicate only shows a notice.
                if ("Y".equals(rs.cfcMappingYn)) {
                    if ("N".equals(rs.cfcDuplicateYn)) {
                        showCertificationDialog(2);
                    } else {
                        CommonUtil.showConfirmDialog(context, context.getResources().getString(R.string.certification_popup_dup), null);
                    }
                } else {
                    // Not mapped: the right button restarts the flow with an empty search query.
                    CommonUtil.showFailTwoBtnDialog(context, context.getResources().getString(R.string.toast_certification_fitness_check), context.getResources().getString(R.string.alert_right), new IDialogButtonListener() {
                        @Override
                        public void onRightClick() {
                            searchFitness("");
                        }
                    });
                }
            }
        }

        @Override
        public void onFail(String result, String message, Object responseData) {
            CommonUtil.showFailDialog(context, result, null);
        }
    };

    /**
     * Callbacks from RestaurantAdapter rows: edit re-opens the restaurant search in replace mode,
     * delete removes the row in place.
     */
    private final IRestaurantListListener restaurantListListener = new IRestaurantListListener() {
        @Override
        public void updateList(int index) {
            // Must be set before searching, since addRestaurant reads updateIndex when the
            // selection comes back.
            updateIndex = index;
            searchRestaurant(true);
        }

        @Override
        public void deleteList(int index) {
            // Reuses the existing adapter, which shares this list, so notifyDataSetChanged is
            // enough; the add button is re-checked because a slot was freed.
            selectedRestaurants.remove(index);
            restaurantAdapter.notifyDataSetChanged();
            updateRestaurantListVisibility();
            updateAddButton();
            CommonUtil.setListViewHeightBasedOnChildren(restaurantListView);
        }
    };

    /**
     * Without a model, profile fields stay empty and code fields stay at their listener defaults.
     */
    public UpdateUserProfileView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UpdateUserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public UpdateUserProfileView(Context context, ProfileModel model) {
        super(context);
        this.context = context;
        this.profileModel = model;
        initView();
    }

    /**
     * profileModel is null when the view comes from the context or attribute constructor; the
     * profile fields are then left at their defaults.
     */
    private void initView() {
        // The shared RequestManager sends every request in this view.
        requestManager = SHPApplication.getInstance().getRequestManager();

        // Created empty so applyFitnessName can write into it even when the profile has no
        // fitness.
        selectedFitness = new SearchFitnessModel.RS.FitnessList();
        selectedRestaurants = new ArrayList<>();

        List<String> vsrnItems = new ArrayList<>();
        List<String> hospitalCodes = new ArrayList<>();
        // Adjunction options come from resources; positions 0 and 1 are read as "N" and "Y" by the
        // spinner listener.
        ArrayList<String> adjunctionData = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.profile_adjunction)));

        // Spinner labels use each entry's value, while the selection listeners read the code at
        // the same index, so both lists stay in server order.
        if (profileModel != null && profileModel.rs.vsrnLst != null && !profileModel.rs.vsrnLst.isEmpty()) {
            for (int i = 0; i < profileModel.rs.vsrnLst.size(); i++) {
                vsrnItems.add(profileModel.rs.vsrnLst.get(i).value);
            }
        }

        if (profileModel != null && profileModel.rs.hospitalInfo != null && !profileModel.rs.hospitalInfo.isEmpty()) {
            for (int i = 0; i < profileModel.rs.hospitalInfo.size(); i++) {
                hospitalCodes.add(profileModel.rs.hospitalInfo.get(i).value);
            }
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching (false) and added with addView at the end, after every child
        // is configured.
        View parent = inflater.inflate(R.layout.template_profile_update_user, this, false);

        LinearLayout low1 = (LinearLayout) parent.findViewById(R.id.appUpdateUserLowVersionView1);
        LinearLayout low2 = (LinearLayout) parent.findViewById(R.id.appUpdateUserLowVersionView2);
        LinearLayout highView = (LinearLayout) parent.findViewById(R.id.appUpdateUserHighVersionView);

        // An intnClsfctnCd of "C03002" shows the high-version section and hides both low-version
        // sections; any other value, or no profile, does the opposite.
        if (profileModel != null && "C03002".equals(profileModel.rs.profile.intnClsfctnCd)) {
            low1.setVisibility(GONE);
            low2.setVisibility(GONE);
            highView.setVisibility(VISIBLE);
        } else {
            low1.setVisibility(VISIBLE);
            low2.setVisibility(VISIBLE);
            highView.setVisibility(GONE);
        }

        profileImageView = (SimpleDraweeView) parent.findViewById(R.id.appUpdateUserProfileImageView);
        Spinner hospitalSpinner = (Spinner) parent.findViewById(R.id.appUpdateUserHospitalSpinner);
        ImageView cameraButton = (ImageView) parent.findViewById(R.id.appUpdateUserCameraImageView);
        TextView idView = (TextView) parent.findViewById(R.id.appUpdateUserIdView);
        Spinner adjunctionSpinner = (Spinner) parent.findViewById(R.id.appUpdateUserAdjunctionSpinner);
        Spinner vsrnSpinner = (Spinner) parent.findViewById(R.id.appUpdateUserVsrnSpinner);
        certifyButton = (ImageView) parent.findViewById(R.id.appUpdateUserPopupButton);
        addRestaurantButton = (ImageView) parent.findViewById(R.id.appUpdateUserAddRestaurantButton);
        ImageView hospitalTooltipView = (ImageView) parent.findViewById(R.id.appUpdateUserHospitalTooltip);
        ImageView adjunctionTooltipView = (ImageView) parent.findViewById(R.id.appUpdateUserAdjunctionTooltip);
        ImageView fitnessTooltipView = (ImageView) parent.findViewById(R.id.appUpdateUserFitnessTooltip);
        emptyListView = parent.findViewById(R.id.appUpdateUserEmptyListViewWorkList);
        restaurantListView = (ListView) parent.findViewById(R.id.appUpdateUserWorkListView);
        nickNameEdit = (EditText) parent.findViewById(R.id.appUpdateUserNickNameEdit);

        birthDateView = (TextView) parent.findViewById(R.id.appUpdateUserBirthDateView);
        certifiedFrame = (FrameLayout) parent.findViewById(R.id.appCertifiedFitnessFrame);
        deleteCertButton = (ImageView) parent.findViewById(R.id.appUpdateUserCertifiedDelete);
        fitnessNameView = (TextView) parent.findViewById(R.id.appUpdateUserCertifyTextView);
        certifyPromptView = parent.findViewById(R.id.appUpdateUserCertifyPromptView);
        weightEdit = (EditText) parent.findViewById(R.id.appUpdateUserWeightEdit);
        // Returning false lets the default Done handling continue after the keyboard is hidden.
        weightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtil.hideSoftKeyBoard(context, v);
                }
                return false;
            }
        });
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps weight at 500: typing "600" passes the length > 1 check and the value
                // check, so the text becomes "500.0". setText calls this watcher again, but 500.0
                // is not above 500, so it stops. A lone "." is cleared so it never reaches a
                // number parse.
                if (s.toString().length() > 1 && Float.parseFloat(s.toString()) > 500) {
                    weightEdit.setText(String.valueOf(500.f));
                    weightEdit.setSelection(weightEdit.getText().length());
                } else if (".".equals(s.toString())) {
                    weightEdit.setText("");
                    weightEdit.setSelection(weightEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        heightEdit = (EditText) parent.findViewById(R.id.appUpdateUserHeightEdit);
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same cap for height at 250, checked only past two characters because two
                // digits cannot exceed 250. For example, "260" becomes "250.0".
                if (s.toString().length() > 2 && Float.parseFloat(s.toString()) > 250) {
                    heightEdit.setText(String.valueOf(250.f));
                    heightEdit.setSelection(heightEdit.getText().length());
                } else if (".".equals(s.toString())) {
                    heightEdit.setText("");
                    heightEdit.setSelection(heightEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A fitness counts as set only when both id and name are non-empty; the pair seeds
        // fitnessId and fitnessName, which later dialogs and the delete request use.
        if (profileModel != null && profileModel.rs.profile.ftnsId != null && profileModel.rs.profile.ftnsNm != null && !TextUtils.isEmpty(profileModel.rs.profile.ftnsId) && !TextUtils.isEmpty(profileModel.rs.profile.ftnsNm)) {
            fitnessId = profileModel.rs.profile.ftnsId;
            fitnessName = profileModel.rs.profile.ftnsNm;
            selectedFitness.ftnsId = fitnessId;
            selectedFitness.ftnsNm = fitnessName;

            // Unless cfcUsrYn is "Y", the name is replaced by the waiting text, yet the certified
            // frame is still shown here; updateFitnessView, which keys off that text, is not
            // called at this point.
            if ("Y".equals(profileModel.rs.profile.cfcUsrYn)) {
                fitnessNameView.setText(fitnessName);
            } else {
                fitnessNameView.setText(context.getString(R.string.main_certification_waiting));
            }

            certifyPromptView.setVisibility(GONE);
            certifiedFrame.setVisibility(VISIBLE);

            deleteCertButton.setEnabled(true);
            certifyButton.setEnabled(false);
        } else {
            fitnessNameView.setText(context.getString(R.string.main_certification_waiting));
            certifyPromptView.setVisibility(VISIBLE);
            certifiedFrame.setVisibility(GONE);

            deleteCertButton.setEnabled(false);
            certifyButton.setEnabled(true);
        }

        /** 근무형태 */
        workFormGroup = (RadioGroup) parent.findViewById(R.id.appUpdateUserWorkFormGroup);
        // The full-time button maps to "C06001" and any other checked id to "C06002".
        workFormGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.appUpdateUserWorkFormFull) {
                    workFormCode = "C06001";
                } else {
                    workFormCode = "C06002";
                }
            }
        });

        // The listener is attached before this check, so workFormCode is set here even when there
        // is no profile.
        if (profileModel != null && "C06002".equals(profileModel.rs.profile.workFormCd)) {
            workFormGroup.check(R.id.appUpdateUserWorkFormPart);
        } else {
            workFormGroup.check(R.id.appUpdateUserWorkFormFull);
        }

        profileImageView.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        birthDateView.setOnClickListener(this);
        certifyPromptView.setOnClickListener(this);
        certifyButton.setOnClickListener(this);
        addRestaurantButton.setOnClickListener(this);
        deleteCertButton.setOnClickListener(this);
        hospitalTooltipView.setOnClickListener(this);
        adjunctionTooltipView.setOnClickListener(this);
        fitnessTooltipView.setOnClickListener(this);

        // Spinner positions match profileModel.rs.hospitalInfo; with no selection the code falls
        // back to "C02501".
        hospitalSpinner.setAdapter(new CustomSpinnerAdapter(context, R.layout.spinner_item, hospitalCodes));
        hospitalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hospitalCode = profileModel.rs.hospitalInfo.get(position).code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hospitalCode = "C02501";
            }
        });

        // Kept as a field so the gender listener can enable or disable the adapter along with the
        // spinner.
        adjunctionAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_item, adjunctionData);
        adjunctionSpinner.setAdapter(adjunctionAdapter);
        adjunctionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 and 1 are mapped; any other position leaves
                // adjunctionInformation unchanged.
                if (position == 0) {
                    adjunctionInformation = "N";
                } else if (position == 1) {
                    adjunctionInformation = "Y";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                adjunctionInformation = "N";
            }
        });

        /** 성별 */
        genderGroup = (RadioGroup) parent.findViewById(R.id.appUpdateUserGenderRadioGroup);
        // Adjunction is editable only when a button other than appUpdateUserMan is checked; the
        // man button sets "C01601", any other sets "C01602".
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.appUpdateUserMan) {
                    genderCode = "C01601";
                    genderGroup.check(R.id.appUpdateUserMan);
                    adjunctionAdapter.setEnabled(false);
                    adjunctionSpinner.setEnabled(false);
                } else {
                    genderCode = "C01602";
                    genderGroup.check(R.id.appUpdateUserWoman);
                    adjunctionAdapter.setEnabled(true);
                    adjunctionSpinner.setEnabled(true);
                }
            }
        });

        vsrnSpinner.setAdapter(new CustomSpinnerAdapter(context, R.layout.spinner_item, vsrnItems));
        vsrnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match profileModel.rs.vsrnLst; with no selection the code falls back
                // to "C03100".
                vsrnCode = profileModel.rs.vsrnLst.get(position).code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                vsrnCode = "C03100";
            }
        });

        // Everything below only pre-fills the form; without a profile, fields stay blank and
        // genderCode stays null until a gender is tapped.
        if (profileModel != null) {
            if (!TextUtils.isEmpty(profileModel.rs.profile.profileImgUrl)) {
                setImageView(Uri.parse(profileModel.rs.profile.profileImgUrl));
            }

            // Mirrors the spinner mapping: "Y" selects position 1, anything else position 0.
            if ("Y".equals(profileModel.rs.profile.adjunctionInformation)) {
                adjunctionSpinner.setSelection(1);
            } else {
                adjunctionSpinner.setSelection(0);
            }

            idView.setText(profileModel.rs.profile.usrId);

            // Sets the same state the gender listener would, so the adjunction spinner matches the
            // stored gender straight away.
            if ("C01601".equals(profileModel.rs.profile.gender)) {
                genderCode = "C01601";
                genderGroup.check(R.id.appUpdateUserMan);
                adjunctionAdapter.setEnabled(false);
                adjunctionSpinner.setEnabled(false);
            } else {
                genderCode = "C01602";
                genderGroup.check(R.id.appUpdateUserWoman);
                adjunctionAdapter.setEnabled(true);
                adjunctionSpinner.setEnabled(true);
            }

            nickNameEdit.setText(profileModel.rs.profile.nickName);

            birthDateText = profileModel.rs.profile.birthDate;
            if (!TextUtils.isEmpty(birthDateText)) {
                // A birth date of "0" is rebuilt from age as January 1 of (current year - age +
                // 1); with age 30 the year is 29 years before the current one.
                if ("0".equals(birthDateText)) {
                    Calendar birth = Calendar.getInstance();
                    // Negating age and adding 1 moves the calendar back age - 1 years from today.
                    birth.add(Calendar.YEAR, -profileModel.rs.profile.age + 1);
                    birthDateText = String.format("%s0101", String.valueOf(birth.get(Calendar.YEAR)));
                    birthDate = CommonUtil.parse(birthDateText, "yyyyMMdd");
                    birthDateView.setText(CommonUtil.dateToStr(birthDateText, "yyyy.MM.dd"));
                    setBirthDate(birthDate);
                } else {
                    birthDate = CommonUtil.parse(birthDateText, "yyyyMMdd");
                    birthDateView.setText(CommonUtil.dateToStr(birthDateText, "yyyy.MM.dd"));
                    setBirthDate(birthDate);
                }
            }

            // Shown via String.valueOf, so a stored weight of 60.0 appears as "60.0"; the watchers
            // then apply their caps.
            weightEdit.setText(String.valueOf(profileModel.rs.profile.weight));
            heightEdit.setText(String.valueOf(profileModel.rs.profile.height));

            // Up to three stored slots are loaded; addRestaurant skips slots whose workplace or
            // restaurant id is empty, so gaps do not create rows.
            addRestaurant(profileModel.rs.profile.workPlaceId, profileModel.rs.profile.workPlaceNm, profileModel.rs.profile.restaurantId, profileModel.rs.profile.restaurantNm, false);
            addRestaurant(profileModel.rs.profile.workPlaceId2, profileModel.rs.profile.workPlaceNm2, profileModel.rs.profile.restaurantId2, profileModel.rs.profile.restaurantNm2, false);
            addRestaurant(profileModel.rs.profile.workPlaceId3, profileModel.rs.profile.workPlaceNm3, profileModel.rs.profile.restaurantId3, profileModel.rs.profile.restaurantNm3, false);
            // Builds the adapter once after all slots are in, then sizes the list to its rows.
            refreshRestaurantList();

            hospitalCode = profileModel.rs.profile.hospitalCode;

            // Only "C02599" selects position 1; when the spinner reports the selection,
            // hospitalCode is overwritten with the code at that index of hospitalInfo.
            if ("C02599".equals(hospitalCode)) {
                hospitalSpinner.setSelection(1);
            } else {
                hospitalSpinner.setSelection(0);
            }

            vsrnCode = profileModel.rs.profile.bndVrsnCd;
            if ("C03100".equals(vsrnCode)) {
                vsrnSpinner.setSelection(1);
            } else {
                vsrnSpinner.setSelection(0);
            }
        }

        // Attached last, after all children are bound and pre-filled.
        addView(parent);
    }

    @Override
    public void onClick(View v) {
        // One shared handler; the branch is chosen by the clicked view's id.
        switch (v.getId()) {
            case R.id.appUpdateUserCertifiedDelete:
                // Dialogs are shown only while the host Activity is alive, because showing a
                // dialog on a finishing or destroyed window fails.
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    CommonUtil.showFailTwoBtnDialog(context, context.getString(R.string.toast_delete_certification), context.getString(R.string.alert_right), new IDialogButtonListener() {
                        @Override
                        public void onRightClick() {
                            // Deletes the certification for the current fitnessId after the user
                            // confirms with the right button.
                            requestManager.sendRequest(context, new DeleteCertificationFitnessModel(fitnessId), new IHTTPListener() {
                                @Override
                                public void onSuccess(Object responseData, boolean result) {
                                    // Only ftnsNm and cfcUsrYn are reset in the stored profile;
                                    // setting the waiting text first is what makes
                                    // updateFitnessView switch the UI to the prompt.
                                    if (profileModel != null) {
                                        profileModel.rs.profile.ftnsNm = "";
                                        profileModel.rs.profile.cfcUsrYn = "N";
                                        PreferencesUtil.setProfile(context, SHPApplication.getInstance().getGson().toJson(profileModel.rs));
                                    }
                                    fitnessNameView.setText(context.getString(R.string.main_certification_waiting));
                                    updateFitnessView();
                                }

                                @Override
                                public void onFail(String result, String message, Object responseData) {
                                    CommonUtil.showFailDialog(context, result, null);
                                }
                            });
                        }
                    });
                }
                break;
            // The button and the prompt view both open the certification dialog as type 0.
            case R.id.appUpdateUserPopupButton: {
                showCertificationDialog(0);
                break;
            }
            case R.id.appUpdateUserAddRestaurantButton:
                searchRestaurant(false);
                break;
            case R.id.appUpdateUserCertifyPromptView:
                showCertificationDialog(0);
                break;
            case R.id.appUpdateUserBirthDateView:
                showBirthDayPicker();
                break;
            case R.id.appUpdateUserCameraImageView:
            case R.id.appUpdateUserProfileImageView:
                // 앨범화면으로 이동
                Intent imagePickerIntent = new Intent(Intent.ACTION_PICK);
                // Image pick result goes back to the host Activity's onActivityResult with request
                // code 9.
                imagePickerIntent.setType("vnd.android.cursor.dir/image");
                imagePickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                imagePickerIntent.putExtra("return-data", true);
                ((Activity) context).startActivityForResult(imagePickerIntent, 9);
                break;

            case R.id.appUpdateUserHospitalTooltip:
                CommonUtil.showTitleDialog(context, context.getString(R.string.template_profile_update_cal_hospital), context.getString(R.string.template_profile_update_cal_hospital_desc), null);
                break;

            case R.id.appUpdateUserAdjunctionTooltip:
                CommonUtil.showTitleDialog(context, context.getString(R.string.template_profile_update_adjunction), context.getString(R.string.template_profile_update_adjunction_desc), null);
                break;

            case R.id.appUpdateUserFitnessTooltip:
                CommonUtil.showTitleDialog(context, context.getString(R.string.template_profile_update_cf), context.getString(R.string.template_profile_update_cf_desc), null);
                break;

            default:
                break;
        }
    }

    /**
     * Splits a date into the picker fields using the shared calendar; for example, a date in March
     * gives birthMonth 3 because Calendar.MONTH is 0-based.
     */
    private void setBirthDate(Date date) {
        calendar.setTime(date);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH) + 1;
        birthDay = calendar.get(Calendar.DATE);
    }

    /**
     * 프로필 이미지 뷰를 설정한다.
     *
     * @param uri 사용자 프로필 이미지 URI
     */
    public void setImageView(Uri uri) {
        // The placeholder shows until Fresco loads the URI; imageControllerListener has no
        // overrides, so load events are ignored.
        profileImageView.getHierarchy().setPlaceholderImage(R.drawable.img_profile_basic);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(imageControllerListener)
                .setImageRequest(imageRequest)
                .build();

        profileImageView.setController(controller);

        // The circle and 1dp gray border are applied only when the hierarchy already has rounding
        // params.
        RoundingParams roundingParams = profileImageView.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setBorder(ContextCompat.getColor(context, R.color.gray_d6d6d6), CommonUtil.convertDpToPixel(1.0f));
            roundingParams.setRoundAsCircle(true);
        }
        profileImageView.getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * 이미지 컨트롤러 리스너
     */
    private final ControllerListener<ImageInfo> imageControllerListener = new BaseControllerListener<ImageInfo>() {
    };

    /** 생년월일 */
    private TextView birthDateView;
    /**
     * Field initializers run before any constructor body, so calendar and imageControllerListener
     * exist before initView uses them, despite being declared below it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * 생년월일 선택 다이얼로그를 표시한다.
     */
    private void showBirthDayPicker() {
        // The dialog is built once and reused; its callback writes the picked yyyyMMdd string back
        // into birthDateText, birthDate, the label and the part fields.
        if (birthDayPicker == null) {
            birthDayPicker = new BirthDayPickerDialog(context, birthYear, birthMonth, birthDay, new BirthDayPickerDialog.IDialog() {
                @Override
                public void onRightClick(String date) {
                    birthDateText = date;
                    birthDate = CommonUtil.parse(birthDateText, "yyyyMMdd");
                    String birthForDisplay = CommonUtil.format(birthDate, "yyyy.MM.dd");
                    birthDateView.setText(birthForDisplay);
                    setBirthDate(birthDate);
                }

                @Override
                public void onLeftClick() {
                }
            });
        }

        // With no birth date the picker opens on today, but birthDate itself stays null until a
        // date is confirmed.
        if (birthDate == null) {
            setBirthDate(new Date());
        }

        // Re-seeds the reused dialog on each open, so it shows the latest picked or loaded date
        // rather than the one it was built with.
        birthDayPicker.setSelectedDate(birthYear, birthMonth, birthDay);

        // Not shown again while already visible, which guards against repeated taps.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            if (!birthDayPicker.isShowing()) {
                birthDayPicker.show();
            }
        }
    }

    /**
     * 피트니스명 검색
     */
    private void searchFitness(final String query) {
        // Sends the query to the server and, on success, fills a list dialog with the fitness
        // names.
        final ArrayList<String> items = new ArrayList<>();
        requestManager.sendRequest(context, new SearchFitnessModel(query), new IHTTPListener() {
            @Override
            public void onSuccess(Object responseData, boolean result) {
                SearchFitnessModel.RS rs = (SearchFitnessModel.RS) responseData;

                // An empty or missing list returns without showing a dialog or message.
                fitnessList = rs.fitnessList;

                if (fitnessList == null || fitnessList.isEmpty()) {
                    return;
                }

                for (SearchFitnessModel.RS.FitnessList fitness : fitnessList) {
                    items.add(fitness.ftnsNm);
                }

                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    listDialog = new CommonListDialog(context, false, context.getString(R.string.search_fitness_desc_2), getContext().getString(R.string.popup_title_search), items, new IListClickCallback() {
                        @Override
                        public void onItemClicked(int position) {
                            // Picking an entry sets only fitnessId and fitnessName, then opens the
                            // type 1 certification dialog for that fitness.
                            fitnessId = fitnessList.get(position).ftnsId;
                            fitnessName = fitnessList.get(position).ftnsNm;

                            showCertificationDialog(1);
                        }
                    });
                    listDialog.setSearch(true);

                    listDialog.show();
                }
            }

            @Override
            public void onFail(String result, String message, Object responseData) {
                CommonUtil.showFailDialog(context, result, null);
            }
        });
    }

    /**
     * 근무지 식당 검색
     */
    private void searchRestaurant(final boolean update) {
        // Fetches the full workplace restaurant list, without a query, and lets the user pick one;
        // update is passed through to choose between add and replace.
        final ArrayList<String> items = new ArrayList<>();
        requestManager.sendRequest(context, new SearchRestaurantModel(), new IHTTPListener() {
            @Override
            public void onSuccess(Object responseData, boolean result) {
                SearchRestaurantModel.RS rs = (SearchRestaurantModel.RS) responseData;

                // Stored so the clicked position can be resolved later in addSearchedRestaurant.
                searchedRestaurants = rs.workPlaceRestaurantList;

                if (searchedRestaurants == null || searchedRestaurants.isEmpty()) {
                    return;
                }

                for (int i = 0; i < searchedRestaurants.size(); i++) {
                    items.add(searchedRestaurants.get(i).restaurantNm);
                }

                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    listDialog = new CommonListDialog(context, false, context.getString(R.string.search_fitness_desc_2), context.getResources().getString(R.string.popup_title_work_search), items, new IListClickCallback() {
                        @Override
                        public void onItemClicked(int position) {
                            // Position indexes searchedRestaurants because the items were added in
                            // the same order.
                            addSearchedRestaurant(position, update);
                        }
                    });
                    listDialog.setSearch(true);
                    listDialog.show();
                }
            }

            @Override
            public void onFail(String result, String message, Object responseData) {
                CommonUtil.showFailDialog(context, result, null);
            }
        });
    }

    /**
     * An empty name is ignored. Otherwise the profile, when the view holds one, is marked certified
     * and persisted, so the stored profile follows the view.
     */
    private void applyFitnessName(final String fitnessName) {
        if (TextUtils.isEmpty(fitnessName)) {
            return;
        }
        selectedFitness.ftnsNm = fitnessName;
        certifyButton.setEnabled(false);
        fitnessNameView.setText(fitnessName);

        // Runs after the label is set, since updateFitnessView decides the state from that text.
        updateFitnessView();

        if (profileModel == null) {
            return;
        }
        // The stored profile takes the current fitnessId field, which the search dialog or the
        // loaded profile set.
        profileModel.rs.profile.ftnsId = fitnessId;
        profileModel.rs.profile.ftnsNm = fitnessName;
        profileModel.rs.profile.cfcUsrYn = "Y";
        PreferencesUtil.setProfile(context, SHPApplication.getInstance().getGson().toJson(profileModel.rs));
    }

    /**
     * Rebuilds the adapter after every pick so the list height is recomputed for the new row
     * count.
     */
    private void addSearchedRestaurant(int position, boolean update) {
        addRestaurant(searchedRestaurants.get(position).workPlaceId, searchedRestaurants.get(position).workPlaceNm, searchedRestaurants.get(position).restaurantId, searchedRestaurants.get(position).restaurantNm, update);
        refreshRestaurantList();
        invalidate();
    }

    /**
     * Adds or replaces one restaurant; a workplace or restaurant id that is empty makes it a
     * no-op.
     */
    private void addRestaurant(String workPlaceId, String workPlaceNm, String restaurantId, String restaurantNm, boolean update) {
        CommonWorkPlaceRestaurantList restaurant = new CommonWorkPlaceRestaurantList();
        if (TextUtils.isEmpty(workPlaceId) || TextUtils.isEmpty(restaurantId)) {
            return;
        }
        restaurant.workPlaceId = workPlaceId;
        restaurant.workPlaceNm = workPlaceNm;
        restaurant.restaurantId = restaurantId;
        restaurant.restaurantNm = restaurantNm;

        boolean exists = false;
        // Duplicates are found by restaurantId over the whole list, including the row being
        // replaced, so choosing the same restaurant in replace mode shows the exists notice
        // instead.
        for (CommonWorkPlaceRestaurantList mRestaurant : selectedRestaurants) {
            if (mRestaurant.restaurantId.equals(restaurant.restaurantId)) {
                exists = true;
            }
        }

        if (exists) {
            CommonUtil.showConfirmDialog(context, context.getString(R.string.list_restaurant_exists), null);
        } else {
            // Replacing keeps the size unchanged, so only the add path re-checks the add button.
            if (update) {
                selectedRestaurants.set(updateIndex, restaurant);
            } else {
                selectedRestaurants.add(restaurant);
                updateAddButton();
            }
        }
    }

    /**
     * Certified state is read from the label: the waiting text shows the prompt and enables
     * certify; any other text shows the frame and enables delete.
     */
    private void updateFitnessView() {
        if (context.getString(R.string.main_certification_waiting).equals(fitnessNameView.getText().toString())) {
            certifiedFrame.setVisibility(GONE);
            certifyPromptView.setVisibility(VISIBLE);
            certifyButton.setEnabled(true);
            deleteCertButton.setEnabled(false);
        } else {
            certifiedFrame.setVisibility(VISIBLE);
            certifyPromptView.setVisibility(GONE);
            certifyButton.setEnabled(false);
            deleteCertButton.setEnabled(true);
        }
    }

    private void refreshRestaurantList() {
        updateRestaurantListVisibility();
        // A new adapter is built each time; its flag uses the same "C03001" test that allows three
        // restaurants in updateAddButton.
        restaurantAdapter = new RestaurantAdapter(context, selectedRestaurants, profileModel != null && "C03001".equals(profileModel.rs.profile.intnClsfctnCd), restaurantListListener);
        restaurantListView.setAdapter(restaurantAdapter);
        CommonUtil.setListViewHeightBasedOnChildren(restaurantListView);
    }

    /**
     * Shows the empty placeholder instead of the list when no restaurant is selected.
     */
    private void updateRestaurantListVisibility() {
        if (selectedRestaurants.isEmpty()) {
            restaurantListView.setVisibility(GONE);
            emptyListView.setVisibility(VISIBLE);
        } else {
            restaurantListView.setVisibility(VISIBLE);
            emptyListView.setVisibility(GONE);
        }
    }

    private void updateAddButton() {
        // A profile with intnClsfctnCd "C03001" may hold three restaurants, any other one; for
        // example, one selected restaurant with the limit of one disables the add button.
        int max = profileModel != null && "C03001".equals(profileModel.rs.profile.intnClsfctnCd) ? 3 : 1;

        if (selectedRestaurants.size() >= max) {
            addRestaurantButton.setEnabled(false);
        } else {
            addRestaurantButton.setEnabled(true);
        }
    }

    /**
     * The type is 0 from the buttons, 1 after a fitness is picked, and 2 after a mapped,
     * non-duplicate certification response.
     */
    private void showCertificationDialog(int certificationType) {
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            new CommonFitnessCertificationDialog(context, certificationType, fitnessName, certificationCode, new CommonFitnessCertificationDialog.ICertificationListener() {
                @Override
                public void onCheck(int position) {
                    // Position 2 applies the selected fitness; any other position restarts with an
                    // empty search.
                    if (position == 2) {
                        applyFitnessName(fitnessName);
                        invalidate();
                    } else {
                        searchFitness("");
                    }
                }

                @Override
                public void onCertification(String code, String kind) {
                    // The kind is stored as certificationCode, and the request carries the code,
                    // the kind and the current fitnessId.
                    certificationCode = kind;
                    certificationModel = new CertificationFitnessModel(code, kind, fitnessId);
                    requestCertification();
                }
            }).show();
        }
    }

    /**
     * Always uses the shared certificationListener, so every response goes through the same
     * mapping checks.
     */
    private void requestCertification() {
        requestManager.sendRequest(context, certificationModel, certificationListener);
    }

    /**
     * 네트워크 요청 업데이트
     *
     * @return UserProfileInfoModel
     */
    public UserProfileInfoModel getProfileUpdateModel() {
        // Collects the current form state into a new request model; the codes come from the fields
        // the listeners keep updated.
        UserProfileInfoModel model = new UserProfileInfoModel();
        // The label holds yyyy.MM.dd, so stripping the dots gives yyyyMMdd; an empty label gives
        // an empty string.
        model.setBirthDate(birthDateView.getText().toString().replaceAll("\\.", ""));
        model.setGender(genderCode);
        model.setNickName(nickNameEdit.getText().toString());
        model.setAdjunctionInformation(adjunctionInformation);
        // Double.parseDouble throws NumberFormatException on empty text; invalidAgreeCheck returns
        // false in that case, so it is meant to run first.
        model.setWeight(Double.parseDouble(weightEdit.getText().toString()));
        model.setHeight(Double.parseDouble(heightEdit.getText().toString()));
        model.setBndVrsnCd(vsrnCode);

        // Slots missing beyond the list size are sent as empty strings; two selected restaurants
        // fill slots 1 and 2 and leave slot 3 empty.
        model.setWorkPlaceId(!selectedRestaurants.isEmpty() ? selectedRestaurants.get(0).workPlaceId : "");
        model.setWorkPlaceId2((selectedRestaurants.size() > 1) ? selectedRestaurants.get(1).workPlaceId : "");
        model.setWorkPlaceId3((selectedRestaurants.size() > 2) ? selectedRestaurants.get(2).workPlaceId : "");

        model.setRestaurantId(!selectedRestaurants.isEmpty() ? selectedRestaurants.get(0).restaurantId : "");
        model.setRestaurantId2((selectedRestaurants.size() > 1) ? selectedRestaurants.get(1).restaurantId : "");
        model.setRestaurantId3((selectedRestaurants.size() > 2) ? selectedRestaurants.get(2).restaurantId : "");

        model.setHospitalCode(hospitalCode);
        // Echoes the profile's classification back, or null when the view has no profile.
        model.setIntnClsfctnCd(profileModel != null ? profileModel.rs.profile.intnClsfctnCd : null);
        model.setWorkFormCd(workFormCode);

        return model;
    }

    /**
     * Returns true when the required fields are filled: birth date, height, weight and nickname,
     * plus a checked work form for "C03001" profiles.
     */
    public boolean invalidAgreeCheck() {
        if (profileModel != null && "C03001".equals(profileModel.rs.profile.intnClsfctnCd)) {
            // initView always checks one work-form button, so this part matters only if the
            // selection is cleared elsewhere.
            return (workFormGroup.getCheckedRadioButtonId() == R.id.appUpdateUserWorkFormFull || workFormGroup.getCheckedRadioButtonId() == R.id.appUpdateUserWorkFormPart)
                    && !TextUtils.isEmpty(birthDateView.getText().toString())
                    && !TextUtils.isEmpty(heightEdit.getText().toString())
                    && !TextUtils.isEmpty(weightEdit.getText().toString())
                    && !TextUtils.isEmpty(nickNameEdit.getText().toString());
        } else {
            return !TextUtils.isEmpty(birthDateView.getText().toString())
                    && !TextUtils.isEmpty(heightEdit.getText().toString())
                    && !TextUtils.isEmpty(weightEdit.getText().toString())
                    && !TextUtils.isEmpty(nickNameEdit.getText().toString());
        }
    }

    /**
     * Null until a birth date is loaded or picked; showBirthDayPicker's fallback to today does not
     * set it.
     */
    public Date getBirthDate() {
        return this.birthDate;
    }

    public EditText getEtWeight() {
        return this.weightEdit;
    }

    public EditText getEtHeight() {
        return this.heightEdit;
    }

    public String getNickName() {
        return this.nickNameEdit.getText().toString();
    }
}
