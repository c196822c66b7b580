/*
 * Holds one challenge program registration as nullable strings, each defaulting to null so a
 * response may omit any of them; the join response carries it as joinPrgInfo.
 */
package care.shp.services.challenge.model

data class ChallengeRegistrationData(
    var prgSeq:String?=null,
    var prgSts:String?=null,
    var prgTitle:String?=null,
    var prgComNm:String?=null,
    var usrId:String?=null,
    var teamCd:String?=null,
    var joinYn:String?=null,
    var joinUsrNm:String?=null,
    var joinUsrHpNo:String?=null,
    var joinUsrCmpnNo:String?=null,
    var joinUsrDept:String?=null,
    var clgPtcptTyp:String?=null
)
