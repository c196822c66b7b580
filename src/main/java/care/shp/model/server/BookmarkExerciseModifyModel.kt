/*
 * Describes a POST request that sends bookmark changes, each holding an order number, an exercise
 * ID and an optional deletion flag.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class BookmarkExerciseModifyModel(exrcsBkmkList: List<BookmarkExerciseModifyModel.RQ.BookmarkModifyExercise>) : BaseModel<BookmarkExerciseModifyModel.RQ, BookmarkExerciseModifyModel.RS>() {

    class RQ(var exrcsBkmkList: List<BookmarkModifyExercise>) : REQUEST() {
        data class BookmarkModifyExercise(
                var bkmkOrdNo: Int, // 즐겨찾기 순서 번호
                var exrcsId: String, // 운동ID
                var delYn : String? = null // 즐겨찾기 삭제 여부
        )
    }

    class RS : RESPONSE()

    init {
        setServiceAPI("/api/settings-tmp/exrcs/bookmark/update")
        setHttpMethod("POST")
        /**
         * The same list goes both into the inherited parameter map under the key exrcsBkmkList and
         * into the RQ built on the next line.
         */
        parameter.put("exrcsBkmkList", exrcsBkmkList)
        setRq(RQ(exrcsBkmkList))
    }
}
