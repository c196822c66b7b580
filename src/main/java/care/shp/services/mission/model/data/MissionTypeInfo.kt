/*
 * Immutable, serializable mission detail: a type code, its name, and a main and sub value, each an
 * optional string.
 */
package care.shp.services.mission.model.data

import java.io.Serializable

data class MissionTypeInfo(val mssnDtlTypCd: String? = null,
                           val mssnDtlTypNm: String? = null,
                           val mssnDtlVal: String? = null,
                           val mssnDtlSubVal: String? = null): Serializable
