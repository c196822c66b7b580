/*
 * RecyclerView holder base whose setData overloads are no-ops for subclasses to override. It also
 * offers helpers that find views in itemView and resolve strings through the view's context.
 */
package care.shp.library.ui.base

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder 基底類別，子類別覆寫 setData 綁定資料
 */
open class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    open fun setData(any: Any?) {}
    open fun setData(any: Any?, position: Int) {}

    fun <T : View> findViewById(@IdRes res: Int): T {
        return itemView.findViewById<T>(res)
    }

    fun getString(@StringRes res: Int): String {
        return mContext.getString(res)
    }

    val mContext: Context = v.context
}
