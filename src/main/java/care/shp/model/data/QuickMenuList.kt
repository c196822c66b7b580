package care.shp.model.data

import java.io.Serializable

/**
 * Items may reference QuickData and ExrcsDetails; exrcsDetails is never null and starts empty, but
 * its elements may be null.
 */
class QuickMenuList : Serializable {
    var dispYn: String? = null // 표시 여부
    var orderNo = 0 // 순서
    var type: String? = null
    var key: String? = null // spt_catdiv_cd(점수운동,운동,식단...) , quick_type(플랭크, 런지...), favorit(my 리스트)
    var value: String? = null // spt_catdiv_cd key값의 키값 C01, C02.... , favorit 내부 리스트 순서
    var name: String? = null
    var data: QuickData? = null
    var exrcsDetails: ArrayList<ExrcsDetails?> = ArrayList()

    /**
     * Being inner, each QuickData holds its QuickMenuList, which gets serialized along with it.
     */
    inner class QuickData : Serializable {
        var name: String? = null
        var exrcsClsFn: String? = null // 운동 부위
        var ioType: String? = null // IN: 실외, OUT: 실내, DEVICE: 기구
        var exrcsMetVal = 0.0 // calory
    }

    class ExrcsDetails : Serializable {
        var exerciseId: String? = null // 운동 아이디 (운동 seq)
        var exrcsIntnstyCd: String? = null // 운동 강도
        var exrcsMetVal = 0.0
    }
}
