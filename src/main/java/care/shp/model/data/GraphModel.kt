package care.shp.model.data

/**
 * One point of a My Body graph: the day (yyyyMMdd), the measured value and its level text. Points
 * with the same three values are equal, so a set keeps one of them.
 */
data class GraphModel(val date: String?, val value: Double, val level: String = "")
