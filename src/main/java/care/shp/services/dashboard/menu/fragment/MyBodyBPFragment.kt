/*
 * Shows two blood-pressure charts: one series kept as systolicData under item code C00812 and one
 * as diastolicData under C00813, both requested under group code C00713 for today's date when the
 * fragment is created. Server results arrive through updateView, which on first load points each
 * series' position at its last entry and then draws both charts. appendGraphData later adds one
 * further page to a single series and redraws only that chart. Throughout, slot 0 of
 * currentPosArray and dataRequestFlagArray belongs to C00812 and slot 1 to C00813, matching
 * positionMap, so these three must stay aligned.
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

class MyBodyBPFragment : MyBodyFragment() {
    private var systolicData: MyBodyDetailModel.RS.MyBodyData? = null
    private var diastolicData: MyBodyDetailModel.RS.MyBodyData? = null

    private lateinit var scrollView: NestedScrollView
    private lateinit var noDataLayout: LinearLayout

    private lateinit var llMyBodyBpSys: LinearLayout
    private lateinit var llMyBodyBpDia: LinearLayout
    private lateinit var llNoDataBpSys: LinearLayout
    private lateinit var llNoDataBpDia: LinearLayout

    private lateinit var myBodyBPSys: MyBodyView
    private lateinit var myBodyBPDia: MyBodyView

    /**
     * Points handed to renderGraph for each chart; onDateChanged removes entries from these same
     * lists by date.
     */
    private var sysList: MutableList<GraphModel> = arrayListOf()
    private var diaList: MutableList<GraphModel> = arrayListOf()

    init {
        // Both arrays have two slots, one per series; adding a series means growing them and
        // positionMap together.
        currentPosArray = IntArray(2)
        // Each series starts allowed to request more pages until a short page clears its flag in
        // appendGraphData.
        dataRequestFlagArray = BooleanArray(2) { true }
    }

    override fun setupViews() {
        // Maps each item code to its slot index in currentPosArray and dataRequestFlagArray.
        positionMap["C00812"] = 0
        positionMap["C00813"] = 1
    }

    /**
     * Keeps the latest entry for each known code in its field and sorts that entry's points in
     * place with the inherited comparator. Unknown codes are skipped, and a code missing from data
     * leaves its field unchanged.
     */
    fun bindSeries(data: List<MyBodyDetailModel.RS.MyBodyData>): IntArray {
        for (myBody in data) {
            val sort = when (myBody.itmCd) {
                "C00812" -> {
                    systolicData = myBody
                    systolicData
                }
                "C00813" -> {
                    diastolicData = myBody
                    diastolicData
                }
                else -> null
            }
            sort?.let { Collections.sort(it.dataList, comparator) }
        }
        // Returns the shared currentPosArray instance itself, so callers writing to it change this
        // fragment's positions.
        return currentPosArray
    }

    override fun onDateChanged(date: String) {
        // The delete flag is set only when the host context is a MyBodyDetailActivity; the point
        // removal below runs either way.
        if (context is MyBodyDetailActivity) (context as MyBodyDetailActivity).setIsDelete(true)
        removeByDate(sysList, date)
        removeByDate(diaList, date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestType is set before the request goes out, so it is already in place when
        // requestDetail runs.
        requestType = 0
        requestDetail(DateUtil.getTodayDate(), "C00713")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_body_bp, container, false)
        scrollView = view.findViewById(R.id.sv_is_data)
        noDataLayout = view.findViewById(R.id.ll_no_data)
        bodyImageView = view.findViewById(R.id.iv_no_data)

        llMyBodyBpSys = view.findViewById(R.id.ll_my_body_bp_sys)
        llMyBodyBpDia = view.findViewById(R.id.ll_my_body_bp_dia)
        llNoDataBpSys = view.findViewById(R.id.ll_no_data_bp_sys)
        llNoDataBpDia = view.findViewById(R.id.ll_no_data_bp_dia)

        myBodyBPDia = view.findViewById(R.id.my_body_bp_dia)
        myBodyBPSys = view.findViewById(R.id.my_body_bp_sys)

        return view
    }

    override fun refreshGraph(data: MutableList<MyBodyDetailModel.RS.MyBodyData>, date: String) {
        bindSeries(data)
        // markDeleted runs after bindSeries so it gets the freshly bound series, using the same
        // slot numbers as positionMap.
        markDeleted(systolicData, date, 0)
        markDeleted(diastolicData, date, 1)
    }

    override fun updateView(data: MutableList<MyBodyDetailModel.RS.MyBodyData>, isInitView: Boolean) {
        bodyDataList = data

        if (isInitView) {
            for (myBody in bodyDataList) {
                // Codes missing from positionMap are ignored. A series with 12 points gets
                // position 11; an empty list gives -1; a null dataList leaves the slot as it was.
                positionMap[myBody.itmCd]?.toInt()?.let { position ->
                    myBody.dataList?.let {
                        currentPosArray[position] = it.size - 1
                    }
                }
            }
        }

        drawSysChart()
        drawDiaChart()
    }

    fun drawDiaChart() {
        val data = GraphType("C00713", "C00813")
        val targetBackgroundViews = GraphBackgroundLayout(llMyBodyBpDia, llNoDataBpDia)
        // Both strings are null when the fragment has no context, and are passed on that way.
        val title = GraphTitleString(context?.getString(R.string.my_body_dia_bp), context?.getString(R.string.common_bp_unit))

        renderGraph(myBodyBPDia, diaList, data, targetBackgroundViews, title)
    }

    fun drawSysChart() {
        val data = GraphType("C00713", "C00812")
        val targetBackgroundViews = GraphBackgroundLayout(llMyBodyBpSys, llNoDataBpSys)
        val title = GraphTitleString(context?.getString(R.string.my_body_sys_bp), context?.getString(R.string.common_bp_unit))

        renderGraph(myBodyBPSys, sysList, data, targetBackgroundViews, title)
    }

    override fun appendGraphData(
        itmCd: String,
        dataList: MutableList<MyBodyDetailModel.RS.MyBodyData>
    ) {
        // Only the first element of dataList is read, so an empty list or a null inner dataList
        // throws. Worked case: a page of 8 points gives 8 + 1 = 9 < 10 and stops further requests,
        // while 9 or more keeps the flag set.
        when (itmCd) {
            "C00812" -> {
                // a short page means there is no more data to request
                if (dataList[0].dataList!!.size + 1 < 10) {
                    dataRequestFlagArray[0] = false
                }

                var systolicData: MyBodyDetailModel.RS.MyBodyData? = null

                // If several entries share the code, the last one wins.
                for (data in bodyDataList) {
                    if (data.itmCd == "C00812") {
                        systolicData = data
                    }
                }

                // Position moves forward by the page size, so 11 + 10 = 21 is the last index of
                // the series once it grows from 12 to 22 points. New points are appended at the
                // end, with no re-sorting.
                currentPosArray[0] += dataList[0].dataList!!.size
                systolicData?.dataList?.addAll(dataList[0].dataList!!)

                drawSysChart()
            }

            "C00813" -> {
                if (dataList[0].dataList!!.size + 1 < 10) {
                    dataRequestFlagArray[1] = false
                }

                var diastolicData: MyBodyDetailModel.RS.MyBodyData? = null

                for (data in bodyDataList) {
                    if (data.itmCd == "C00813") {
                        diastolicData = data
                    }
                }

                currentPosArray[1] += dataList[0].dataList!!.size
                diastolicData?.dataList?.addAll(dataList[0].dataList!!)

                drawDiaChart()
            }
        }
    }

    /**
     * True only when both chart containers are GONE; the no-data containers are not checked.
     */
    override fun shouldFinish(): Boolean {
        return llMyBodyBpSys.visibility == View.GONE &&
                llMyBodyBpDia.visibility == View.GONE
    }
}
