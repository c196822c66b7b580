/*
 * Shows four cholesterol graphs (total, LDL, HDL and the one bound as neutral fat) on one screen,
 * each drawn through the inherited renderGraph with its own card, no-data layout and GraphModel
 * list. onCreate requests today's detail for group "C00714". The results arrive through
 * updateView, which rebinds all four graphs. appendGraphData adds a further page to one item and
 * rebinds only that graph. Each item code maps to an index from 0 to 3, set in setupViews, and
 * that index selects its slot in currentPosArray and dataRequestFlagArray. onDateChanged and
 * refreshGraph handle a date change across all four lists.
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
import care.shp.model.server.MyBodyDetailModel.RS
import care.shp.services.dashboard.menu.customview.MyBodyView
import care.shp.services.my_body.activity.MyBodyDetailActivity

import java.util.Collections

class MyBodyCholesterolFragment : MyBodyFragment() {
    private lateinit var dataScrollView: NestedScrollView
    private lateinit var noDataLayout: LinearLayout
    private lateinit var llMyBodyTotalCholesterol: LinearLayout
    private lateinit var llMyBodyLDLCholesterol: LinearLayout
    private lateinit var llMyBodyHDLCholesterol: LinearLayout
    private lateinit var llMyBodyNeutralFat: LinearLayout
    private lateinit var llNoDataTotalCholesterol: LinearLayout
    private lateinit var llNoDataLDLCholesterol: LinearLayout
    private lateinit var llNoDataHDLCholesterol: LinearLayout
    private lateinit var llNoDataNeutralFat: LinearLayout
    private lateinit var myBodyTotalCholesterol: MyBodyView
    private lateinit var myBodyLdl: MyBodyView
    private lateinit var myBodyHdl: MyBodyView
    private lateinit var myBodyNeutralFat: MyBodyView
    /**
     * Graph point lists handed to renderGraph; onDateChanged trims them by date through
     * removeByDate.
     */
    private val totalCholesterolList = mutableListOf<GraphModel>()
    private val ldlCholesterolList = mutableListOf<GraphModel>()
    private val hdlCholesterolList = mutableListOf<GraphModel>()
    private val neutralFatList = mutableListOf<GraphModel>()
    /**
     * Latest item seen per code in refreshGraph; each keeps its value from an earlier call when a
     * later list lacks that code.
     */
    private var totalCholesterolData : RS.MyBodyData? = null
    private var ldlCholesterolData : RS.MyBodyData? = null
    private var hdlCholesterolData : RS.MyBodyData? = null
    private var neutralFatData : RS.MyBodyData? = null

    /**
     * Both arrays have one slot per item, indexed as in positionMap; every flag starts true and is
     * cleared by appendGraphData when a page comes back short.
     */
    init {
        currentPosArray = IntArray(4)
        dataRequestFlagArray = BooleanArray(4) { true }
    }

    /**
     * True only when all four graph cards are GONE; any visible card keeps this false.
     */
    override fun shouldFinish(): Boolean {
        return llMyBodyTotalCholesterol.visibility == View.GONE && llMyBodyLDLCholesterol.visibility == View.GONE
                && llMyBodyHDLCholesterol.visibility == View.GONE && llMyBodyNeutralFat.visibility == View.GONE
    }

    override fun setupViews() {
        // These indexes must stay within 0..3, the size of the arrays created in init.
        positionMap["C00806"] = 0
        positionMap["C00807"] = 1
        positionMap["C00808"] = 2
        positionMap["C00809"] = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestType is set before requestDetail runs, in case the request depends on it.
        requestType = 0
        requestDetail(DateUtil.getTodayDate(), "C00714")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_body_cholesterol, container, false)
        // 데이터 레이아웃
        dataScrollView = view.findViewById(R.id.sv_is_data)
        // 데이터가 없은 경우
        noDataLayout = view.findViewById(R.id.ll_no_data)
        // bodyImageView is an inherited field, so it is assigned here alongside this fragment's
        // own views.
        bodyImageView = view.findViewById(R.id.iv_no_data)
        // 그래프 Card
        llMyBodyTotalCholesterol = view.findViewById(R.id.ll_my_body_total_cholesterol)
        llMyBodyLDLCholesterol = view.findViewById(R.id.ll_my_body_ldl_cholesterol)
        llMyBodyHDLCholesterol = view.findViewById(R.id.ll_my_body_hdl_cholesterol)
        llMyBodyNeutralFat = view.findViewById(R.id.ll_my_body_neutral_fat)
        // 데이터가 없은 경우 기록보기 버튼
        llNoDataTotalCholesterol = view.findViewById(R.id.ll_no_data_total_cholesterol)
        llNoDataLDLCholesterol = view.findViewById(R.id.ll_no_data_ldl_cholesterol)
        llNoDataHDLCholesterol = view.findViewById(R.id.ll_no_data_hdl_cholesterol)
        llNoDataNeutralFat = view.findViewById(R.id.ll_no_data_neutral_fat)
        // 그래프
        myBodyTotalCholesterol = view.findViewById(R.id.my_body_total_cholesterol)
        myBodyLdl = view.findViewById(R.id.my_body_ldl_cholesterol)
        myBodyHdl = view.findViewById(R.id.my_body_hdl_cholesterol)
        myBodyNeutralFat = view.findViewById(R.id.my_body_neutral_fat)
        return view
    }

    override fun appendGraphData(itmCd : String, list: MutableList<RS.MyBodyData>) {
        var orBodyData : RS.MyBodyData? = null
        when (itmCd) {
            "C00806" -> {
                // size+1 < 10 holds for pages of 8 or fewer: a page of 8 clears flag 0, while a
                // page of 9 keeps it set. An empty list or a null dataList throws here.
                if (list[0].dataList!!.size+1 < 10) {
                    dataRequestFlagArray[0] = false
                }
                // If bodyDataList holds several items with this code, the last one wins; with none,
                // nothing is appended, but the position still advances.
                for (item in bodyDataList) {
                    if ("C00806" == item.itmCd) {
                        orBodyData = item
                    }
                }
                // The position moves by the page size even when no matching item exists, e.g.
                // position 4 plus a page of 6 gives 10.
                currentPosArray[0] += list[0].dataList!!.size
                // Appending to the stored item's dataList, rather than replacing it, keeps the
                // earlier points in front of the new page.
                orBodyData?.dataList?.addAll(list[0].dataList!!)
                // Only this graph is rebound; the other three are left as they were.
                bindTotalCholesterolGraph()
            }
            "C00807" -> {
                // Same steps as the C00806 branch, using index 1 and the LDL graph.
                if (list[0].dataList!!.size+1 < 10) {
                    dataRequestFlagArray[1] = false
                }
                for (item in bodyDataList) {
                    if ("C00807" == item.itmCd) {
                        orBodyData = item
                    }
                }
                currentPosArray[1] += list[0].dataList!!.size
                orBodyData?.dataList?.addAll(list[0].dataList!!)
                bindLdlGraph()
            }
            "C00808" -> {
                // Same steps as the C00806 branch, using index 2 and the HDL graph.
                if (list[0].dataList!!.size+1 < 10) {
                    dataRequestFlagArray[2] = false
                }
                for (item in bodyDataList) {
                    if ("C00808" == item.itmCd) {
                        orBodyData = item
                    }
                }
                currentPosArray[2] += list[0].dataList!!.size
                orBodyData?.dataList?.addAll(list[0].dataList!!)
                bindHdlGraph()
            }
            "C00809" -> {
                // Same steps as the C00806 branch, using index 3 and the neutral fat graph.
                if (list[0].dataList!!.size+1 < 10) {
                    dataRequestFlagArray[3] = false
                }
                for (item in bodyDataList) {
                    if ("C00809" == item.itmCd) {
                        orBodyData = item
                    }
                }
                currentPosArray[3] += list[0].dataList!!.size
                orBodyData?.dataList?.addAll(list[0].dataList!!)
                bindNeutralFatGraph()
            }
        }
    }

    override fun updateView(list : MutableList<RS.MyBodyData>, isInitView : Boolean) {
        // bodyDataList is replaced before binding, since appendGraphData later looks items up in it.
        bodyDataList = list
        // On the first view, each position becomes the last index of its data: 5 points give 4,
        // and an empty list gives -1. Codes missing from positionMap are skipped, and a null
        // dataList throws.
        if (isInitView) {
            for (item in bodyDataList) {
                val pos = positionMap[item.itmCd]
                pos?.let {
                    currentPosArray[it] = item.dataList!!.size - 1
                }
            }
        }
        // All four graphs are rebound on every update, including items absent from the new list.
        bindTotalCholesterolGraph()
        bindLdlGraph()
        bindHdlGraph()
        bindNeutralFatGraph()
    }

    private fun bindTotalCholesterolGraph() {
        // "C00714" is the same group code requested in onCreate, and the second code picks this
        // graph's item. If the fragment has no context, both title strings are null.
        renderGraph(myBodyTotalCholesterol, totalCholesterolList, GraphType("C00714", "C00806"),
            GraphBackgroundLayout(llMyBodyTotalCholesterol, llNoDataTotalCholesterol),
            GraphTitleString(context?.getString(R.string.my_body_total_cholesterol),
                context?.getString(R.string.common_cholesterol_unit)))
    }

    private fun bindLdlGraph() {
        renderGraph(myBodyLdl, ldlCholesterolList, GraphType("C00714", "C00807"),
            GraphBackgroundLayout(llMyBodyLDLCholesterol, llNoDataLDLCholesterol),
            GraphTitleString(context?.getString(R.string.my_body_ldl_cholesterol),
                context?.getString(R.string.common_cholesterol_unit)))
    }

    private fun bindHdlGraph() {
        renderGraph(myBodyHdl, hdlCholesterolList, GraphType("C00714", "C00808"),
            GraphBackgroundLayout(llMyBodyHDLCholesterol, llNoDataHDLCholesterol),
            GraphTitleString(context?.getString(R.string.my_body_hdl_cholesterol),
                context?.getString(R.string.common_cholesterol_unit)))
    }

    private fun bindNeutralFatGraph() {
        renderGraph(myBodyNeutralFat, neutralFatList, GraphType("C00714", "C00809"),
            GraphBackgroundLayout(llMyBodyNeutralFat, llNoDataNeutralFat),
            GraphTitleString(context?.getString(R.string.my_body_neutral_fat),
                context?.getString(R.string.common_cholesterol_unit)))
    }

    /**
     * 날짜변경 이벤트
     */

    override fun onDateChanged(date: String) {
        // The host is told of the deletion only when it is a MyBodyDetailActivity; another host
        // just gets the lists trimmed.
        if (context is MyBodyDetailActivity) {
            (context as MyBodyDetailActivity).setIsDelete(true)
        }
        // The same date is removed from all four lists, whichever graph triggered the change.
        removeByDate(totalCholesterolList, date)
        removeByDate(ldlCholesterolList, date)
        removeByDate(hdlCholesterolList, date)
        removeByDate(neutralFatList, date)
    }

    override fun refreshGraph(list : MutableList<RS.MyBodyData>, date: String) {
        for (item in list) {
            // only the four cholesterol items get their data sorted
            val matchedData = when(item.itmCd) {
                "C00806" -> {
                    totalCholesterolData = item
                    item
                }
                "C00807" -> {
                    ldlCholesterolData = item
                    item
                }
                "C00808" -> {
                    hdlCholesterolData = item
                    item
                }
                "C00809" -> {
                    neutralFatData = item
                    item
                }
                else -> null
            }
            matchedData?.let {
                // Sorting with the inherited comparator happens before markDeleted, so that step
                // sees ordered data.
                Collections.sort(it.dataList, comparator)
            }
        }
        // Each call passes the item's fixed index; a field still null because its code never
        // arrived is passed as null.
        markDeleted(totalCholesterolData, date, 0)
        markDeleted(ldlCholesterolData, date, 1)
        markDeleted(hdlCholesterolData, date, 2)
        markDeleted(neutralFatData, date, 3)
    }
}
