/*
 * Holds gym entries, as a list or as a single default one, each with gym and workplace IDs and
 * names.
 */
package care.shp.model.data

/**
 * @description 헬스장 정보 데이터
 */
class FitnessModel {

    var fitnessList: List<DefaultFitness>? = null
    var defaultFitness: DefaultFitness? = null

    inner class DefaultFitness {
        var ftnsId: String = ""
        var ftnsName: String = ""
        var wrkplcId: String = ""
        var wrkplcName: String = ""
    }
}
