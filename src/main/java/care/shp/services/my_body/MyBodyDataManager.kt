/*
 * Holds fixed catalogs for body measurement entry and a health check form in one singleton. Five
 * measurement groups are built once as MyBodyListItem lists; each item carries its code, unit,
 * maxProgress, and input bounds and format. myBodyListDataMappers wraps the groups with a category
 * code, and getMyBodyTabIndex turns that code back into the group's position. The items' inputItem
 * and info fields are mutable and the lists are singletons, so anything written into them is seen
 * by every later reader.
 */
package care.shp.services.my_body

import android.content.Context
import care.shp.R
import care.shp.services.my_body.model.MyBodyRecentInfoModel

object MyBodyDataManager {
    // 체중 - C00801
    // BMI - C00804
    // 허리둘레 - C00803
    // 체지방률 - C00805
    // 복부지방률 - C00820
    // 골격근량 - C00827
    // 체수분 - C00828
    val bodyInfoItems = arrayListOf(
        MyBodyListItem("체중", "C00801", "kg", inputItem = MyBodyInputItem(minValue = 1f, maxValue = 500f, format = "#.#"), isNecessary = true),
        MyBodyListItem("BMI", "C00804", "㎏/㎡", 4, inputItem = MyBodyInputItem(minValue = 0f, maxValue = 0f, format = "#.##")),
        MyBodyListItem("허리둘레", "C00803", "cm", 2, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
        MyBodyListItem("체지방률", "C00805", "%", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 100f, format = "#.#")),
        MyBodyListItem("복부지방률", "C00820", "", 3, inputItem = MyBodyInputItem(minValue = 0f, maxValue = 100f, format = "#.##")),
        MyBodyListItem("골격근량", "C00827", "kg", inputItem = MyBodyInputItem(minValue = 1f, maxValue = 500f, format = "#.#")),
        MyBodyListItem("체수분", "C00828", "L", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 100f, format = "#.##")),
    )

    // 총 콜레스테롤 - C00806
    // LDL 콜레스테롤 - C00807
    // HDL 콜레스테롤 - C00808
    // 중성지방 - C00809
    val cholesterolItems = arrayListOf(
        MyBodyListItem("총 콜레스테롤", "C00806", "mg/dL", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
        MyBodyListItem("LDL 콜레스테롤", "C00807", "mg/dL", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
        MyBodyListItem("HDL 콜레스테롤", "C00808", "mg/dL", 2, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
        MyBodyListItem("중성지방", "C00809", "mg/dL", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
    )

    // AST - C00814
    // ALT - C00815
    // r-GTP - C00816
    val liverFunctionItems = arrayListOf(
        MyBodyListItem("AST", "C00814", "IU/L", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 500f)),
        MyBodyListItem("ALT", "C00815", "IU/L", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 500f)),
        MyBodyListItem("r-GTP", "C00816", "IU/L", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 500f)),
    )

    // 수축기 - C00812
    // 이완기 - C00813
    val bloodPressureItems = arrayListOf(
        MyBodyListItem("수축기", "C00812", "mmHg", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f), isNecessary = true),
        MyBodyListItem("이완기", "C00813", "mmHg", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f), isNecessary = true),

        )

    // 공복혈당 - C00810
    // 당화혈색소 - C00811
    val bloodSugarItems = arrayListOf(
        MyBodyListItem("공복혈당", "C00810", "mg/dL", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 999f)),
        MyBodyListItem("당화혈색소", "C00811", "%", 3, inputItem = MyBodyInputItem(minValue = 1f, maxValue = 100f, format = "#.#"))
    )

    // 강제 입력 Code
    // 체중 - C00801
    // 수축기 - C00812
    // 이완기 - C00813
    private val forceInputCodes = arrayListOf("C00801", "C00812", "C00813")

    /**
     * Resolves a level label to a color int. Null or any unlisted label falls to the gray default;
     * for example, "표준" gives color_63c2d0, the same as "정상" and "적정".
     */
    fun getTextColor(context: Context, level: String?): Int {
        var color = R.color.color_b3b3b3
        when (level) {
            "정상" -> color = R.color.color_63c2d0
            "적정" -> color = R.color.color_63c2d0
            "표준" -> color = R.color.color_63c2d0
            "높음" -> color = R.color.color_ff6000
            "경계" -> color = R.color.color_ffc251
            "낮음" -> color = R.color.color_2191ff
            "약간높음" -> color = R.color.color_ffc251
            "표준 외" -> color = R.color.color_898989
        }

        return context.getColor(color)
    }

    /**
     * A getter, so each access builds a new outer list and new wrappers, but the item lists inside
     * are the same shared objects, and values set on items survive between calls. The order here
     * must match getMyBodyTabIndex: C00713 sits at index 3 in both.
     */
    val myBodyListDataMappers get() = arrayListOf(
        MyBodyListData("신체정보", "C00711", bodyInfoItems),
        MyBodyListData("콜레스테롤", "C00714", cholesterolItems),
        MyBodyListData("간기능", "C00715", liverFunctionItems),
        MyBodyListData("혈압", "C00713", bloodPressureItems),
        MyBodyListData("혈당", "C00712", bloodSugarItems),
    )

    data class MyBodyListData(
        val title: String,
        val category: String,
        val itemList: ArrayList<MyBodyListItem>
    )

    /**
     * isNecessary is true only for weight, systolic and diastolic, the same codes as
     * forceInputCodes, so the two must change together.
     */
    data class MyBodyListItem(
        val title: String,
        val itemCode: String,
        val unit: String? = null,
        val maxProgress: Int = 0,
        var inputItem: MyBodyInputItem = MyBodyInputItem(),
        var info: MyBodyRecentInfoModel.RS.MyBodyInfo? = null,
        var isNecessary: Boolean = false
    )

    data class MyBodyInputItem(
        var value: String = "",
        var minValue: Float = 0f,
        var maxValue: Float = 0f,
        var format: String = "#,###" // 없을시 #,###
    )

    /**
     * The primary constructor makes a text field whose min and max default to -1, and the
     * secondary one makes a radio field with no hint or unit.
     */
    class CheckListItem(
        var title: String,
        var hint: String?,
        var unit: String?,
        var min: Float = -1f,
        var max: Float = -1f,
        var format: String? = null // 없을시 null
    ) {
        // 라디오 버튼 항목은 hint, unit 이 없음
        constructor(title: String, buttonTextList: MutableList<ViewInfo>) : this(title, null, null) {
            // The primary constructor and the property initializers, including type = INPUT_TEXT,
            // run before this body, so this assignment is what leaves radio items as RADIO_BUTTON.
            type = RADIO_BUTTON
            this.radioButtonTextList = buttonTextList
        }

        var type: Int = INPUT_TEXT
        var value: String = ""
        // Stays null for text fields; only the radio constructor sets it.
        var radioButtonTextList: MutableList<ViewInfo>? = null

        companion object {
            const val INPUT_TEXT = 0
            const val RADIO_BUTTON = 10
        }
    }

    /**
     * Pairs a label with its value code, such as 남자 with C01601 or 예 with Y.
     */
    data class ViewInfo(val title: String, val value: String)

    /**
     * Radio items carry their choices, and text items carry their bounds and the #,### format. The
     * instances are shared, so each value field keeps whatever was last set.
     */
    val healthCheckListItems = arrayListOf(
        CheckListItem("나이", "나이 입력", "세", 1f, 150f, format = "#,###"),
        CheckListItem("성별", mutableListOf(ViewInfo("남자", "C01601"), ViewInfo("여자", "C01602"))),
        CheckListItem("총 콜레스테롤", "총 콜레스테롤 입력", "mg/dl", 1f, 999f, format = "#,###"),
        CheckListItem("HDL 콜레스테롤", "HDL 콜레스테롤 입력", "mg/dl", 1f, 999f, format = "#,###"),
        CheckListItem("수축기 혈압", "수축기 혈압 입력", "mmHg", 1f, 999f, format = "#,###"),
        CheckListItem("흡연여부", mutableListOf(ViewInfo("예", "Y"), ViewInfo("아니오", "N"))),
        CheckListItem("혈압약 복용 여부", mutableListOf(ViewInfo("예", "Y"), ViewInfo("아니오", "N"))),
    )

    /**
     * Returns the same list object, not a copy, so changes made through either name show through
     * both.
     */
    val healthCheckListItem get() = healthCheckListItems

    /**
     * Checks membership in the three codes; any other string, including a category code, gives
     * false.
     */
    fun isForceInputItem(code: String): Boolean = forceInputCodes.contains(code)

    /**
     * Maps a category code to its group's position in myBodyListDataMappers; for example, C00711
     * gives 0. Any other code gives 5, one past the last of the five groups.
     */
    fun getMyBodyTabIndex(code: String) = when (code) {
        "C00711" -> 0
        "C00714" -> 1
        "C00715" -> 2
        "C00713" -> 3
        "C00712" -> 4
        else -> 5
    }
}
