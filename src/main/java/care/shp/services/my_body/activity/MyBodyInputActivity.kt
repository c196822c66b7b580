/*
 * Lets the user enter body-measurement values for one category on a chosen date and send them to
 * the server. initView wires the date row, category picker, list and save button, then
 * selectCategory and loadDailyInfo fill the list through setInfo with values already stored for
 * that date. Each row's focus-lost callback clamps, formats and writes the typed value back into
 * its MyBodyListItem, and the weight row also recomputes the BMI row. Saving clears focus so that
 * callback runs first, builds an InbodyModel from the adapter's items, sends it, and after a
 * confirmation dialog returns a result intent to the caller.
 */
package care.shp.services.my_body.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.InbodyDetailModel
import care.shp.model.server.InbodyModel
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.my_body.custom.HintEditText
import care.shp.services.my_body.model.MyBodyDailyInfoModel

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.pow

class MyBodyInputActivity : BaseActivity() {
    private lateinit var mTvDate : TextView

    /**
     * The day being edited; it starts as now, is replaced from the calendar dialog, and every
     * request formats it as yyyyMMdd.
     */
    private var selectedDate = Date()

    private var categoryIndex = 0
    private val listDataList = MyBodyDataManager.myBodyListDataMappers
    /**
     * Computed at construction from index 0, before onCreate reads the intent extra, so
     * selectCategory is what brings it in step with categoryIndex.
     */
    private var currentCategory = listDataList[categoryIndex].category
    private lateinit var mMyBodyInfoTitleArray: ArrayList<String>
    private lateinit var tvSpinnerTitle: TextView
    private lateinit var mRecyclerView: RecyclerView
    /**
     * For mission content with one of these codes, completion is judged only by whether any
     * entered value is above zero; other missions go through checkMission.
     */
    private val missionCategoryCodes = arrayListOf("C32902", "C32903", "C32904")

    private var inputAdapter: MyBodyInputListAdapter? = null

    /**
     * Written by buildInbodyModel on each save and read by finishWithResult.
     */
    private var allInputEmpty = true

    /**
     * Also serves as the setup entry point, since it calls initView once the action bar is set.
     */
    private fun initActionBar() {
        initActionBar(false, getString(R.string.my_body_input_activity_title))
        initView()
    }

    private fun initView() {
        this.mTvDate = this.findViewById<TextView>(R.id.text_date)
            .apply {
                text = DateUtil.format(selectedDate, "yyyy년 MM월 dd일")
            }

        this.findViewById<RelativeLayout>(R.id.rl_check_date)
            .apply {
                setOnClickListener {
                    showCalendarDialog()
                }
            }

        this.mMyBodyInfoTitleArray = arrayListOf(*resources.getStringArray(R.array.my_body_category_types))
        this.tvSpinnerTitle = this.findViewById(R.id.tv_spinner_title)

        this.findViewById<RelativeLayout>(R.id.rl_spinner)
            .apply {
                setOnClickListener {
                    showCategoryDialog()
                }
            }

        this.mRecyclerView = this.findViewById<RecyclerView>(R.id.recyclerview)
            .apply {
                layoutManager = LinearLayoutManager(this@MyBodyInputActivity)
                inputAdapter = MyBodyInputListAdapter()
                adapter = inputAdapter
            }

        this.findViewById<Button>(R.id.btn_save).setOnClickListener {
            // 포커스를 해제해 입력 중인 값을 반영한다.
            currentFocus?.clearFocus()
            saveInbodyData()
        }

        // Must run after mMyBodyInfoTitleArray and tvSpinnerTitle are assigned above, because
        // selectCategory reads both.
        selectCategory(categoryIndex)

        // Runs after the adapter exists, since setInfo pushes the loaded items into inputAdapter.
        loadDailyInfo()
    }

    private fun showCalendarDialog() {
        val dialog = CommonCalendarDialog(this@MyBodyInputActivity, object : CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                /** 날짜 설정 */
                val tempYear = date.substring(0, 4)
                val tempMonth = date.substring(4, 6)
                val tempDay = date.substring(6, 8)

                // The calendar keeps the current time of day; only year, month (zero-based, hence
                // the minus one) and day are replaced.
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, tempYear.toInt())
                    set(Calendar.MONTH, tempMonth.toInt() - 1)
                    set(Calendar.DATE, tempDay.toInt())
                    selectedDate = time
                }
                mTvDate.text = DateUtil.format(selectedDate, "yyyy년 MM월 dd일")

                // Reloads so the fields show what is stored for the newly chosen date.
                loadDailyInfo()
            }
        })
        dialog.setHideTitle(true)
        dialog.setSelectedDate(selectedDate)
        dialog.show()
    }

    private fun showCategoryDialog() {
        CommonListDialog(
            context = this,
            isOutTouch = false,
            leftButtonText = getString(R.string.common_dialog_close),
            titleText = "항목 선택",
            list = mMyBodyInfoTitleArray,
            callback = object : IListClickCallback {
                override fun onItemClicked(position: Int) {
                    // selectCategory must come first, because setInfo picks the item list by
                    // categoryIndex when the response arrives.
                    selectCategory(position)
                    loadDailyInfo()
                }
            }
        ).show()
    }

    private fun loadDailyInfo() {
        val request = MyBodyDailyInfoModel(checkUpDate = DateUtil.format(selectedDate, "yyyyMMdd"))
        requestManager.sendRequest(this@MyBodyInputActivity, request, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, response: Any?, isRefreshAccessToken: Boolean) {
                // The cast expects the response type that belongs to a MyBodyDailyInfoModel
                // request.
                this@MyBodyInputActivity.setInfo(response as MyBodyDailyInfoModel.RS)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body_input_data)

        // Falls back to the first category when the caller passes no index.
        categoryIndex = intent.getIntExtra("my_body_category_index", 0)

        initActionBar()
    }

    private fun finishWithResult(inbodyInfo: InbodyModel){
        // For the listed mission codes the result is true as soon as one detail has a value above
        // zero, and false otherwise.
        var checkMission = if (missionCategoryCodes.contains(mMissionDetailInfo?.mssnCtntCd)) {
            val chckVlNmbrInbodyDetailModel = inbodyInfo.request?.mybodyList?.find { inbodyDetailModel ->
                (inbodyDetailModel as InbodyDetailModel).chckVlNmbr > 0.0
            }

            if (chckVlNmbrInbodyDetailModel != null) {
                true
            } else {
                false
            }
        } else {
            checkMission(arrayOf(inbodyInfo.request?.mybodyList), false)
        }

        var intent = Intent().apply {
            putExtra("my_body_category_index", categoryIndex)
            // The flag is added only when at least one field was filled and the mission check
            // passed; otherwise the caller gets just the category index.
            if (!allInputEmpty && checkMission)
                putExtra("is_mission_complete", true)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun buildInbodyModel() : InbodyModel? {
        val dateString = DateUtil.format(selectedDate, "yyyyMMdd")
        var inputDetailModels = ArrayList<InbodyDetailModel>()

        // Reset on every build so an earlier attempt cannot leave a stale value.
        allInputEmpty = true

        inputAdapter?.getData()?.let { listItems ->
            for(listItem in listItems) {
                val itemCode = listItem.itemCode
                val inputValue = listItem.inputItem.value

                if (inputValue.isNotEmpty()) {
                    allInputEmpty = false
                }

                // Stops at the first required item left empty, shows an alert and returns null, so
                // saveInbodyData sends nothing; empty optional items are still included with an
                // empty value.
                if (inputValue.isEmpty() && MyBodyDataManager.isForceInputItem(itemCode)) {
                    DialogUtil.showAlertDialog(this@MyBodyInputActivity, listItem.title + "을(를) 입력해주세요.")
                    return null
                }

                inputDetailModels.add(InbodyDetailModel(ctgryCd = currentCategory, itmCd = itemCode, chckVlNmbr = inputValue))
            }
        }

        return InbodyModel(mybodyList = inputDetailModels, inputType = "C02001", checkUpDate = dateString)
    }

    fun setInfo(response : MyBodyDailyInfoModel.RS) {
        // These items belong to MyBodyDataManager's list, so values written here stay in those
        // objects, and the adapter rows edit the same objects.
        val myBodyListData = listDataList[categoryIndex]

        for(item in myBodyListData.itemList) {
            // Stored records are matched by item code; an item with no record gets an empty value.
            val myBodyInfo = response.getMybodyInfo()?.find {
                (it as MyBodyDailyInfoModel.RS.MyBodyInfo).itmCd == item.itemCode
            } as MyBodyDailyInfoModel.RS.MyBodyInfo?

            item.inputItem.value = myBodyInfo?.chckVlNmbr ?: ""
        }

        // The adapter receives references to these items, not copies of them.
        inputAdapter?.setData(myBodyListData.itemList)
    }

    private fun saveInbodyData() {
        val inbodyInfo = buildInbodyModel()

        if (inbodyInfo != null) {
            // Zero means no mission is attached, and the header is added only for a nonzero
            // sequence.
            val prgMssnMppnSeq = mMissionDetailInfo?.prgMssnMppnSeq ?: 0

            if (prgMssnMppnSeq != 0) {
                inbodyInfo.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
            }

            requestManager.sendRequest(this@MyBodyInputActivity, inbodyInfo, object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, response: Any?, isRefreshAccessToken: Boolean) {
                    // After a token refresh the whole save is repeated, rebuilding the model from
                    // the current item values.
                    if (isRefreshAccessToken) {
                        saveInbodyData()
                    } else {
                        DialogUtil.showAlertDialog(
                            context = this@MyBodyInputActivity,
                            message = tvSpinnerTitle.text.toString() + "가(이) 등록되었습니다.",
                            dialogButtonListener = object : IDialogButtonListener() {
                                override fun onLeftClick() {
                                    // Finishing waits until the user dismisses the confirmation,
                                    // so the result is set only after the server accepted the
                                    // data.
                                    finishWithResult(inbodyInfo)
                                }
                            }
                        )
                    }
                }
            })
        }
    }

    private fun selectCategory(position: Int) {
        categoryIndex = position
        tvSpinnerTitle.text = mMyBodyInfoTitleArray[categoryIndex]
        currentCategory = listDataList[categoryIndex].category
    }

    /**
     * The adapter holds references to the shared items, and getData returns its internal list, so
     * buildInbodyModel reads the edits made by the view holders.
     */
    inner class MyBodyInputListAdapter : RecyclerView.Adapter<MyBodyInputViewHolder>() {
        private val mData = ArrayList<MyBodyDataManager.MyBodyListItem>()

        override fun onBindViewHolder(holder: MyBodyInputViewHolder, position: Int) {
            holder.setData(mData[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBodyInputViewHolder {
            layoutInflater.inflate(R.layout.list_item_my_body_input, parent, false).also {
                return MyBodyInputViewHolder(it)
            }
        }

        fun getItem(index: Int) : MyBodyDataManager.MyBodyListItem {
            return mData[index]
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        fun setData(data: ArrayList<MyBodyDataManager.MyBodyListItem>) {
            // Replaces the whole contents and redraws every row instead of diffing.
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }

        fun getData(): ArrayList<MyBodyDataManager.MyBodyListItem> {
            return mData
        }
    }

    inner class MyBodyInputViewHolder(v : View) : RecyclerView.ViewHolder(v) {

        private val titleView = v.findViewById<TextView>(R.id.tv_list_item_title)
        private val necessaryView = v.findViewById<TextView>(R.id.tv_list_item_necessary)
        private val valueView = v.findViewById<HintEditText>(R.id.edt_list_item_value)
        private val unitView = v.findViewById<TextView>(R.id.tv_list_item_unit)

        fun setData(item : MyBodyDataManager.MyBodyListItem) {
            titleView.text = item.title

            necessaryView.visibility = if (item.isNecessary) View.VISIBLE else View.GONE

            // The BMI row cannot be typed into; its value comes from the weight row's callback.
            valueView.setEnable(!("BMI" == item.title))
            valueView.tag = item.inputItem
            valueView.hint = String.format("%s%s", item.title, "입력")
            valueView.value = item.inputItem.value

            val max = item.inputItem.maxValue
            val min = item.inputItem.minValue
            val format = item.inputItem.format

            // Registered again on every bind, so the callback always closes over the item
            // currently shown in this row.
            valueView.setFocusChangeCallback {
                try {
                    var resultValue = ""
                    if (it) {
                        // 포커스가 있는 경우 시작
                        mRecyclerView.scrollToPosition(absoluteAdapterPosition)
                        return@setFocusChangeCallback
                    } else if (StringUtil.isNotNullAndEmpty(valueView.value)) {
                        // 포커스가 없는 경우 시작
                        val value = valueView.value!!.toFloat()

                        // Clamps to the item's range; with a max of 300, typing 350 leaves the max
                        // value in the field before formatting.
                        if (value > max) {
                            valueView.value = max.toString()
                        } else if (min > value) {
                            valueView.value = min.toString()
                        }

                        // 프로필에서 신장 가져오기
                        val profileModel = CommonUtil.getProfile(this@MyBodyInputActivity)
                        val height = profileModel?.profile?.height ?: 0.0

                        // Weight triggers a BMI recompute only when the profile has a positive
                        // height, and the BMI item is taken from adapter position 1.
                        if (("체중" == item.title) && (height > 0)) {
                            inputAdapter?.also {
                                val bmiItem = it.getItem(1)
                                val value = valueView.value!!.toDouble()
                                // For example 70 and 175 give 70 / 30625 × 10000 ≈ 22.857; the
                                // factor 10000 fits a height in centimetres.
                                val bmi = value / height.pow(2.0) * 10000

                                bmiItem.inputItem.value = DecimalFormat(bmiItem.inputItem.format).format(bmi)
                                it.notifyItemChanged(1)
                            }
                        }

                        // Formatting runs after clamping, so the stored string always follows the
                        // item's DecimalFormat pattern.
                        val decimalFormat = DecimalFormat(format)
                        resultValue = decimalFormat.format(valueView.value!!.toDouble())

                        valueView.value = resultValue
                        valueView.setCursorPosition(resultValue.length)
                    }

                    // Also reached when focus leaves an empty field, which stores an empty string
                    // for that item.
                    item.inputItem.value = resultValue
                } catch (e: java.lang.Exception) {
                    // 숫자로 변환할 수 없는 입력은 무시한다.
                }
            }

            // The unit label is set on every bind, like the title and value.
            unitView.text = item.unit
        }
    }
}
