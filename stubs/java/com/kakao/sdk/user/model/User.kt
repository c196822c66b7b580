// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user) user models: the fields the app reads.
// The stand-in never returns a user (nobody is signed in).
package com.kakao.sdk.user.model

data class User(
    val id: Long? = null,
    val kakaoAccount: Account? = null
)

data class Account(
    val profileNeedsAgreement: Boolean? = null,
    val profileNicknameNeedsAgreement: Boolean? = null,
    val profileImageNeedsAgreement: Boolean? = null,
    val profile: Profile? = null,
    val emailNeedsAgreement: Boolean? = null,
    val email: String? = null,
    val ageRangeNeedsAgreement: Boolean? = null,
    val ageRange: AgeRange? = null,
    val birthdayNeedsAgreement: Boolean? = null,
    val birthday: String? = null,
    val genderNeedsAgreement: Boolean? = null,
    val gender: Gender? = null
)

data class Profile(
    val nickname: String? = null,
    val profileImageUrl: String? = null,
    val thumbnailImageUrl: String? = null
)

enum class Gender { FEMALE, MALE, UNKNOWN }

enum class AgeRange {
    AGE_0_9, AGE_10_14, AGE_15_19, AGE_20_29, AGE_30_39, AGE_40_49, AGE_50_59, AGE_60_69,
    AGE_70_79, AGE_80_89, AGE_90_ABOVE, UNKNOWN
}
