/*
 * Holds a user's profile as mutable properties: identity, body measurements, up to three workplace
 * and restaurant pairs, fitness membership fields, and two nested groups of related values. Every
 * property has a default, so a fresh instance is usable before anything is set. clone builds a new
 * instance and copies each property across one by one, so a caller can change the copy's top-level
 * fields without touching the source.
 */
package care.shp.model.data

class CommonProfileModel {
    /**
     * Non-null and starts empty, unlike most of the other text properties, so readers need no null
     * check, and the empty string is its only unset state.
     */
    var usrId: String = ""
    var gender: String? = null
    var birthDate: String? = null
    var nickName: String? = null
    var height: Double = 0.0
    var weight: Double = 0.0
    var adjunctionInformation: String? = null
    var bndVrsnCd: String? = null
    var userName: String? = null
    /**
     * Starts at 35 rather than 0, so a profile whose age is never assigned still reports 35.
     */
    var age: Int = 35
    var workPlaceId: String? = null
    var workPlaceNm: String? = null
    var workPlaceId2: String? = null
    var workPlaceNm2: String? = null
    var workPlaceId3: String? = null
    var workPlaceNm3: String? = null
    /**
     * The three restaurant pairs are non-null and default to empty strings, whereas the matching
     * workplace pairs above are nullable and default to null.
     */
    var restaurantId: String = ""
    var restaurantNm: String = ""
    var restaurantId2: String = ""
    var restaurantNm2: String = ""
    var restaurantId3: String = ""
    var restaurantNm3: String = ""
    var ftnsId: String? = null
    var ftnsNm: String? = null
    var intnClsfctnCd: String? = null
    var profileImgUrl: String? = null
    var workFormCd: String? = null
    var cfcUsrYn: String? = null
    var ctmsPrgSeq: String? = null
    var usrClsfctnCd: String? = null
    var cfcDevId: String? = null
    var cfcInfo: CfcInfo? = null
    var ctmsMsgViewUrl: String? = null
    var prflSetYn: String? = null
    var siteNm: String? = null
    var memberNo: String? = null
    var debugYn: String? = null
    var ftnsCardNo: String? = null
    var piProfileInfo: PIFitnessProfile? = null  // 피아이 피트니스 사용자 프로파일

    // 얕은 복사: cfcInfo, piProfileInfo 는 같은 객체를 공유함
    fun clone(): CommonProfileModel {
        // The copy starts from defaults and then has each property overwritten; a property added
        // to the class but not assigned below would silently keep its default in the copy.
        val clone = CommonProfileModel()
        clone.usrId = usrId
        clone.gender = gender
        clone.birthDate = birthDate
        clone.nickName = nickName
        clone.height = height
        clone.weight = weight
        clone.adjunctionInformation = adjunctionInformation
        clone.bndVrsnCd = bndVrsnCd
        clone.userName = userName
        clone.age = age
        clone.workPlaceId = workPlaceId
        clone.workPlaceNm = workPlaceNm
        clone.workPlaceId2 = workPlaceId2
        clone.workPlaceNm2 = workPlaceNm2
        clone.workPlaceId3 = workPlaceId3
        clone.workPlaceNm3 = workPlaceNm3
        clone.restaurantId = restaurantId
        clone.restaurantNm = restaurantNm
        clone.restaurantId2 = restaurantId2
        clone.restaurantNm2 = restaurantNm2
        clone.restaurantId3 = restaurantId3
        clone.restaurantNm3 = restaurantNm3
        clone.ftnsId = ftnsId
        clone.ftnsNm = ftnsNm
        clone.intnClsfctnCd = intnClsfctnCd
        clone.profileImgUrl = profileImgUrl
        clone.workFormCd = workFormCd
        clone.cfcUsrYn = cfcUsrYn
        clone.ctmsPrgSeq = ctmsPrgSeq
        clone.usrClsfctnCd = usrClsfctnCd
        clone.cfcDevId = cfcDevId
        clone.cfcInfo = cfcInfo
        clone.ctmsMsgViewUrl = ctmsMsgViewUrl
        clone.prflSetYn = prflSetYn
        clone.siteNm = siteNm
        clone.memberNo = memberNo
        clone.debugYn = debugYn
        clone.ftnsCardNo = ftnsCardNo
        clone.piProfileInfo = piProfileInfo
        return clone
    }

    /**
     * Plain holder of nullable strings reached through cfcInfo; it has no copy method of its own.
     */
    class CfcInfo {
        var account: String? = null
        var cfcUserYn: String? = null
        var cfcFtnsId: String? = null
        var cfcFtnsNm: String? = null
        var cfcDvcId: String? = null
        var major: String? = null
        var minor: String? = null
        var nfcData: String? = null
        var lockerNum: String? = null
    }

    /**
     * Nullable-string holder reached through piProfileInfo; like CfcInfo, it has no copy method of
     * its own.
     */
    class PIFitnessProfile {
        var piUserId: String? = null
        var mbrGradeCd: String? = null
        var piUserNm: String? = null
        var ftnsRstrtNm: String? = null
        var brchNo: String? = null
        var unMbrNo: String? = null
    }
}
