/*
 * Shows seven body measurements as separate graphs: weight, BMI, waist, body fat, abdominal fat,
 * muscle and water. Each has its own section layout, no-data layout and MyBodyView. Each item code
 * is tied to a fixed index 0–6 through positionMap. That index selects its slot in currentPosArray
 * and dataRequestFlagArray and is the number passed to markDeleted. onCreate requests today's data
 * and onCreateView binds the views. updateView, refreshGraph and appendGraphData then load rows
 * into bodyDataList or the per-item fields and rebind graphs through renderGraph. A scroll index
 * given to create() scrolls the page once, after the first layout that follows updateView.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.model.data.GraphModel
import care.shp.model.server.MyBodyDetailModel
import care.shp.services.dashboard.menu.customview.MyBodyView
import care.shp.services.my_body.activity.MyBodyDetailActivity
import java.util.Collections

/**
 * Uses the base MyBodyFragment's positionMap, currentPosArray, dataRequestFlagArray, bodyDataList,
 * comparator and request/render helpers; this class only supplies the seven items.
 */
class MyBodyObesityFragment : MyBodyFragment() {
	// ----------------------------------------------------------------- 하위 view
	//region 사용자별 변동 데이터 보여줄 그래프들
	private lateinit var weightView: MyBodyView
	private lateinit var bmiView: MyBodyView
	private lateinit var waistView: MyBodyView
	private lateinit var bodyFatView: MyBodyView
	private lateinit var abdominalFatView: MyBodyView
	private lateinit var waterView: MyBodyView
	private lateinit var muscleView: MyBodyView

	//endregion

	//region 사용자별 데이터가 없는 경우
	private lateinit var noDataWeightLayout: LinearLayout
	private lateinit var noDataBmiLayout: LinearLayout
	private lateinit var noDataWaistLayout: LinearLayout
	private lateinit var noDataBodyFatLayout: LinearLayout
	private lateinit var noDataAbdominalFatLayout: LinearLayout
	private lateinit var noDataMuscleLayout: LinearLayout
	private lateinit var noDataWaterLayout: LinearLayout
	//endregion

	//region 기타 view

	private lateinit var scrollView: NestedScrollView
	private lateinit var weightLayout: LinearLayout
	private lateinit var bmiLayout: LinearLayout
	private lateinit var waistLayout: LinearLayout
	private lateinit var bodyFatLayout: LinearLayout
	private lateinit var abdominalFatLayout: LinearLayout
	private lateinit var muscleLayout: LinearLayout
	private lateinit var waterLayout: LinearLayout
	private lateinit var noDataLayout: LinearLayout

	/** 사용자별 데이터를 가지고 있는 변수들 */
	private var weightData: MyBodyDetailModel.RS.MyBodyData? = null
	private var bmiData: MyBodyDetailModel.RS.MyBodyData? = null
	private var waistData: MyBodyDetailModel.RS.MyBodyData? = null
	private var bodyFatData: MyBodyDetailModel.RS.MyBodyData? = null
	private var abdominalFatData: MyBodyDetailModel.RS.MyBodyData? = null
	private var waterData: MyBodyDetailModel.RS.MyBodyData? = null
	private var muscleData: MyBodyDetailModel.RS.MyBodyData? = null

	/**
	 * This class never reassigns these lists; the same instance goes to renderGraph on every
	 * rebind and to removeByDate on a date change, so its contents outlive each rebind.
	 */
	private val weightList: MutableList<GraphModel> = mutableListOf()
	private val bmiList: MutableList<GraphModel> = mutableListOf()
	private val waistList: MutableList<GraphModel> = mutableListOf()
	private val bodyFatList: MutableList<GraphModel> = mutableListOf()
	private val abdominalFatList: MutableList<GraphModel> = mutableListOf()
	private val waterList: MutableList<GraphModel> = mutableListOf()
	private val muscleList: MutableList<GraphModel> = mutableListOf()

	// 비만 추가 스크롤 변수
	private var scrollIndexItemCode = -1

	//endregion

	init {
		// Both arrays have one slot per index in positionMap; every flag starts true, and only
		// appendGraphData clears one, when a short page arrives.
		currentPosArray = IntArray(7)
		dataRequestFlagArray = BooleanArray(7) { true }
	}

	override fun setupViews() {
		// These indices must match the slot numbers hard-coded in appendGraphData and
		// refreshGraph; muscle is 5 and water is 6, although the fields declare water before
		// muscle.
		positionMap["C00801"] = 0 // weight
		positionMap["C00804"] = 1 // bmi
		positionMap["C00803"] = 2 // waist
		positionMap["C00805"] = 3 // bodyFat
		positionMap["C00820"] = 4 // abdominalFat
		positionMap["C00827"] = 5 // muscle
		positionMap["C00828"] = 6 // water
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestType = 0

		requestDetail(DateUtil.getTodayDate(), "C00711")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view: View = inflater.inflate(R.layout.fragment_my_body_obesity, container, false)

		scrollView = view.findViewById(R.id.sv_is_data)
		noDataLayout = view.findViewById(R.id.ll_no_data)
		bodyImageView = view.findViewById(R.id.iv_no_data)

		weightLayout = view.findViewById(R.id.ll_my_body_weight)
		bmiLayout = view.findViewById(R.id.ll_my_body_bmi)
		waistLayout = view.findViewById(R.id.ll_my_body_waist)
		bodyFatLayout = view.findViewById(R.id.ll_my_body_fat)
		abdominalFatLayout = view.findViewById(R.id.ll_my_body_abdominal_fat)
		muscleLayout = view.findViewById(R.id.ll_my_body_muscle)
		waterLayout = view.findViewById(R.id.ll_my_body_water)

		noDataWeightLayout = view.findViewById(R.id.ll_no_data_weight)
		noDataBmiLayout = view.findViewById(R.id.ll_no_data_bmi)
		noDataWaistLayout = view.findViewById(R.id.ll_no_data_waist_measurement)
		noDataBodyFatLayout = view.findViewById(R.id.ll_no_data_body_fat_ratio)
		noDataAbdominalFatLayout = view.findViewById(R.id.ll_no_data_abdominal_fat)
		noDataMuscleLayout = view.findViewById(R.id.ll_no_data_body_muscle)
		noDataWaterLayout = view.findViewById(R.id.ll_no_data_body_water)

		weightView = view.findViewById(R.id.my_body_weight)
		bmiView = view.findViewById(R.id.my_body_bmi)
		waistView = view.findViewById(R.id.my_body_waist)
		bodyFatView = view.findViewById(R.id.my_body_fat)
		abdominalFatView = view.findViewById(R.id.my_body_abdominal_fat)
		waterView = view.findViewById(R.id.my_body_body_water)
		muscleView = view.findViewById(R.id.my_body_body_muscle)

		// Falls back to -1 when there are no arguments or no such key, which leaves the page
		// unscrolled.
		scrollIndexItemCode = arguments?.getInt("my_body_scroll_index", -1) ?: -1

		return view
	}

	/**
	 * 실질적으로 만들어낸 view에 데이터를 입혀줌. 그 중에서 graph를 다루는 부분
	 */
	override fun updateView(list: MutableList<MyBodyDetailModel.RS.MyBodyData>, isInitView: Boolean) {
		bodyDataList = list

		// 그래프에 뿌려줄 함수 실행
		if (isInitView) {
			// On the first fill each item's cursor points at its last row: a dataList of 10 rows
			// gives currentPosArray[index] = 9. Codes missing from positionMap are skipped, and a
			// mapped item must carry a non-null dataList.
			bodyDataList.forEach { data: MyBodyDetailModel.RS.MyBodyData ->
				var dataIndex = positionMap[data.itmCd]
				if (dataIndex != null) {
					currentPosArray[dataIndex] = data.dataList!!.size - 1
				}
			}
		}

		// All seven graphs are rebound on every call, not only on the first fill.
		bindWeight()
		bindBmi()
		bindWaist()
		bindBodyFat()
		bindAbdominalFat()
		bindMuscle()
		bindWater()

		// Only a positive index scrolls, so both -1 and 0 leave the page where it is.
		if (scrollIndexItemCode > 0) {
			// scrollview 설정하기
			val childAt: View = scrollView.getChildAt(0)
			// Child tops are known only after layout has run, so the offset is read in a global
			// layout callback rather than right after binding.
			childAt.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					val viewGroup = childAt as ViewGroup
					var count = 0
					var scrollHeight = 0
					for (view in viewGroup.children) {
						count++

						if (count <= (scrollIndexItemCode + 1) * 2) {
							if (view.top > 0) {
								scrollHeight = view.top
							}
						}
					}
					scrollView.smoothScrollTo(0, scrollHeight)

					// Reset so that later updateView calls, such as those after paging, do not add
					// another scroll listener.
					scrollIndexItemCode = -1

					// Remove the listener to prevent this method from being called multiple times
					viewGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
				}
			})
		}
	}

	/**
	 * Sets the delete flag on the host only when it is a MyBodyDetailActivity; any other host
	 * skips that step and still gets the removeByDate calls below.
	 */
	override fun onDateChanged(date: String) {
		if (context is MyBodyDetailActivity) {
			(context as MyBodyDetailActivity).setIsDelete(true)
		}

		// 나의 기록 리스트 삭제
		removeByDate(weightList, date)
		removeByDate(bmiList, date)
		removeByDate(waistList, date)
		removeByDate(bodyFatList, date)
		removeByDate(abdominalFatList, date)
		removeByDate(muscleList, date)
		removeByDate(waterList, date)
	}

	/**
	 * 서버에서 받아온 데이터가 있을때, 처리 하는 부분.
	 */
	override fun refreshGraph(list: MutableList<MyBodyDetailModel.RS.MyBodyData>, date: String) {
		// Must run first: it sorts each matched item's rows and fills the per-item fields that the
		// markDeleted calls below read, each with the slot number from positionMap.
		assignDataByItemCode(list)

		// 받아온 데이터가 있을때, 이를 가지고 재가공 하는 부분
		markDeleted(weightData, date, 0)
		markDeleted(bmiData, date, 1)
		markDeleted(waistData, date, 2)
		markDeleted(bodyFatData, date, 3)
		markDeleted(abdominalFatData, date, 4)
		markDeleted(muscleData, date, 5)
		markDeleted(waterData, date, 6)
	}

	override fun appendGraphData(
		itemCode: String,
		list: MutableList<MyBodyDetailModel.RS.MyBodyData>
	) {
		// Only the first entry is read, so list must hold at least one item; a null dataList ends
		// the call without touching any state.
		val myBodyData = list[0]
		val myBodyDataList = myBodyData.dataList
		if (myBodyDataList == null) {
			return
		}

		// 이전에 가지고 있던 데이터에 수가 적으면(목표물 10개인 경우에 9개 밖엔 못가지고 오는 경우에) 더이상 데이터가 없다는 것으로 판단.
		when (itemCode) {
			"C00801" -> {
				// A page of fewer than nine rows clears this item's flag: 8 rows gives 8+1 = 9 <
				// 10 and clears it, while 9 rows gives 10 and leaves it set.
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[0] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				// If bodyDataList holds this code more than once, the last match is the one that
				// gets the new rows.
				for (bodyData in bodyDataList) {
					if ("C00801" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				// The cursor advances by the rows received: a cursor of 9 after 10 rows becomes 17
				// after an 8-row page, the last index of the 18 combined rows.
				currentPosArray[0] += myBodyDataList.size

				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				// Only this item's graph is rebound; an item code outside the seven cases matches
				// no branch and changes nothing.
				bindWeight()
			}
			"C00804" -> {
				// Same steps as the weight case, on slot 1; each later case uses its own
				// positionMap slot.
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[1] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00804" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[1] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindBmi()
			}
			"C00803" -> {
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[2] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00803" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[2] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindWaist()
			}
			"C00805" -> {
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[3] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00805" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[3] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindBodyFat()
			}
			"C00820" -> {
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[4] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00820" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[4] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindAbdominalFat()
			}
			"C00827" -> {
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[5] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00827" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[5] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindMuscle()
			}
			"C00828" -> {
				// Water uses slot 6 and muscle slot 5, the same as in positionMap and
				// refreshGraph.
				if (myBodyDataList.size + 1 < 10) {
					dataRequestFlagArray[6] = false
				}
				var targetData: MyBodyDetailModel.RS.MyBodyData? = null
				for (bodyData in bodyDataList) {
					if ("C00828" == bodyData.itmCd) {
						targetData = bodyData
					}
				}
				currentPosArray[6] += myBodyDataList.size
				if (targetData != null) {
					val dataList = targetData.dataList
					dataList?.addAll(myBodyDataList)
				}
				bindWater()
			}
		}
	}

	override fun shouldFinish(): Boolean {
		// The nested ifs act as one AND: this returns true only when all seven section layouts are
		// GONE, and a VISIBLE or INVISIBLE section gives false.
		if (bmiLayout.visibility == View.GONE) if (abdominalFatLayout.visibility == View.GONE) if (weightLayout.visibility == View.GONE) {
			if (waistLayout.visibility == View.GONE) if (bodyFatLayout.visibility == View.GONE) if (waterLayout.visibility == View.GONE) if (muscleLayout.visibility == View.GONE) {
				return true
			}
		}
		return false
	}

	// ---------------------------------------------------------------- UI setter

	private fun bindWeight() {
		// Every bind pairs the shared code C00711 with this item's code, the section and no-data
		// layouts, and a localized title and unit, then passes them to renderGraph with the item's
		// list. Titles are null when the fragment has no context.
		val graphType: GraphType = GraphType("C00711", "C00801")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(weightLayout, noDataWeightLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_weight), context?.getString(R.string.common_unit_kg_lower)
		)
		renderGraph(weightView, weightList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindBmi() {
		val graphType: GraphType = GraphType("C00711", "C00804")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(bmiLayout, noDataBmiLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_bmi), context?.getString(R.string.common_unit_bmi_lower)
		)
		renderGraph(bmiView, bmiList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindWaist() {
		val graphType: GraphType = GraphType("C00711", "C00803")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(waistLayout, noDataWaistLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_waist_measurement_word),
			context?.getString(R.string.common_unit_cm)
		)
		renderGraph(waistView, waistList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindBodyFat() {
		val graphType: GraphType = GraphType("C00711", "C00805")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(bodyFatLayout, noDataBodyFatLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_body_fat_word), context?.getString(R.string.common_unit_percent)
		)
		renderGraph(bodyFatView, bodyFatList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindAbdominalFat() {
		val graphType: GraphType = GraphType("C00711", "C00820")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(abdominalFatLayout, noDataAbdominalFatLayout)
		// Abdominal fat passes a title but no unit string.
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_abdominal_fat), null
		)
		renderGraph(abdominalFatView, abdominalFatList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindWater() {
		val graphType: GraphType = GraphType("C00711", "C00828")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(waterLayout, noDataWaterLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_water), context?.getString(R.string.common_unit_L)
		)
		renderGraph(waterView, waterList, graphType, backgroundLayout, graphTitleString)
	}


	private fun bindMuscle() {
		val graphType: GraphType = GraphType("C00711", "C00827")
		val backgroundLayout: GraphBackgroundLayout = GraphBackgroundLayout(muscleLayout, noDataMuscleLayout)
		val graphTitleString: GraphTitleString = GraphTitleString(
			context?.getString(R.string.my_body_muscle), context?.getString(R.string.common_unit_kg_lower)
		)
		renderGraph(muscleView, muscleList, graphType, backgroundLayout, graphTitleString)
	}

	/**
	 * Sorts each matched item's dataList in place with the base comparator, which reorders the
	 * same list the caller's object holds. Unknown codes are left unsorted and leave the fields as
	 * they were. A matched item must have a non-null dataList.
	 */
	private fun assignDataByItemCode(list: MutableList<MyBodyDetailModel.RS.MyBodyData>): IntArray {
		for (myBodyData in list) {
			val itemCode = myBodyData.itmCd
			val data = when (itemCode) {
				"C00801" -> {
					weightData = myBodyData
					weightData
				}

				"C00804" -> {
					bmiData = myBodyData
					bmiData
				}

				"C00803" -> {
					waistData = myBodyData
					waistData
				}

				"C00805" -> {
					bodyFatData = myBodyData
					bodyFatData
				}

				"C00820" -> {
					abdominalFatData = myBodyData
					abdominalFatData
				}

				"C00827" -> {
					muscleData = myBodyData
					muscleData
				}

				"C00828" -> {
					waterData = myBodyData
					waterData
				}

				else -> null
			}

			if (data != null) {
				// 정렬하는 부분
				Collections.sort(data.dataList!!, comparator)
			}
		}
		// Returns the shared currentPosArray itself, which this method does not modify.
		return currentPosArray
	}

	companion object {
		/**
		 * Stores the index under the key that onCreateView reads; values of 0 or below disable the
		 * one-time scroll.
		 */
		fun create(scrollIndex: Int): MyBodyObesityFragment {
			val fragment = MyBodyObesityFragment()
			fragment.arguments = bundleOf("my_body_scroll_index" to scrollIndex)
			return fragment
		}
	}
}
