package care.shp.model.data

import java.io.Serializable

class ShoesInfoModel : Serializable {

    /*
length	: 4	brand_name-name	: "신발 브랜드 이름"
length	: "null"	alias_name-name	: "신발 사용자정의명"
length	: 1	seq-name	: "신발 사용자별 seq"
length	: 8	need_rplce_yn-name	: "교체필요여부"
length	: 2	need_rplce_limit_dstnc_cnt-name	: "교체 필요 상한값"
length	: 16	totUseDstncVal-name	: "신발누적 거리값" : kilometer
     */

    var aliasName: String? = null
    /**
     * changeNeedYn is a Y/N string, and limitDistance is the distance at which replacement is
     * needed.
     */
    var seq: String? = null
    var changeNeedYn: String? = null
    var limitDistance = 0
    var totalUseDistance = 0.0 // kilometer
    var brandName: String? = null
}
