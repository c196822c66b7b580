/*
 * Extends the base food record with portion, grouping and selection state for a meal entry. The
 * ratio fields store percentages, so amount, amountString and calories derive servings from
 * whichever ratio alcoholYn selects. initSeq marks an item as created at one full serving, and the
 * title builder formats the name and brand for display.
 */
package care.shp.model.data

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import com.google.gson.Gson
import java.io.Serializable

open class MealFoodInfo : BaseMealFoodInfo(), Serializable {
    /**
     * 섭취 코드 값
     */
    var intkCntrlVl: Double? = null

    /**
     * 나의 음식 갯수(생성된 음식 클릭시)
     */
    var favfdCnt: Int? = null
    var favfdYn: String? = null

    /**
     * 임시 순번
     */
    var seq: Int = -1

    /**
     * 포함(복합) 음식(원인 코드 F가 햄버거 셋트라면 참조 음식에는 빅맥,감자,코카콜라가 존재함)
     */
    var referenceFoodList: MutableList<MealFoodInfo> = arrayListOf()


    var groupSeq: Int = -1

    var isCreated: Boolean = false
    var isSelected: Boolean = false
    var isPast: Boolean = false

    /**
     * Drinks use drinkRatio and other foods use intakeRatio, as a percent: 150 gives 1.5.
     */
    val amount: Double get() {
        return (if (StringUtil.isY(alcoholYn)) drinkRatio else intakeRatio) / 100
    }

    val amountLabel: String get() {
        return if (StringUtil.isY(alcoholYn)) "잔" else "인분"
    }

    /**
     * Whole amounts drop the decimal: 2.0 shows as 2인분, while 1.5 stays 1.5인분.
     */
    val amountString: String get() {
        return if (amount % 1 > 0) amount.toString() + amountLabel
        else amount.toInt().toString() +amountLabel
    }

    val calories: Double get() {
        return amount * intakeCalories
    }

    /**
     * Returns "name brand"; the brand part, from the end of the name onward, gets 14dp, gray and
     * normal style, and the first match of keyword is bolded, e.g. name 김밥 with brand X gives
     * spans from 2 to 4.
     */
    fun getFoodTitleSpannableString(context: Context, keyword: String = ""): SpannableString {
        val foodName = fdProduct ?: this.foodName
        val foodBrand = fdBrand
        val foodNameWithBrand = String.format("%s %s", foodName, foodBrand ?: "")
        // 키워드에서 음식명 위치 포인트
        val indexOf = foodNameWithBrand.indexOf(keyword)
        // 음식명에 brand 추가
        val result = SpannableString(foodNameWithBrand)
        result.setSpan(AbsoluteSizeSpan(DisplayUtil.convertDpToPixel(14f)), foodName?.length ?: 0, result.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(AbsoluteSizeSpan(DisplayUtil.convertDpToPixel(14f)), foodName?.length ?: 0 , result.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_898989)), foodName?.length ?: 0, result.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(StyleSpan(Typeface.NORMAL), foodName?.length ?: 0, result.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (indexOf >= 0) {
            result.setSpan(StyleSpan(Typeface.BOLD), indexOf, indexOf + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    /**
     * Resets the active ratio to 100, one serving, and stores -1 when attachSeq is null.
     */
    fun initSeq(attachSeq: Int? = this.attachSeq, seq: Int = this.seq) {
        this.seq = seq
        this.attachSeq = attachSeq ?: -1
        if (StringUtil.isY(alcoholYn)) drinkRatio = 100.0
        else                           intakeRatio = 100.0
        this.isCreated = true
    }

    val isPhotoData: Boolean get() {
        return coordinateInfo != null
    }

    /**
     * Round-trips through Gson under the BaseSaveMealFoodInfo type, so the result is a new object
     * built from the serialized fields.
     */
    fun toBaseSaveMealFoodInfo(): BaseSaveMealFoodInfo {
        val json = Gson().toJson(this, BaseSaveMealFoodInfo::class.java)
        return Gson().fromJson(json, BaseSaveMealFoodInfo::class.java)
    }
}
