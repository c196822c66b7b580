/*
 * Declares a bodyless class with no supertype, members or constructor parameters.
 */
package care.shp.services.vod.component

class BaseRecyclerView
