/*
 * Shows one saved meal read-only by reusing the meal-save layout with its input sections hidden.
 * onCreate copies the intake date, meal type and mission flag from the intent into MealViewModel.
 * It then runs initView, which wires the views and the mealFoodList observer, and only after that
 * calls requestMealDetail, so each loaded list fills the title, date, meal type, food rows and
 * energy view. A dropdown either hands the meal to MealSaveActivity and closes, or deletes it
 * through a dialog. finish picks the result from the MEAL_RETURN_PATH extra and the shared
 * resultCode.
 */
package care.shp.services.dashboard.meal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.MealUtil
import care.shp.databinding.ActivityMealSaveBinding
import care.shp.databinding.ListItemDropDownMenuBinding
import care.shp.dialog.BaseBottomDialog
import care.shp.library.util.DateUtil
import care.shp.library.util.IntentUtil
import care.shp.model.data.MealFoodInfo
import care.shp.services.dashboard.meal.adapter.MealCreateDecoration
import care.shp.services.dashboard.meal.adapter.MealDetailAdapter
import care.shp.services.dashboard.meal.customview.BottomFoodDetailDialog
import care.shp.services.dashboard.meal.viewmodel.MealFavoriteViewModel
import care.shp.services.dashboard.meal.viewmodel.MealViewModel
import java.util.Date

class MealDetailActivity : BaseActivity(), View.OnClickListener {

    private val mealViewModel: MealViewModel by viewModels()
    private val favoriteViewModel: MealFavoriteViewModel by viewModels()

    private lateinit var binding: ActivityMealSaveBinding

    /**
     * Built when the activity object is created; the bound method reference sends row taps to
     * onItemSelectedListener, which opens the food detail dialog.
     */
    private val foodListAdapter = MealDetailAdapter().apply {
        onItemSelectedListener = this@MealDetailActivity::onItemSelectedListener
    }

    // 결과 코드
    private var resultCode = RESULT_CANCELED

    // 미션 달성 여부
    private var isMissionComplete = false

    /**
     * 화면을 초기 설정한다.
     */
    private fun initView() {
        // Computed once from the meal type that onCreate set before initView; a null type gives an
        // empty title.
        val mealTitle = mealViewModel.mealType.value?.let { MealUtil.getMealTitle(this, it) } ?: ""
        initSubPageActionBar(mealTitle)

        binding.autoCompleteTextView.run {
            setDropDownBackgroundResource(R.drawable.background_dropdown)
            setOnClickListener(this@MealDetailActivity)
            setAdapter(DropDownAdapter(this@MealDetailActivity))
            setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Positions follow the order of R.array.menu_meal_detail: 0 opens
                    // MealSaveActivity, 1 opens the delete dialog.
                    when (position) {
                        0 -> {
                            // 먹었어요 내용이 없는 상태에서 식단관리 등록화면으로 넘어가지 못하도록 방지
                            if (mealViewModel.mealFoodList.value == null) {
                                return
                            }
                            // Copying this screen's extras carries MEAL_RETURN_PATH and any other
                            // caller extras over to MealSaveActivity, before the type, date and
                            // detail data are put on top.
                            val intent = Intent()
                            intent.replaceExtras(this@MealDetailActivity.intent.extras)
                            intent.setClass(
                                this@MealDetailActivity,
                                MealSaveActivity::class.java
                            )
                            intent.putExtra(
                                "ARGUMENT_MEAL_TYPE",
                                mealViewModel.mealType.value
                            )
                            intent.putExtra(
                                "ARGUMENT_INTAKE_DATE",
                                mealViewModel.intakeDate.value
                            )
                            intent.putExtra(
                                "ARGUMENT_DETAIL_MEAL_INFO",
                                mealViewModel.detailData
                            )
                            startActivity(intent)
                            // Closing here runs the overridden finish, so the caller still gets a
                            // result for this screen.
                            finish()
                        }

                        1 -> mealViewModel.showDeleteDialog(this@MealDetailActivity) {
                            // The callback marks the result OK so the caller can refresh after the
                            // delete.
                            resultCode = RESULT_OK
                            finish()
                        }
                    }
                }
            })
        }

        binding.layoutScroll.run {
            // Clears the relative padding the shared save layout gives the scroll area.
            ViewCompat.setPaddingRelative(this, 0, 0, 0, 0)
        }

        binding.textDateTime.run {
            visibility = View.VISIBLE
            // Shows the date with month, day, AM/PM marker and 12-hour time; a null date leaves
            // the text empty.
            text = mealViewModel.intakeDate.value?.let { DateUtil.format(it, "MM월 dd일  a hh시 mm분") } ?: ""
        }
        // The input, button and photo sections belong to the save screen and stay hidden in this
        // read-only view.
        binding.layoutDateTimeInput.visibility = View.GONE
        binding.layoutButton.visibility = View.GONE
        binding.layoutAddPhoto.visibility = View.GONE
        binding.layoutRemovePhoto.visibility = View.GONE

        binding.recyclerFoodList.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(MealCreateDecoration())
            adapter = foodListAdapter
        }

        binding.mealImageSlider.run {
            // With editMode off, the slider only displays the images it reads from mealViewModel.
            editMode = false
            setMealImageViewModel(this@MealDetailActivity.mealViewModel)
        }

        // Registered before requestMealDetail is called in onCreate, so the first response already
        // reaches this observer.
        mealViewModel.mealFoodList.observe(this) {
            val datePrefix = mealViewModel.intakeDate.value?.let { date -> DateUtil.format(date, "MM월 dd일") + " " } ?: ""
            // Prefixes the title with the day. With an intake date, the bar shows the month and
            // day, a space, then the meal title. With no date, it shows the title alone.
            initSubPageActionBar(datePrefix + mealTitle)

            refreshIntakeDate()
            refreshMealTypeText()
            // The adapter receives the list as delivered, so a non-null list is expected here.
            foodListAdapter.setData(it!!)
            if (it.isEmpty()) {
                binding.linearEmpty.visibility = View.VISIBLE
            } else {
                binding.linearEmpty.visibility = View.GONE
            }
            binding.mealDetailEnergyView.setData(it)
            // Any delivered list, even an empty one, marks the result OK.
            resultCode = RESULT_OK
        }
    }

    /**
     * TextView 에 아침, 점심, 저녁, 간식을 설정한다.
     */
    private fun setMealTypeText(mealType: String?) {
        binding.textWhen.text = MealUtil.getMealTitle(this, mealType)
    }

    /**
     * The default argument reads the ViewModel's current meal type at call time.
     */
    private fun refreshMealTypeText(mealType: String? = mealViewModel.mealType.value) {
        setMealTypeText(mealType)
    }

    private fun refreshIntakeDate(date: Date? = mealViewModel.intakeDate.value) {
        setIntakeDateText(date)
    }

    /**
     * The result depends on who opened the screen. MEAL_CREATE returns resultCode with
     * notificationMode 110 added. MEAL_HOME always returns RESULT_CANCELED. Any other path returns
     * resultCode with the current intake date.
     */
    override fun finish() {
        when (intent.getStringExtra("MEAL_RETURN_PATH")) {
            "MEAL_CREATE" -> {
                intent.putExtra("notificationMode", 110)
                setResult(resultCode, intent)
            }

            "MEAL_HOME" -> {
                setResult(RESULT_CANCELED)
            }

            else -> {
                intent.putExtra("ARGUMENT_INTAKE_DATE", mealViewModel.intakeDate.value)
                setResult(resultCode, intent)
            }
        }
        super.finish()
    }

    /**
     * 미션 달성 팝업을 표시한다.
     */
    fun showMissionCompleteIfNeeded() {
        // The popup shows only once. The flag is cleared, the mission info is reset and the extra
        // is removed, so a later call with the same intent does nothing.
        if (isMissionComplete) {
            showMissionCompletePopup(this)
            isMissionComplete = false

            setMMissionDetailInfo(null)
            intent.removeExtra("mission_detail_info")
        }
    }

    /**
     * 클릭 시 AutoCompleteTextView 드랍다운 메뉴 화면을 띄운다.
     */
    override fun onClick(v: View) {
        // Tapping the field toggles the dropdown instead of waiting for typed input.
        when (v.id) {
            R.id.autoCompleteTextView -> {
                val autoCompleteTextView = binding.autoCompleteTextView
                if (autoCompleteTextView.isPopupShowing) {
                    autoCompleteTextView.dismissDropDown()
                } else {
                    autoCompleteTextView.showDropDown()
                }
            }
        }
    }

    /**
     * 화면 생성 시 데이터를 설정한다.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 바인딩 객체를 설정한다.
        binding = ActivityMealSaveBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // 파라미터를 가져온다.
        intent?.let {
            // A missing date falls back to the current time, and a missing meal type falls back to
            // an empty string.
            mealViewModel.updateDate(IntentUtil.getSerializable(it, "ARGUMENT_INTAKE_DATE", Date::class.java)
                ?: Date())
            mealViewModel.updateMealType(it.getStringExtra("ARGUMENT_MEAL_TYPE") ?: "")

            isMissionComplete = it.getBooleanExtra("is_mission_complete", false)
            // Runs before initView, so the mission popup can appear before the detail request is
            // made.
            showMissionCompleteIfNeeded()
        }

        initView()

        // 식단 상세 조회를 요청한다.
        mealViewModel.requestMealDetail(this)
    }

    /**
     * The first back press only closes an open dropdown; otherwise the screen leaves with
     * RESULT_CANCELED.
     */
    override fun onHandleBackPressed() {
        with(binding.autoCompleteTextView) {
            if (isPopupShowing) {
                dismissDropDown()
            } else {
                setResult(RESULT_CANCELED)
                super.onHandleBackPressed()
            }
        }
    }

    /**
     * 식단 상세 목록을 터치하면 음식의 상세 내용을 보여준다.
     *
     * @param data 식단 상세 화면에 표시하는 목록 데이터
     */
    fun onItemSelectedListener(data: MealFoodInfo?) {
        // Taps carrying null data are ignored.
        if (data != null) {
            with(BottomFoodDetailDialog(favoriteViewModel)) {
                show(this@MealDetailActivity, data, object : BaseBottomDialog.OnBottomDialogActionListener() {
                    override fun onLeftButtonClick() {
                        super.onLeftButtonClick()
                        // The detail is requested again only when the dialog changed favorite
                        // info; the observer then redraws the list.
                        if (favoriteViewModel.changedFavoriteFoodInfo) {
                            mealViewModel.requestMealDetail(this@MealDetailActivity)
                        }
                    }

                    override fun onRightButtonClick() {
                        super.onRightButtonClick()
                        if (favoriteViewModel.changedFavoriteFoodInfo) {
                            mealViewModel.requestMealDetail(this@MealDetailActivity)
                        }
                    }
                })
            }
        }
    }

    /**
     * An inner class, so it can use the activity's resources for the menu strings and its
     * layoutInflater for the rows.
     */
    inner class DropDownAdapter(context: Context) :
        ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(
                R.array.menu_meal_detail
            )
        ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: ListItemDropDownMenuBinding.inflate(layoutInflater).root
            with(view) {
                findViewById<TextView>(R.id.titleTextView).text = getItem(position)
                // Hides the divider under the last row. With two items, position 1 gives 1 + 1 ==
                // 2, so that divider is GONE.
                findViewById<View>(R.id.divider).visibility =
                    if (position + 1 == count) View.GONE else View.VISIBLE
            }
            return view
        }
    }

    fun setIntakeDateText(date: Date?) {
        // Used through refreshIntakeDate on every list update, with the same pattern as the first
        // display in initView.
        binding.textDateTime.text = DateUtil.format(date, "MM월 dd일  a hh시 mm분")
    }

}
