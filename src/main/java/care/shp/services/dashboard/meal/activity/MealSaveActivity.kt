/*
 * Builds a new meal record or edits an existing one. The launching intent carries either a saved
 * detail to edit or a date and meal type to start from. Photo analysis, food search and the list
 * adapter all feed MealViewModel, and the activity redraws from that view model's date, meal type,
 * photo and food LiveData. requestSave turns the current food list into MealSaveModel rows, then
 * opens the detail screen and finishes. Camera and search screens are launched with one request
 * code, and their results go through onPickedResult, the same path used for extras already on the
 * launching intent.
 */
package care.shp.services.dashboard.meal.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.activity.CameraActivity
import care.shp.common.utils.shp.MealUtil
import care.shp.databinding.ActivityMealSaveBinding
import care.shp.library.util.DateUtil
import care.shp.model.data.BaseSaveMealFoodInfo
import care.shp.model.data.MealFoodInfo
import care.shp.model.server.MealDetailModel
import care.shp.model.server.MealSaveModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.meal.adapter.MealCreateDecoration
import care.shp.services.dashboard.meal.adapter.MealFoodEditListAdapter
import care.shp.services.dashboard.meal.customview.BottomFoodDetailDialog
import care.shp.services.dashboard.meal.viewmodel.MealFavoriteViewModel
import care.shp.services.dashboard.meal.viewmodel.MealViewModel
import kotlinx.coroutines.launch
import java.util.Date

/**
 * 식단 등록/수정. 사진 분석(카메라, 갤러리)과 음식 검색으로 음식 목록을 만들고, 날짜, 시간, 끼니를
 * 정해 MealSaveModel 로 저장한다. 저장 후에는 식단 상세(MealDetailActivity)를 보여준다.
 *
 * 인자: ARGUMENT_INTAKE_DATE(Date), ARGUMENT_MEAL_TYPE(코드), ARGUMENT_DETAIL_MEAL_INFO(수정할 식단),
 * 카메라/검색 결과와 같은 키(ARGUMENT_SEARCH_MEAL_INFO, MediaPickerActivity.result_*)도 받는다.
 */
class MealSaveActivity : BaseActivity() {

    /**
     * 끼니 구분. toString 은 서버 코드(intkDvsnCd)를 돌려주므로 ARGUMENT_MEAL_TYPE 로 그대로 넘길 수 있다.
     * OTHER 는 코드가 없어 입력 시간으로 끼니를 정한다.
     */
    enum class MealType(val code: String) {
        BREAKFAST("C01301"), LAUNCH("C01302"), DINNER("C01303"), SNACK("C01304"), NIGHT("C01305"), OTHER("");

        override fun toString(): String = code
    }

    /**
     * Both view models are scoped to this activity; favoriteViewModel is only handed to the food
     * detail dialog.
     */
    private val mealViewModel: MealViewModel by viewModels()
    private val favoriteViewModel: MealFavoriteViewModel by viewModels()

    private lateinit var binding: ActivityMealSaveBinding

    /**
     * Built with the activity instance before onCreate runs. The listeners are bound as method
     * references, so adapter callbacks reach onItemSelectedListener and onItemDeleted, while list
     * changes go through FoodItemChangedHandler, which holds this activity.
     */
    private val foodListAdapter = MealFoodEditListAdapter().apply {
        onItemSelectedListener = this@MealSaveActivity::onItemSelectedListener
        onItemDeletedListener = this@MealSaveActivity::onItemDeleted
        onItemChangedListener = FoodItemChangedHandler(this@MealSaveActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMealSaveBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // An edit starts from the saved detail, which carries its own date and meal type, so the
        // date and type extras are read only for a new record.
        @Suppress("DEPRECATION")
        val detail = intent.getSerializableExtra("ARGUMENT_DETAIL_MEAL_INFO") as? MealDetailModel.RS
        if (detail != null) {
            mealViewModel.updateDetailData(detail)
        } else {
            @Suppress("DEPRECATION")
            val date = intakeDateOf(intent.getSerializableExtra("ARGUMENT_INTAKE_DATE") as? Date)
            mealViewModel.updateDate(date)
            // A meal type extra is used only when it starts with C, the prefix of the MealType
            // codes. When it is absent or has another form, the type is derived from the chosen
            // time by MealUtil.getMealType.
            mealViewModel.updateMealType(intent.getStringExtra("ARGUMENT_MEAL_TYPE")?.takeIf { it.startsWith("C") }
                ?: MealUtil.getMealType(date))
        }

        // initView must run first so the observers exist before onPickedResult adds foods or
        // starts photo analysis from extras already on the launching intent.
        initView()
        onPickedResult(intent)
    }

    /**
     * 오늘(또는 이후) 날짜는 지금 시각으로, 지난 날짜는 받은 시각 그대로 쓴다.
     */
    private fun intakeDateOf(date: Date?): Date {
        val now = Date()
        date ?: return now
        // yyyyMMdd strings are fixed-width digits, so comparing the strings orders whole days and
        // ignores the time of day.
        return if (DateUtil.format(date, "yyyyMMdd") >= DateUtil.format(now, "yyyyMMdd")) now else date
    }

    private fun initView() {
        // Uses the type already set in onCreate; the mealType observer updates the title again on
        // every later change.
        initSubPageActionBar(MealUtil.getMealTitle(this, mealViewModel.mealType.value))

        binding.autoCompleteTextView.visibility = View.GONE
        binding.textDateTime.visibility = View.GONE
        binding.layoutDateTimeInput.visibility = View.VISIBLE
        binding.layoutButton.visibility = View.VISIBLE
        binding.layoutAddPhoto.visibility = View.VISIBLE
        binding.layoutLoading.visibility = View.GONE

        binding.textDate.setOnClickListener(this)
        binding.textTime.setOnClickListener(this)
        binding.textWhen.setOnClickListener(this)
        binding.layoutAddPhoto.setOnClickListener(this)
        binding.layoutRemovePhoto.setOnClickListener(this)
        binding.buttonSearch.setOnClickListener(this)
        binding.buttonSave.setOnClickListener(this)

        binding.recyclerFoodList.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(MealCreateDecoration())
            adapter = foodListAdapter
        }

        binding.mealImageSlider.run {
            editMode = true
            setMealImageViewModel(this@MealSaveActivity.mealViewModel)
        }

        // Both labels come from the single intakeDate value, so a change from either the date
        // picker or the time picker redraws both.
        mealViewModel.intakeDate.observe(this) {
            binding.textDate.text = DateUtil.format(it, "MM월 dd일")
            binding.textTime.text = DateUtil.format(it, "a hh시 mm분")
        }
        mealViewModel.mealType.observe(this) {
            binding.textWhen.text = MealUtil.getMealTitle(this, it)
            binding.customActionbar.setTextTitle(MealUtil.getMealTitle(this, it))
        }
        mealViewModel.mealImageSearchList.observe(this) {
            binding.layoutRemovePhoto.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Save is enabled only while at least one food is listed, which matches the empty-list
        // return in requestSave.
        mealViewModel.mealFoodList.observe(this) {
            // 목록에서 분량을 바꾼 경우는 어댑터가 이미 같은 내용을 보여주므로 다시 그리지 않는다.
            if (mealViewModel.foodDataOrigin != "adapter") foodListAdapter.setData(it)
            binding.linearEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            binding.mealDetailEnergyView.setData(it)
            binding.buttonSave.isEnabled = it.isNotEmpty()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.textDate -> mealViewModel.showDialogDatePicker(this)
            R.id.textTime -> mealViewModel.showDialogTimePicker(this)
            R.id.textWhen -> mealViewModel.showDialogMealTypePicker(this)
            // Removes the photo at the slider's current position.
            R.id.layoutRemovePhoto -> mealViewModel.removeImageSearchModel(this, binding.mealImageSlider.currentIndex)
            R.id.layoutAddPhoto -> launchPicker(Intent(this, CameraActivity::class.java)
                .putExtra(CameraActivity.ARGUMENT_IS_MEAL_CAMERA, true))
            R.id.buttonSearch -> launchPicker(Intent(this, MealSearchMultipleActivity::class.java)
                .putExtra("ARGUMENT_START_FROM", "MEAL_TAP"))
            R.id.buttonSave -> requestSave()
        }
    }

    /**
     * 카메라와 음식 검색은 같은 결과 키를 쓰므로 같은 처리로 받는다.
     */
    private fun launchPicker(intent: Intent) {
        intent.putExtra("ARGUMENT_MEAL_TYPE", mealViewModel.mealType.value)
        intent.putExtra("ARGUMENT_INTAKE_DATE", mealViewModel.intakeDate.value)
        // 913 is the code checked in onActivityResultCallback. The current meal type and intake
        // date are passed on to the launched screen.
        launchActivityForResult(intent, 913)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Cancelled results and results without data change nothing.
        if (requestCode == 913 && resultCode == RESULT_OK && data != null) onPickedResult(data)
    }

    /**
     * 갤러리 사진 목록, 촬영한 사진 한 장, 검색으로 고른 음식 목록을 반영한다.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun onPickedResult(data: Intent) {
        (data.getSerializableExtra("ARGUMENT_SEARCH_MEAL_INFO") as? List<MealFoodInfo>)
            ?.takeIf { it.isNotEmpty() }?.let { mealViewModel.addFoodList(it) }

        // Gallery results arrive as a list of MediaPickerItemModel. A single photo comes as a URI
        // string under either of two keys, and the MediaPicker key is checked first.
        val gallery = data.getSerializableExtra("MediaPickerActivity.result_model") as? ArrayList<MediaPickerItemModel>
        val uri = data.getStringExtra("MediaPickerActivity.result_uri") ?: data.getStringExtra("ARGUMENT_URI")
        // A non-empty gallery list wins over a single URI, so only one analysis starts per result.
        // Foods from search were already added above, independently of photos.
        if (!gallery.isNullOrEmpty()) {
            mealViewModel.requestImageProcessing(this, false, mediaPickedModelList = gallery.toMutableList(),
                stepCallback = GalleryResultPhotoListener(this))
        } else if (uri != null) {
            // The origin falls back to ARGUMENT_IMAGE_FROM and then to 0, and only the value 1
            // sets the camera flag. Each path gets its own step callback class, built with this
            // activity.
            val isCamera = data.getIntExtra("MediaPickerActivity.RESULT_ORIGIN", data.getIntExtra("ARGUMENT_IMAGE_FROM", 0)) == 1
            mealViewModel.requestImageProcessing(this, isCamera,
                mediaPickedModelList = mutableListOf(MediaPickerItemModel().also { it.uri = uri }),
                stepCallback = GalleryActivityResultPhotoListener(this))
        }
    }

    /**
     * 사진 분석 진행 상황. progress 가 max 이상이면 분석이 끝난 것이다.
     */
    fun mealPhotoAPIListener(progress: Int, max: Int) {
        // Example: progress 0 of max 3 shows the overlay with 1/3, progress 2 shows 3/3, and
        // progress 3 hides it.
        if (progress >= max) {
            binding.layoutLoading.visibility = View.GONE
        } else {
            binding.layoutLoading.visibility = View.VISIBLE
            binding.textLoadingStep.text = "${progress + 1}/$max"
        }
    }

    fun onItemSelectedListener(data: MealFoodInfo?) {
        // A null selection is ignored; the item edited in the dialog goes to changeFoodAmount.
        data ?: return
        BottomFoodDetailDialog(favoriteViewModel).showEditMode(this, data, null) { mealViewModel.changeFoodAmount(it) }
    }

    fun onItemDeleted(data: MealFoodInfo?) {
        // A null item is passed through to removeFood as it is.
        mealViewModel.removeFood(this, data)
    }

    fun onItemChanged(list: List<MealFoodInfo?>) {
        // Nulls are dropped before the view model receives the reordered list.
        mealViewModel.changeAdapterFood(list.filterNotNull())
    }

    /**
     * 목록 순서대로 intkOrdrNmbr 를 매겨 저장한다. 수정이면 원래 날짜와 끼니를 키로 두고 바뀐 값은
     * updtIntakeDate, updtMealType 으로, 빠진 음식은 delYn "Y" 로 보낸다.
     */
    private fun requestSave() {
        // Saving needs a date, a meal type and at least one food; otherwise nothing is sent.
        val foods = mealViewModel.mealFoodList.value.orEmpty()
        val date = mealViewModel.intakeDate.value ?: return
        val type = mealViewModel.mealType.value ?: return
        if (foods.isEmpty()) return

        val detail = mealViewModel.detailData
        val newDate = DateUtil.format(date, "yyyyMMdd")
        // For a new record the key is simply the chosen day and type. Example: an entry saved as
        // breakfast and now set to dinner on the same day keeps the breakfast code as mealType,
        // gets the dinner code as updtMealType, and isMoved is true.
        val keyDate = detail?.intakeDate ?: newDate
        val keyType = detail?.mealType ?: type
        val isMoved = keyDate != newDate || keyType != type

        val mealList: MutableList<BaseSaveMealFoodInfo> = foods.mapIndexed { index, food ->
            food.toBaseSaveMealFoodInfo().apply {
                // Order numbers start at 1 and follow the on-screen order, and every row shares
                // the HHmm time of the chosen moment.
                intkOrdrNmbr = index + 1
                intakeDate = keyDate
                mealType = keyType
                hhmm = DateUtil.format(date, "HHmm")
                if (isMoved) {
                    updtIntakeDate = newDate
                    updtMealType = type
                }
            }
        }.toMutableList()
        // Foods that are in the original detail but no longer in the list, judged by MealFoodInfo
        // equality, are sent under the original key with delYn Y. For a new record detail is null,
        // so nothing is added here.
        detail?.foodList?.filter { it !in foods }?.forEach {
            mealList.add(it.toBaseSaveMealFoodInfo().apply {
                intakeDate = keyDate
                mealType = keyType
                delYn = "Y"
            })
        }

        val model = MealSaveModel(mealList)
        // The calorie total goes to checkMission together with the meal type; the result decides
        // the mission header and is also handed to the detail screen.
        val calorie = foods.sumOf { it.calories }.toInt()
        val isMissionComplete = checkMission(arrayOf(calorie, type), false)
        if (isMissionComplete) {
            // The header is added only when mission info exists and its sequence is non-null and
            // not 0.
            mMissionDetailInfo?.prgMssnMppnSeq?.takeIf { it != 0 }?.let { model.addHeader("prgMssnMppnSeq", it) }
        }

        // lifecycleScope ties the request to this activity. onSaved runs only if sendRequestSync
        // returns without throwing; a request error shows its dialog and leaves the screen open.
        lifecycleScope.launch {
            try {
                requestManager.sendRequestSync(this@MealSaveActivity, model)
                onSaved(date, type, isMissionComplete)
            } catch (e: RequestManager.RequestException) {
                e.showErrorDialog(this@MealSaveActivity)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 저장한 식단의 상세 화면을 띄우고, 호출한 화면에는 저장한 날짜를 돌려준다.
     */
    private fun onSaved(date: Date, type: String, isMissionComplete: Boolean) {
        // The detail screen gets the new date and type rather than the original key, along with
        // the mission result and the mission info.
        startActivity(Intent(this, MealDetailActivity::class.java).apply {
            putExtra("ARGUMENT_INTAKE_DATE", date)
            putExtra("ARGUMENT_MEAL_TYPE", type)
            putExtra("MEAL_RETURN_PATH", "MEAL_CREATE")
            putExtra("is_mission_complete", isMissionComplete)
            putExtra("mission_detail_info", mMissionDetailInfo)
        })
        // The caller receives the saved date before this activity finishes.
        setResult(RESULT_OK, Intent().putExtra("ARGUMENT_INTAKE_DATE", date))
        finish()
    }
}
