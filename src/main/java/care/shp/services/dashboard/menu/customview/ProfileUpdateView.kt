/*
 * A profile editing panel: it inflates its layout, fills nickname, gender, birth date, height and
 * weight from the activity-scoped ProfileUpdateViewModel, and shows fitness certification and
 * restaurant choices held in two view models that it creates itself. While the panel is VISIBLE it
 * observes the shared profile and both selections, and it drops those observers when it is hidden.
 * Profile emissions pass the stored fitness and restaurant ids into the two view models, and their
 * observers then switch the add and delete controls. Clicks go through onClick, which opens
 * pickers, dialogs or delete requests. requestUpdateProfile copies the fields into
 * modifiedProfile, validates them, and then awaits sendProfileUpdate in the activity's
 * lifecycleScope.
 */
package care.shp.services.dashboard.menu.customview

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.databinding.LayoutProfileUpdateBinding
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.data.CommonWorkPlaceRestaurantList
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.DeleteCertificationFitnessModel
import care.shp.model.server.ProfileReplaceModel
import care.shp.services.dashboard.menu.viewmodel.ProfileFitnessViewModel
import care.shp.services.dashboard.menu.viewmodel.ProfileRestaurantViewModel
import care.shp.services.dashboard.menu.viewmodel.ProfileUpdateViewModel
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.resume

/**
 * 프로필 편집 View (닉네임, 성별, 생년월일, 키, 체중)
 * 운동목적 코드에 따라 피트니스 인증 정보 표시 여부 결정
 * 식당 정보 (선택)
 */
open class ProfileUpdateView(private val baseActivity: BaseActivity) : LinearLayout(baseActivity), View.OnClickListener {
    /**
     * Assigned once in init from an inflation attached to this layout, so every later method reads
     * the same views. Outside code can read it but cannot replace it.
     */
    lateinit var binding: LayoutProfileUpdateBinding
        private set
    /**
     * Comes from the activity's ViewModelProvider, so the instance and its profile LiveData are
     * shared with anything else scoped to baseActivity. The lazy delegate runs on its first use,
     * which is the updateData call in init.
     */
    val profileUpdateViewModel: ProfileUpdateViewModel by lazy { ViewModelProvider(baseActivity)[ProfileUpdateViewModel::class.java] }
    /**
     * Built with a plain constructor in init, so this and the restaurant model belong to this view
     * instance and not to the activity's ViewModelStore.
     */
    private var fitnessViewModel: ProfileFitnessViewModel
    private var restaurantViewModel: ProfileRestaurantViewModel

    /**
     * These bounds are used by the editor listeners and the final range check. The clamped texts
     * "100.0", "250.0", "30.0" and "500.0" are written as literals, so a change to a bound also
     * needs those strings changed.
     */
    companion object {
        const val MIN_WEIGHT: Float = 30f
        const val MAX_WEIGHT: Float = 500f
        const val MIN_HEIGHT: Float = 100f
        const val MAX_HEIGHT: Float = 250f
    }

    /**
     * updateData runs before inflation. The binding must be assigned before any listener or
     * setView touches it.
     */
    init {
        profileUpdateViewModel.updateData(context)
        binding = LayoutProfileUpdateBinding.inflate(baseActivity.layoutInflater, this, true)
        // 생일 선택
        binding.textBirth.setOnClickListener(this)
        // 피트니스 인증 추가하기
        binding.viewAddFitness.setOnClickListener(this)
        // 피트니스 인증 삭제
        binding.viewDeleteFitness.setOnClickListener(this)
        // 안내
        binding.textRestaurantInfoLabel.setOnClickListener(this)
        // 식당 정보 추가하기
        binding.viewAddRestaurant.setOnClickListener(this)
        // 식당 정보 삭제
        binding.viewDeleteRestaurant.setOnClickListener(this)
        fitnessViewModel = ProfileFitnessViewModel()
        restaurantViewModel = ProfileRestaurantViewModel()
    }

    // 프로필 편집 가시성 변경 시점
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Each time the view becomes VISIBLE a fresh set of observers is registered, and the else
        // branch removes them, so repeated show and hide cycles do not stack callbacks. If the
        // view is not attached to a lifecycle owner, nothing is observed. Each profile emission
        // sets the fitness area's visibility, fills the fields and then pushes the fitness and
        // restaurant ids into their models, which fires the two observers below.
        if (View.VISIBLE == visibility) {
            // 프로필 View 갱신
            findViewTreeLifecycleOwner()?.let { owner ->
                profileUpdateViewModel.profile.observe(owner) { updateFitnessVisibility(); setView(it.profile); fitnessViewModel.updateFitness(it.profile?.ftnsId, it.profile?.ftnsNm); restaurantViewModel.updateRestaurant(it.profile?.workPlaceNm, it.profile?.workPlaceId, it.profile?.restaurantNm, it.profile?.restaurantId) }
            }
            // 피트니스 선택 변경
            findViewTreeLifecycleOwner()?.let { owner ->
                fitnessViewModel.selectedFitness.observe(owner) {
                    // Certification is derived from a non-empty ftnsId alone. It is written to
                    // both the displayed profile and modifiedProfile so that the label and the
                    // next save agree.
                    val cfcUsrYn = StringUtil.isNotNullAndEmpty(it?.ftnsId)
                    profileUpdateViewModel.profile.value?.profile?.apply {
                        this.cfcUsrYn = StringUtil.str(cfcUsrYn)
                        this.ftnsId = it?.ftnsId
                        this.ftnsNm = it?.ftnsNm
                    }
                    profileUpdateViewModel.modifiedProfile.value?.apply {
                        this.cfcUsrYn = StringUtil.str(cfcUsrYn)
                        this.ftnsId = it?.ftnsId
                        this.ftnsNm = it?.ftnsNm
                    }
                    if (StringUtil.isNotNullAndEmpty(it?.ftnsId) && StringUtil.isNotNullAndEmpty(it?.ftnsNm)) {
                        binding.textFitnessName.text = if ("Y" == profileUpdateViewModel.profile.value?.profile?.cfcUsrYn) it?.ftnsNm ?: "" else context.getString(R.string.common_no_data)
                        binding.viewAddFitness.visibility = View.GONE
                        binding.viewDeleteFitness.visibility = View.VISIBLE
                    } else {
                        binding.textFitnessName.text = context.getString(R.string.common_no_cert)
                        binding.viewAddFitness.visibility = View.VISIBLE
                        binding.viewDeleteFitness.visibility = View.GONE
                    }
                }
            }
            // 식당 선택 변경
            findViewTreeLifecycleOwner()?.let { owner ->
                restaurantViewModel.selectedRestaurant.observe(owner) {
                    // Only workPlaceNm decides the state. A non-empty name means `it` is non-null,
                    // and the label becomes "workplace, restaurant".
                    if (!it?.workPlaceNm.isNullOrEmpty()) {
                        binding.textRestaurantName.text = String.format("%s, %s", it!!.workPlaceNm, it.restaurantNm)
                        binding.viewAddRestaurant.visibility = View.GONE
                        binding.viewDeleteRestaurant.visibility = View.VISIBLE
                    } else {
                        binding.textRestaurantName.text = context.getString(R.string.common_no_set)
                        binding.viewAddRestaurant.visibility = View.VISIBLE
                        binding.viewDeleteRestaurant.visibility = View.GONE
                    }
                }
            }
        } else {
            // 모든 변경 사항 관찰 해제
            findViewTreeLifecycleOwner()?.let { owner -> profileUpdateViewModel.profile.removeObservers(owner) }
            // removeObservers(owner) removes every observer this owner holds on the LiveData,
            // including any added elsewhere with the same owner on the shared profile.
            findViewTreeLifecycleOwner()?.let { owner -> fitnessViewModel.selectedFitness.removeObservers(owner) }
            findViewTreeLifecycleOwner()?.let { owner -> restaurantViewModel.selectedRestaurant.removeObservers(owner) }
        }
    }

    /**
     * 운동목적 코드가 C03002 인 경우에만 피트니스 인증 영역 표시, 그 외에는 숨김
     */
    private fun updateFitnessVisibility() {
        // Searches this view's own hierarchy. The area is hidden for any other code, including a
        // null profile.
        findViewById<View>(R.id.layout_fitness_center).apply {
            if ("C03002" == profileUpdateViewModel.profile.value?.profile?.intnClsfctnCd) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    // 프로필 수정 UI 입력값 검사
    open fun validateInputs(): Boolean {
        // 닉네임
        if (StringUtil.isEmpty(binding.editNickName.text.toString())) {
            // Checks stop at the first empty field. Fields that pass earlier have their selected
            // highlight cleared.
            focusView(binding.editNickName)
            return false
        } else binding.editNickName.isSelected = false
        // 성별
        if (binding.radioGroupGender.checkedRadioButtonId < 0) {
            // An unchecked group gives -1. This check fails without focus or highlight.
            return false
        }
        // 생년월일
        if (StringUtil.isEmpty(binding.textBirth.text.toString())) {
            // The birth text is only marked and not focused, because it opens a picker instead of
            // taking typed input.
            binding.textBirth.isSelected = true
            return false
        } else binding.textBirth.isSelected = false
        // 키
        if (StringUtil.isEmpty(binding.editHeight.text.toString())) {
            focusView(binding.editHeight)
            return false
        } else binding.editHeight.isSelected = false
        // 체중
        if (StringUtil.isEmpty(binding.editWeight.text.toString())) {
            focusView(binding.editWeight)
            return false
        } else binding.editWeight.isSelected = false
        return true
    }

    /**
     * The selected state marks the field as in error, and callers clear it once the field passes.
     */
    private fun focusView(view: View) {
        view.apply {
            requestFocus()
            isSelected = true
        }
    }

    /**
     * A null profile leaves every field as it was. setGender also writes the gender code into
     * modifiedProfile.
     */
    fun setView(profile: CommonProfileModel?) {
        profile?.let {
            binding.editNickName.setText(it.nickName)
            setGender(binding.radioGroupGender, it.gender)
            setBirthDate(it.birthDate, it.age)
            setWeightEditText(binding.editWeight, it.weight)
            setHeightEditText(binding.editHeight, it.height)
            // 시설명
            if (null != fitnessViewModel.selectedFitness.value) {
                fitnessViewModel.updateFitness(it.ftnsId, it.ftnsNm)
            }
        }
    }

    /**
     * 성별
     * 성별 값은 C01601 (남) / C01602 (여)
     */
    private fun setGender(radioGroup: RadioGroup, gender: String?) {
        // Any non-null value other than the male code is treated as female, so an unknown code
        // checks the woman button.
        if (null != gender) {
            if ("C01601" == gender) {
                profileUpdateViewModel.modifiedProfile.value?.gender = "C01601"
                binding.radioGroupGender.check(R.id.radio_button_man)
            } else {
                profileUpdateViewModel.modifiedProfile.value?.gender = "C01602"
                binding.radioGroupGender.check(R.id.radio_button_woman)
            }
        } else {
            radioGroup.clearCheck()
        }
    }

    /**
     * 생년월일
     */
    fun setBirthDate(birthDate: String?, age: Int) {
        // A birthDate of "0" is replaced by a year computed from age. For example, age 30 adds -29
        // years to the current year.
        if (StringUtil.isNotEmpty(birthDate)) {
            // 생년월일 오류 시
            val validBirthDate = if ("0" == birthDate) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, -age + 1)
                String.format("%s.06.05", calendar[Calendar.YEAR].toString())
            } else {
                birthDate
            }
            binding.textBirth.text = DateUtil.format(validBirthDate, "yyyyMMdd", "yyyy.MM.dd")
            // The parsed date is stored in the view model alongside the displayed text.
            profileUpdateViewModel.setUserBirthDate(if (validBirthDate == null) Date() else DateUtil.parse(validBirthDate, "yyyyMMdd"))
        }
    }

    /**
     * 키
     */
    private fun setHeightEditText(editText: EditText, height: Double) {
        editText.apply {
            // On Next, a numeric value under MIN_HEIGHT, such as "90", becomes "100.0". Returning
            // false leaves the action unconsumed, so the default focus move still happens.
            setOnEditorActionListener { view, i, _ ->
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    val strValue = view.text.toString()
                    if (strValue.isNotEmpty()) {
                        // 숫자여부 및 범위 체크
                        if (StringUtil.isNumberString(strValue) || StringUtil.isDecimalString(strValue)) {
                            if (strValue.toFloat() < MIN_HEIGHT) {
                                view.text = "100.0"
                            }
                        }
                    }
                }
                false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                // The upper clamp runs while typing once the text has more than two characters.
                // For example, "251" becomes "250.0", with the cursor at the end. setText
                // re-enters this watcher, and the second pass sees 250.0, which is not above the
                // max, so it stops. The return skips the lone-dot check.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val strValue = s.toString()
                    // 최소 최대 자릿수 (100.0, 250.0)
                    if (strValue.isNotEmpty() && strValue.length > 2) {
                        // 숫자여부 및 범위 체크
                        if (StringUtil.isNumberString(strValue) || StringUtil.isDecimalString(strValue)) {
                            if (strValue.toFloat() > MAX_HEIGHT) {
                                setText("250.0")
                                setSelection(text.length)
                                return
                            }
                        }
                    }
                    // A lone "." is cleared, so the field never holds just a separator.
                    if (".".equals(s.toString())) {
                        setText(null)
                        setSelection(text.length)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
            // The initial value is set after the watcher is attached, so a stored height such as
            // 300.0 is shown as "250.0".
            this.setText(height.toString())
        }
    }

    /**
     * 체중
     */
    private fun setWeightEditText(editText: EditText, weight: Double) {
        editText.apply {
            // Mirrors the height handling but acts on Done. A numeric value under MIN_WEIGHT, such
            // as "20", becomes "30.0", and the keyboard is hidden. Returning false keeps the
            // default Done handling.
            setOnEditorActionListener { view, i, _ ->
                if (EditorInfo.IME_ACTION_DONE == i) {
                    val strValue = view.text.toString()
                    if (strValue.isNotEmpty()) {
                        // 숫자여부 및 범위 체크
                        if (StringUtil.isNumberString(strValue) || StringUtil.isDecimalString(strValue)) {
                            if (strValue.toFloat() < MIN_WEIGHT) {
                                view.text = "30.0"
                            }
                        }
                    }
                    AppUtil.hideSoftKeyBoard(context, view)
                }
                false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val strValue = s.toString()
                    // 최소 최대 자릿수 (30.0, 500.0)
                    if (strValue.isNotEmpty() && strValue.length > 1) {
                        // 숫자여부 및 범위 체크
                        if (StringUtil.isNumberString(strValue) || StringUtil.isDecimalString(strValue)) {
                            if (strValue.toFloat() > MAX_WEIGHT) {
                                setText("500.0")
                                setSelection(text.length)
                                return
                            }
                        }
                    }
                    if (".".equals(s.toString())) {
                        setText(null)
                        setSelection(text.length)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
            // As for height, the stored weight passes through the watcher, so a value above 500 is
            // shown clamped.
            this.setText(weight.toString())
        }
    }

    override fun onClick(v: View) {
        // A local copy captured by the callbacks below.
        val binding = binding
        when (v.id) {
            // 생일 선택
            R.id.text_birth -> {
                // The picker callback writes the chosen text straight into textBirth, which
                // requestUpdateProfile later reads.
                this.profileUpdateViewModel.showBirthdayPickerDialog(
                    this.context
                ) { binding.textBirth.text = it }
            }

            // 피트니스 인증 추가하기
            R.id.view_add_fitness -> {
                fitnessViewModel.showFitnessCertificationPopup(context, 0)
            }

            // 피트니스 인증 삭제
            R.id.view_delete_fitness -> {
                // The confirm dialog appears only while the activity is in the foreground;
                // otherwise the click does nothing.
                if (AppUtil.isForegroundActivity(context)) {
                    DialogUtil.showConfirmDialog(context, context.getString(R.string.activity_detail_delete_comment), context.getString(R.string.common_dialog_btn_msg01), object : IDialogButtonListener() {
                        override fun onRightClick() {
                            // The request carries the currently selected ftnsId, which may be
                            // null.
                            baseActivity.requestManager.sendRequest(context, DeleteCertificationFitnessModel(fitnessViewModel.selectedFitness.value?.ftnsId), object : IHTTPListener() {
                                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                                    DialogUtil.showFailDialog(context, code, null)
                                }

                                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                                    // On success the shared profile drops the fitness name,
                                    // cfcUsrYn becomes "N", and the whole profile is saved as JSON
                                    // to preferences. The label is then reset and the selection
                                    // cleared.
                                    profileUpdateViewModel.profile.value?.apply {
                                        this.profile?.ftnsNm = ""
                                        this.profile?.cfcUsrYn = "N"
                                        PreferencesUtil.setProfile(context, Gson().toJson(this))
                                    }
                                    binding.textFitnessName.text = context.getString(R.string.common_no_data)
                                    fitnessViewModel.updateFitness(null, null)
                                    ToastUtil.toast(context, R.string.profile_update_fitness_delete)
                                }
                            })
                        }
                    })
                }
            }

            // 식당 정보 추가하기 (선택)
            R.id.view_add_restaurant -> {
                // The chosen item goes through onRestaurantSelected, which filters incomplete and
                // duplicate picks.
                restaurantViewModel.requestRestaurantList(context) { onRestaurantSelected(it) }
            }

            // 식당 정보 삭제
            R.id.view_delete_restaurant -> {
                // Only the local selection is changed here; no request is sent. The cleared value
                // is saved by the next requestUpdateProfile through empty ids.
                restaurantViewModel.updateRestaurant()
                ToastUtil.toast(context, R.string.profile_update_restaurant_delete)
            }

            // 안내
            R.id.text_restaurant_info_label -> {
                ToastUtil.toast(context, R.string.profile_update_restaurant_info)
            }
        }
    }

    /**
     * 프로필 수정 API 호출
     */
    open suspend fun sendProfileUpdate(modifiedProfile: CommonProfileModel): Boolean {
        // true only means requestUpdate returned without throwing. Any exception becomes false.
        return try {
            val request = ProfileReplaceModel(null, UserProfileInfoModel(modifiedProfile))
            profileUpdateViewModel.requestUpdate(context, request)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 프로필 수정 UI 및 입력값 검사
     * 식당정보(선택)를 제외한 모든 입력값 검증하여 서버에 업데이트 요청
     */
    suspend fun requestUpdateProfile(): Boolean {
        // A null modifiedProfile skips everything and returns false at the end.
        profileUpdateViewModel.modifiedProfile.value?.let {
            val updatedProfileModel = it
            val weightStr = binding.editWeight.text.toString()
            // A field counts as numeric only if non-empty and matching a number or decimal
            // pattern. Invalid text leaves the model's previous value in place.
            val isValidWeightInput = (StringUtil.isNumberString(weightStr) || StringUtil.isDecimalString(weightStr)) && weightStr.isNotEmpty()
            val heightStr = binding.editHeight.text.toString()
            val isValidHeightInput = (StringUtil.isNumberString(heightStr) || StringUtil.isDecimalString(heightStr)) && heightStr.isNotEmpty()
            // 성별
            updatedProfileModel.gender = if (binding.radioGroupGender.checkedRadioButtonId == R.id.radio_button_man) "C01601" else "C01602"
            // 생년월일
            updatedProfileModel.birthDate = binding.textBirth.text.toString().replace(("\\" + ".").toRegex(), "")
            // 닉네임
            updatedProfileModel.nickName = binding.editNickName.text.toString()
            // 체중
            if (isValidWeightInput) {
                updatedProfileModel.weight = binding.editWeight.text.toString().toDouble()
            }
            // 키
            if (isValidHeightInput) {
                updatedProfileModel.height = heightStr.toDouble()
            }
            // 식당(선택)
            val selectedRestaurant = restaurantViewModel.selectedRestaurant.value
            // With no restaurant selected, both ids are sent as empty strings.
            updatedProfileModel.workPlaceId = selectedRestaurant?.workPlaceId ?: ""
            updatedProfileModel.restaurantId = selectedRestaurant?.restaurantId ?: ""
            // 닉네임 검사
            if (!StringUtil.isValidNickName(updatedProfileModel.nickName)) {
                ToastUtil.toast(baseActivity, R.string.common_nickname_valid_fail_msg)
                focusView(binding.editNickName)
                return false
            } else binding.editNickName.isSelected = false
            // 생년월일 검사
            if (!profileUpdateViewModel.isValidBirth()) {
                ToastUtil.toast(baseActivity, R.string.common_birth_valid_fail_msg)
                focusView(binding.textBirth)
                return false
            } else binding.textBirth.isSelected = false
            // 성별 선택 유무 등 검사
            if (!validateInputs()) {
                ToastUtil.toast(baseActivity, R.string.common_user_info_valid_fail_msg)
                return false
            }
            // 키, 몸무게 경계 조건 검사 항목 cross 체크
            if (isValidHeightInput && (MIN_HEIGHT <= heightStr.toFloat() && heightStr.toFloat() <= MAX_HEIGHT)) {
                binding.editHeight.isSelected = false
                if (isValidWeightInput && (MIN_WEIGHT <= binding.editWeight.text.toString().toFloat() && binding.editWeight.text.toString().toFloat() <= MAX_WEIGHT)) {
                    binding.editWeight.isSelected = false
                    // 화면의 lifecycleScope 에서 요청 후 결과 전달
                    return suspendCancellableCoroutine { continuation ->
                        baseActivity.lifecycleScope.launch {
                            continuation.resume(sendProfileUpdate(updatedProfileModel))
                        }
                    }
                } else {
                    // An out-of-range weight is rewritten to a bound and focused. For example,
                    // "20" becomes "30.0". The method then returns false, so the user must submit
                    // again.
                    val currentWeight = binding.editWeight.text.toString().toFloat()
                    when {
                        currentWeight < MIN_WEIGHT -> binding.editWeight.setText("30.0")
                        currentWeight < MAX_WEIGHT -> binding.editWeight.setText("500.0")
                    }
                    focusView(binding.editWeight)
                    return false
                }
            } else {
                // Likewise for height: "90" becomes "100.0", and the field is focused.
                val currentHeight = binding.editHeight.text.toString().toFloat()
                when {
                    currentHeight < MIN_HEIGHT -> binding.editHeight.setText("100.0")
                    currentHeight < MAX_HEIGHT -> binding.editHeight.setText("250.0")
                }
                focusView(binding.editHeight)
                return false
            }
        }
        return false
    }

    /**
     * Clears the error highlight on the three edit fields. The birth text keeps its state.
     */
    fun show() {
        binding.editWeight.isSelected = false
        binding.editNickName.isSelected = false
        binding.editHeight.isSelected = false
    }

    /**
     * 식당 정보 선택값
     */
    private fun onRestaurantSelected(company: CommonWorkPlaceRestaurantList?) {
        // Both ids must be non-empty. Picking the restaurantId already selected shows the
        // duplicate alert and keeps the current choice.
        if (!company?.workPlaceId.isNullOrEmpty() && !company?.restaurantId.isNullOrEmpty()) {
            if (restaurantViewModel.selectedRestaurant.value?.restaurantId == company?.restaurantId) {
                DialogUtil.showAlertDialog(context, context.getString(R.string.common_duplicated_restaurant_msg), null)
            } else {
                restaurantViewModel.updateRestaurant(company)
            }
        }
    }
}
