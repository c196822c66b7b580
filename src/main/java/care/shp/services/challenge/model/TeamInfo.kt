/*
 * Pairs a team's code with its name, as listed in join responses.
 */
package care.shp.services.challenge.model

data class TeamInfo(val teamCd: String, val teamNm: String)
