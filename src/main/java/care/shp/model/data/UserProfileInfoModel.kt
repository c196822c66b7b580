/*
 * Carries a user's account, sign-in and profile fields, where several getters turn a stored null
 * into an empty string and two fall back to a fixed code when the value is empty. It can be built
 * empty or copied from a CommonProfileModel. The copy fills only the profile fields and leaves
 * account, SNS, terms and sign-up fields at their defaults. The nested Terms class holds the
 * agreement flags kept in the trms list.
 */
package care.shp.model.data

import care.shp.library.util.StringUtil
import java.io.Serializable

class UserProfileInfoModel : Serializable {

    /*--------------------------------------------------------------------------------------------*/

    var usrId: String? = null
        get() = if (field == null) "" else field

    /**
     * The getter returns the stored value only when StringUtil.isNotEmpty accepts it, and
     * otherwise the fixed code, so assigning null or blank cannot clear this value for readers.
     */
    var usrClsfctnCd: String? = null
        get() = if (StringUtil.isNotEmpty(field)) field else "C02904"

    /**
     * A val with an initializer, so every instance carries the same code and nothing can change
     * it.
     */
    val bndVrsnCd: String = "C03100"

    /**
     * Null reads back as an empty string, but a stored empty string is returned unchanged.
     */
    var password: String? = null
        get() = if (field == null) "" else field

    var mailAuthSeq: Int = 0

    /**
     * Has no defaulting getter, unlike its neighbours, so it can read as null.
     */
    var devId: String? = null

    var snsType: String? = null
        get() = if (field == null) "" else field

    var snsToken: String? = null
        get() = if (field == null) "" else field

    var birthDate: String? = null
        get() = if (field == null) "" else field

    var nickName: String? = null
        get() = if (field == null) "" else field

    /**
     * Same fallback rule as usrClsfctnCd: an empty or null gender reads as the fixed code.
     */
    var gender: String? = null
        get() = if (StringUtil.isNotEmpty(field)) field else "C01602"

    /*--------------------------------------------------------------------------------------------*/

    var adjunctionInformation: String? = null

    /**
     * 체중
     */
    var weight: Double = 0.0

    /**
     * 키
     */
    var height: Double = 0.0

    /**
     * 업무구분 코드
     */
    var workPlaceId: String? = null

    /**
     * 업무구분 코드2
     */
    var workPlaceId2: String? = null

    /**
     * 업무구분 코드3
     */
    var workPlaceId3: String? = null

    /**
     * 간호업무종 코드
     */
    var restaurantId: String? = null

    /**
     * 간호업무종 코드2
     */
    var restaurantId2: String? = null

    /**
     * 간호업무종 코드3
     */
    var restaurantId3: String? = null

    /**
     * 근무형태 코드
     */
    var workFormCd: String? = null

    /**
     * 관심분류 코드
     */
    var intnClsfctnCd: String? = null

    /**
     * The copy constructor does not set this field, so it stays null there.
     */
    var wrkPlccd: String? = null

    /**
     * Needed because a class with only secondary constructors gets no implicit no-argument
     * constructor.
     */
    constructor() {
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * [데이터 변환] CommonProfileModel -> UserProfileInfoModel
     */
    constructor(profile: CommonProfileModel) {
        // Copies through the setters, so the getter fallbacks still apply when these fields are
        // read.
        this.birthDate = profile.birthDate
        // The raw profile value is stored, and the default code only appears when gender is read.
        this.gender = profile.gender

        this.nickName = profile.nickName
        this.adjunctionInformation = profile.adjunctionInformation

        this.weight = profile.weight
        this.height = profile.height

        this.workPlaceId = profile.workPlaceId
        this.workPlaceId2 = profile.workPlaceId2
        this.workPlaceId3 = profile.workPlaceId3

        this.restaurantId = profile.restaurantId
        this.restaurantId2 = profile.restaurantId2
        this.restaurantId3 = profile.restaurantId3

        this.intnClsfctnCd = profile.intnClsfctnCd
        this.workFormCd = profile.workFormCd
    }

    /*--------------------------------------------------------------------------------------------*/

    class Terms : Serializable {
        var trmsNmbr: String? = null
        var emailAgrmntYn: String? = null
        var trmsAgrmntYn: String? = null
    }

    /*--------------------------------------------------------------------------------------------*/

    // 가입시 데이터 변수
    //받는 데이터..
    var otpCrtfdNmbr: String? = null
        get() = if (field == null) "" else field

    var cfcMappingYn: String? = null
    var recommendUsrId: String? = null
    var cfcDuplicateYn: String? = null
    var cfcUserId: String? = null

    var prflSetYn: String? = null

    /**
     * A nullable list of agreement records, null until set.
     */
    var trms: List<Terms>? = null

    var isCompany : Boolean = false

    /**
     * 추가정보 입력 데이터
     */
    var thumbnailUrl: String? = null
    var firstRegDatetime: String? = null

    /*--------------------------------------------------------------------------------------------*/
}
