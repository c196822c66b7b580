/*
 * Base type for support-board items: shared post fields plus a state text that each subclass
 * supplies, and an optional styled form of it.
 */
package care.shp.model.server

import android.content.Context
import android.text.Spannable

abstract class UseDefaultDetailModel {
    /**
     * Stays -1 until a value is assigned.
     */
    var bbsSeq: Int = -1
    var subjct: String? = null
    var crtDtm: String? = null
    var body: String = ""
    var attachList: List<UseAttachMediaModel>? = null

    abstract fun getStateText() : String
    /**
     * Returns null unless a subclass overrides it.
     */
    open fun getStateSpannable(context: Context): Spannable? = null
}
