/*
 * Shows a fixed list of health-check rows, fills some of them from the stored profile and from a
 * server request, and lets the user edit the rest through radio buttons or number fields. The
 * adapter and its view holders share one list of items from MyBodyDataManager. Holders write user
 * input straight into those items, and the result button reads them back by fixed index (0 age, 1
 * gender, 2–4 lab values, 5–6 yes/no answers). The score from FraminghamRiskScore is turned into a
 * risk text and a color resource, which are then shown in a dialog.
 */
package care.shp.services.my_body.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.data.CommonProfileModel
import care.shp.model.server.ProfileModel
import care.shp.services.my_body.FraminghamRiskResultDialog
import care.shp.services.my_body.FraminghamRiskScore
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.my_body.custom.HintEditText
import care.shp.services.my_body.model.MyBodyRecentInfoModel
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * 건강체크
 */
class MyBodyHealthCheckActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    var adapter: HealthCheckAdapter? = null
    var profile: CommonProfileModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body_health_check)

        // May be null, in which case the age and gender rows are not prefilled here.
        profile = CommonUtil.getProfile(this)?.profile

        initActionBar()
        initView()
    }

    private fun initActionBar() {
        initActionBar(false, getString(R.string.my_body_health_check_activity_title))
    }

    private fun initView() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = HealthCheckAdapter()
        recyclerView.adapter = adapter

        findViewById<Button>(R.id.btn_result).setOnClickListener {
            // Clearing focus first fires the focused field's focus-change callback from
            // bindInputView, which clamps, formats and stores its text in item.value before
            // validation reads the items.
            currentFocus?.clearFocus()
            adapter?.getFraminghamRiskScore()
        }

        loadRecentInfo()
    }

    /**
     * Fills rows 0–4. When the listener reports a token refresh, the same request is simply sent
     * again and nothing is filled until a later response.
     */
    fun loadRecentInfo() {
        val req = MyBodyRecentInfoModel()
        getRequestManager().sendRequest(this, req, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if(refreshToken) {
                    loadRecentInfo()
                }
                else{
                    val rs = result as MyBodyRecentInfoModel.RS

                    adapter?.let { a->

                        profile?.let {
                            // Gender is stored as the profile value's string form, which
                            // getFraminghamRiskScore later compares with "C01601".
                            a.data[0].value = it.age.toString()
                            a.data[1].value = it.gender.toString()
                        }

                        // Values are parsed as Double and then truncated, so "201.7" becomes "201"
                        // and a null value becomes "". Item codes other than the three listed
                        // leave their rows untouched.
                        rs.getData()?.forEach { item->
                            when(item.itmCd) {
                                "C00806"-> a.data[2].value = item.chckVlNmbr?.toDouble()?.toInt()?.toString() ?: ""    //총 콜레스테롤
                                "C00808"-> a.data[3].value = item.chckVlNmbr?.toDouble()?.toInt()?.toString() ?: ""    //HDL 콜레스테롤
                                "C00812"-> a.data[4].value = item.chckVlNmbr?.toDouble()?.toInt()?.toString() ?: ""    //수축기 혈압
                            }
                        }

                        // Rebinds every row so the new values appear in the fields and radio
                        // groups.
                        a.notifyDataSetChanged()
                    }
                }
            }
        })
    }



    inner class HealthCheckAdapter : RecyclerView.Adapter<HealthCheckViewHolder>(){

        /**
         * Holders change the items in this list directly, so both the prefilled values and user
         * input end up here.
         */
        val data = MyBodyDataManager.healthCheckListItem

        override fun onBindViewHolder(holder: HealthCheckViewHolder, position: Int) {
            holder.setData(data[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthCheckViewHolder {
            val v = layoutInflater.inflate(R.layout.list_item_my_body_input, parent, false)
            return HealthCheckViewHolder(v)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        fun showInputRequired(index: Int) {

            DialogUtil.showAlertDialog(this@MyBodyHealthCheckActivity, "${data[index].title}를(을) 입력해 주세요.")
        }

        fun getFraminghamRiskScore(){
            var value: Int
            var riskRatio: String
            var riskGrade: Int

            // Stops at the first empty row. If rows 2 and 4 are both empty, only row 2 is prompted
            // for and no score is computed.
            for((i, item) in data.withIndex()){
                if(item.value.isEmpty()){
                    showInputRequired(i)
                    return
                }
            }

            val userInfo = FraminghamRiskScore.FraminghamRiskUserInfo()
            // Rows 0 and 2–4 must hold integer strings at this point.
            userInfo.age = data[0].value.toInt()
            userInfo.isMail = "C01601" == data[1].value
            userInfo.totalCholesterol = data[2].value.toInt()
            userInfo.hdlCholesterol = data[3].value.toInt()
            userInfo.sysBP = data[4].value.toInt()
            // Rows 5 and 6 hold the tag of the checked radio button.
            userInfo.isSmoker = "Y" == data[5].value
            userInfo.isDrug = "Y" == data[6].value

            // 계산
            value = FraminghamRiskScore.calculateScore(userInfo)

            // The point total maps to a percent through ratioList. For example, 10 points gives
            // ratioList[10] = 6 and the text "6%". Below 0 gives "1% 미만", and 17 or more gives
            // "30% 이상".
            if(userInfo.isMail){
                if(value < 0){
                    value = 0
                    riskRatio = "1% 미만"
                }
                else if(value >= 17){
                    value = 17
                    riskRatio = "30% 이상"
                }
                else{
                    val ratioList = arrayOf(1, 1, 1, 1, 1, 2, 2, 3, 4, 5, 6, 8, 10, 12, 16, 20, 25)
                    riskRatio = "${ratioList[value]}%"
                    value = ratioList[value]
                }
            }
            else{
                // This branch's table starts at 9 points, so 9 is subtracted first. For example,
                // 20 points gives index 11, which is 11 and the text "11%". Below 9 gives "1% 미만",
                // and 25 or more gives "30% 이상".
                if(value < 9){
                    value = 0
                    riskRatio = "1% 미만"
                }
                else if(value >= 25){
                    value = 25
                    riskRatio = "30% 이상"
                }
                else{
                    val ratioList = arrayOf(1, 1, 1, 1, 2, 2, 3, 4, 5, 6, 8, 11, 14, 17, 22, 27)
                    value -= 9
                    riskRatio = "${ratioList[value]}%"
                    value = ratioList[value]
                }
            }

            // From here value holds a percent, or the clamp value in the edge cases. Examples: 3%
            // picks the first color, 6% the second, and 16% or either "30% 이상" case the third.
            if(value < 5){
                riskGrade = R.color.color_18df8d
            }
            else if(value < 15){
                riskGrade = R.color.color_2191ff
            }
            else {
                riskGrade = R.color.color_ff6140
            }

            // The dialog gets a color resource id, not a resolved color, plus the display text.
            var dialog = FraminghamRiskResultDialog(this@MyBodyHealthCheckActivity, riskGrade, riskRatio)
            dialog.show()

        }

    }



    /**
     * Holds the views of one row, which can show either a radio group or a text field depending on
     * the item.
     */
    inner class HealthCheckViewHolder : RecyclerView.ViewHolder{

        val radioGroup: RadioGroup
        val inputLayout: RelativeLayout

        val titleView: TextView
        val necessaryView: TextView
        val valueEdit: HintEditText
        val unitView: TextView

        constructor(v: View) : super(v){

            radioGroup = v.findViewById(R.id.radio_group)
            inputLayout = v.findViewById(R.id.rl_input_text)

            titleView = v.findViewById(R.id.tv_list_item_title)
            necessaryView = v.findViewById(R.id.tv_list_item_necessary)
            valueEdit = v.findViewById(R.id.edt_list_item_value)
            unitView = v.findViewById(R.id.tv_list_item_unit)
        }

        /**
         * Type 10 means a radio row. Any other type gets the number field. The required-field
         * marker is shown on every row.
         */
        fun setData(inputItem: MyBodyDataManager.CheckListItem, position: Int){

            if(inputItem.type == 10){
                radioGroup.visibility = View.VISIBLE
                inputLayout.visibility = View.GONE
                bindRadioButtons(inputItem, position)

            }
            else{
                radioGroup.visibility = View.GONE
                inputLayout.visibility = View.VISIBLE
                bindInputView(inputItem)
            }

            titleView.text = inputItem.title
            necessaryView.visibility = View.VISIBLE
        }


        fun bindRadioButtons(item: MyBodyDataManager.CheckListItem, position: Int) {

            // The listener is replaced on every bind, so a recycled holder never writes into the
            // item it showed before. Because it is set before the loop below, checking the default
            // button fires it and stores that button's tag in item.value, so an untouched radio
            // row is not empty.
            radioGroup.setOnCheckedChangeListener{group, i->
                item.value = radioGroup.findViewById<RadioButton>(i).tag.toString()
            }
            // The button whose tag matches the stored value is checked. Otherwise only the gender
            // row (position 1) holding "C01601" checks the first button. Every
            // other radio row checks the second button.
            var reversePosition = position == 1 && "C01601" == item.value
            // Gives -1 when no entry matches the stored value or when the list is null, which
            // falls through to the default rule above.
            val storedIndex = item.radioButtonTextList?.indexOfFirst { it.value == item.value } ?: -1
            val defaultIndex = if (storedIndex >= 0) storedIndex else if (reversePosition) 0 else 1

            val count = radioGroup.childCount
            // Each child button takes the title and value of the list entry at the same index.
            // Exactly one button, the one at defaultIndex, ends up checked.
            for(i in 0 until count) {
                val radioButton = radioGroup.getChildAt(i) as RadioButton
                radioButton.text = item.radioButtonTextList?.get(i)?.title
                radioButton.tag =  item.radioButtonTextList?.get(i)?.value
                radioButton.isChecked = defaultIndex == i
            }
        }

        fun bindInputView(item: MyBodyDataManager.CheckListItem) {
            valueEdit.apply {
                hint = String.format("%s%s", item.title, "입력")
                value = item.value
            }

            val max = item.max
            val min = item.min
            val format = item.format
            // Runs on every focus change. An empty field clears item.value at once. A non-empty
            // field is only processed when focus is lost. Gaining focus with text present changes
            // nothing.
            valueEdit.setFocusChangeCallback { hasFocus: Boolean ->
                try {
                    if (valueEdit.value.isNullOrEmpty()) {
                        item.value = ""
                    } else if (!hasFocus) {
                        // Out-of-range input is replaced by max or min before formatting.
                        // Unparsable text throws and ends up in the catch below.
                        val value = valueEdit.value.toString().toFloat()
                        if (value > max) {
                            valueEdit.value = max.toString()
                        }
                        else if (min > value) {
                            valueEdit.value = min.toString()
                        }

                        if (format != null) {
                            val df: NumberFormat = DecimalFormat(format)
                            // Formats with the item's DecimalFormat pattern. For example, pattern
                            // "0" turns "120.6" into "121".
                            val formattedString = df.format(valueEdit.value.toString().toDouble())
                            valueEdit.value = formattedString
                            // 커서 끝으로
                            valueEdit.setCursorPosition(formattedString.length)
                        }
                        // Written back to the shared item, which is where the adapter's validation
                        // and scoring read it.
                        item.value = valueEdit.value?.toString() ?: ""
                    }
                } catch (e: Exception) {
                    // Any parse or format failure leaves the item empty, so the result button will
                    // ask for this row again.
                    item.value = ""
                }
            }

            // The unit label comes from the item itself.
            unitView.text = item.unit
        }

    }
}
