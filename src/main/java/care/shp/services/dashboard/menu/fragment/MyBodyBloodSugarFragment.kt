/*
 * Shows two blood-sugar charts: one series kept as fastingData under item code C00810 and one as
 * hemoglobinData under C00811, both requested under group code C00712 for today's date when the
 * fragment is created. updateView stores the server list, on first load sets each series' position
 * to its last index, and draws both charts. appendGraphData merges one further page into a single
 * series and redraws only that chart. Slot 0 of currentPosArray and dataRequestFlagArray belongs
 * to C00810 and slot 1 to C00811, as set in positionMap; onDateChanged and refreshGraph handle a
 * deleted date.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.model.data.GraphModel
import care.shp.model.server.MyBodyDetailModel
import care.shp.services.dashboard.menu.customview.MyBodyView
import care.shp.services.my_body.activity.MyBodyDetailActivity
import java.util.Collections

class MyBodyBloodSugarFragment : MyBodyFragment() {
    private var fastingData: MyBodyDetailModel.RS.MyBodyData? = null
    private var hemoglobinData: MyBodyDetailModel.RS.MyBodyData? = null

    private lateinit var scrollView: NestedScrollView
    private lateinit var noDataLayout: LinearLayout

    private lateinit var llMyBodyFastingBg: LinearLayout
    private lateinit var llMyBodyHemoglobin: LinearLayout
    private lateinit var llNoDataFastingBg: LinearLayout
    private lateinit var llNoDataHemoglobin: LinearLayout

    private lateinit var myBodyFastingBg: MyBodyView
    private lateinit var myBodyHemoglobin: MyBodyView

    /**
     * Graph points passed to renderGraph; onDateChanged removes entries from these lists by date.
     */
    private val fastingList: MutableList<GraphModel> = arrayListOf()
    private val hemoglobinList: MutableList<GraphModel> = arrayListOf()

    init {
        // Two slots, one per series, indexed through positionMap.
        currentPosArray = IntArray(2)
        // Every series may page further until appendGraphData sees a short page.
        dataRequestFlagArray = BooleanArray(2) { true }
    }

    override fun setupViews() {
        // Item code to slot index for the position and request-flag arrays.
        positionMap["C00810"] = 0
        positionMap["C00811"] = 1
    }

    /**
     * Stores the latest entry for each known code and sorts its points in place with the inherited
     * comparator. Other codes are skipped, and a field keeps its old value when its code is
     * absent. The returned array is the shared instance.
     */
    private fun bindSeries(data: List<MyBodyDetailModel.RS.MyBodyData>): IntArray {
        for (myBody in data) {
            val sort = when (myBody.itmCd) {
                "C00810" -> {
                    fastingData = myBody
                    fastingData
                }
                "C00811" -> {
                    hemoglobinData = myBody
                    hemoglobinData
                }
                else -> null
            }
            sort?.let { Collections.sort(it.dataList, comparator) }
        }
        return currentPosArray
    }

    override fun onDateChanged(date: String) {
        // The activity's delete flag is set only when the host is a MyBodyDetailActivity; removal
        // from both lists happens regardless.
        if (context is MyBodyDetailActivity) (context as MyBodyDetailActivity).setIsDelete(true)
        removeByDate(fastingList, date)
        removeByDate(hemoglobinList, date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before requestDetail, so the request starts with requestType 0.
        requestType = 0
        requestDetail(DateUtil.getTodayDate(), "C00712")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_body_blood_sugar, container, false)
        scrollView = view.findViewById(R.id.sv_is_data)
        noDataLayout = view.findViewById(R.id.ll_no_data)
        bodyImageView = view.findViewById(R.id.iv_no_data)

        llMyBodyFastingBg = view.findViewById(R.id.ll_my_body_fasting_bg)
        llMyBodyHemoglobin = view.findViewById(R.id.ll_my_body_hemoglobin)
        llNoDataFastingBg = view.findViewById(R.id.ll_no_data_fasting_bg)
        llNoDataHemoglobin = view.findViewById(R.id.ll_no_data_hemoglobin)

        myBodyFastingBg = view.findViewById(R.id.my_body_fasting_bg)
        myBodyHemoglobin = view.findViewById(R.id.my_body_hemoglobin)

        return view
    }

    override fun refreshGraph(data: MutableList<MyBodyDetailModel.RS.MyBodyData>, date: String) {
        bindSeries(data)
        // Runs after bindSeries so markDeleted gets this call's series, slot 0 for fasting and
        // slot 1 for hemoglobin.
        markDeleted(fastingData, date, 0)
        markDeleted(hemoglobinData, date, 1)
    }

    override fun updateView(data: MutableList<MyBodyDetailModel.RS.MyBodyData>, isInitView: Boolean) {
        bodyDataList = data

        if (isInitView) {
            for (myBody in bodyDataList) {
                // Codes outside positionMap are skipped. A series of 12 points gets position 11,
                // and an empty list gives -1. Unlike the null-safe lookup, the !! here throws when
                // a mapped entry has a null dataList.
                positionMap[myBody.itmCd]?.toInt()?.let { position ->
                    currentPosArray[position] = myBody.dataList!!.size - 1
                }
            }
        }

        drawFastingChart()
        drawHemoglobinChart()
    }

    fun drawFastingChart() {
        val data = GraphType("C00712", "C00810")
        val targetBackgroundViews = GraphBackgroundLayout(llMyBodyFastingBg, llNoDataFastingBg)
        // The title and unit become null if the fragment has no context at draw time.
        val title = GraphTitleString(context?.getString(R.string.my_body_fasting_bg), context?.getString(R.string.common_cholesterol_unit))
        renderGraph(myBodyFastingBg, fastingList, data, targetBackgroundViews, title)
    }

    fun drawHemoglobinChart() {
        val data = GraphType("C00712", "C00811")
        val targetBackgroundViews = GraphBackgroundLayout(llMyBodyHemoglobin, llNoDataHemoglobin)
        val title = GraphTitleString(context?.getString(R.string.my_body_glycated_hemoglobin), context?.getString(R.string.common_unit_percent))
        renderGraph(myBodyHemoglobin, hemoglobinList, data, targetBackgroundViews, title)
    }

    override fun appendGraphData(
        itmCd: String,
        dataList: MutableList<MyBodyDetailModel.RS.MyBodyData>
    ) {
        // Only dataList[0] is read, so an empty list or a null inner list throws. A page of 8
        // points gives 8 + 1 = 9 < 10 and clears the flag; 9 points gives 10, so paging continues.
        // Codes other than the two handled do nothing.
        when (itmCd) {
            "C00810" -> {
                // a short page means there is no more data to request
                if (dataList[0].dataList!!.size + 1 < 10) {
                    dataRequestFlagArray[0] = false
                }

                var fastingData: MyBodyDetailModel.RS.MyBodyData? = null

                // With duplicate codes, the last matching entry is used.
                for (data in bodyDataList) {
                    if (data.itmCd == "C00810") {
                        fastingData = data
                    }
                }

                // Adding the page size keeps the position at the last index: 11 + 10 = 21 once 12
                // points grow to 22. The page is appended unsorted after the existing points.
                currentPosArray[0] += dataList[0].dataList!!.size
                fastingData?.dataList?.addAll(dataList[0].dataList!!)

                drawFastingChart()
            }

            "C00811" -> {
                // Same short-page rule as slot 0, applied to slot 1.
                if (dataList[0].dataList!!.size + 1 < 10) {
                    dataRequestFlagArray[1] = false
                }

                var hemoglobinData: MyBodyDetailModel.RS.MyBodyData? = null

                for (data in bodyDataList) {
                    if (data.itmCd == "C00811") {
                        hemoglobinData = data
                    }
                }

                // Slot 1 advances by the page size, in step with the points appended below.
                currentPosArray[1] += dataList[0].dataList!!.size
                hemoglobinData?.dataList?.addAll(dataList[0].dataList!!)

                drawHemoglobinChart()
            }
        }
    }

    /**
     * True only when both chart containers are GONE; the no-data containers play no part.
     */
    override fun shouldFinish(): Boolean {
        return llMyBodyFastingBg.visibility == View.GONE &&
                llMyBodyHemoglobin.visibility == View.GONE
    }
}
