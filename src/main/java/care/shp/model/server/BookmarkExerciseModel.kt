/*
 * Describes a GET request with an empty RQ for exercise bookmarks. The response holds two nullable
 * lists, bookmarks and exercises. BookmarkExercise extends Exercise with an order number and is
 * always built by copying an existing Exercise.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class BookmarkExerciseModel : BaseModel<BookmarkExerciseModel.RQ, BookmarkExerciseModel.RS> {

    class RQ : REQUEST()

    class RS : RESPONSE() {

        var exrcsBkmkList : List<BookmarkExercise>? = null
        var exrcsList : List<Exercise>? = null

        class BookmarkExercise(exercise: Exercise) : Exercise() {

            var bkmkOrdNo : Int = 0

            /**
             * Copies each of the seven Exercise fields from the given instance but not bkmkOrdNo,
             * which stays 0. A field added to Exercise must also be added here, or copies will
             * lose it.
             */
            init {
                this.exrcsId = exercise.exrcsId
                this.exrcsNm = exercise.exrcsNm
                this.exrcsMetVl = exercise.exrcsMetVl
                this.exrcsClsfn = exercise.exrcsClsfn
                this.ioTyp = exercise.ioTyp
                this.srcwdId = exercise.srcwdId
                this.orderNum = exercise.orderNum
            }

            /**
             * Goes through the copying constructor and then sets bkmkOrdNo, because that
             * constructor leaves it at 0.
             */
            fun clone() : BookmarkExercise {
                val item = BookmarkExercise(this)
                item.bkmkOrdNo = this.bkmkOrdNo
                return item
            }
        }

        open class Exercise {
            var exrcsId : String = ""
            var exrcsNm : String? = null
            var exrcsMetVl : Double = 0.0
            var exrcsClsfn : String? = null
            var ioTyp : String? = null
            var srcwdId : String? = null
            var orderNum : Int = 0
        }
    }

    constructor() : super() {
        setServiceAPI("/api/settings-tmp/exrcs/bookmark/info")
        setHttpMethod("GET")
        setRq(RQ())
    }
}
