/*
 * Adapter that holds every item in originData and shows a derived filteredData. Every mutation
 * rebuilds filteredData by passing originData through bindInterface.onFilter, appends the footer
 * when enabled, then refreshes the whole list. Binding, clicks, getItem and getItemCount all index
 * filteredData, so positions count only visible items plus the footer.
 */
package care.shp.library.ui.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.ui.recyclerview.CustomRecyclerView.GenericBindInterface

/**
 * This recyclerview adapter is using a callback [GenericBindInterface]
 * to bind each item in recyclerview.
 */
open class BaseRecyclerViewAdapter<T : Any>(
    val context: Context,
    val layoutRes: Int,
    private val bindInterface: GenericBindInterface<T>
) : RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseRecyclerViewHolder>() {

    /**
     * Setting this to false hides the stored footer on the next rebuild without discarding it.
     */
    var hasFooter: Boolean = false
    var footer: T? = null
        private set
    val filteredData = ArrayList<T>()
    val originData = ArrayList<T>()

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        // The footer is bound through the same bindItemView and onItemClick as regular items, so
        // the callback must handle it.
        holder.bind(position, filteredData[position], bindInterface)
        holder.onItemClick(position, filteredData[position], bindInterface)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // With a null parent the layout's own root layout_ attributes are not applied.
        val view: View = LayoutInflater.from(context).inflate(layoutRes, null)
        return BaseRecyclerViewHolder(
            view
        )
    }


    fun addItem(item: T) {
        originData.add(item)
        notifyDataSetChangedWithFilter()
    }

    fun clear() {
        originData.clear()
        notifyDataSetChangedWithFilter()
    }

    fun getItem(position: Int):T {
        return filteredData[position]
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Changes made to originData directly stay hidden until this runs. For example, origin [a, b,
     * c], with onFilter keeping a and c and a footer f, gives [a, c, f], a count of 3 and the
     * footer at position 2.
     */
    fun notifyDataSetChangedWithFilter() {
        val filtered = originData.toList()
        filteredData.clear()
        filteredData.addAll(
            filtered.filter {
                bindInterface.onFilter(it)
            })

        // The footer skips onFilter and always goes last.
        if(hasFooter) footer?.let { filteredData.add(it) }
        notifyDataSetChanged()
    }

    /**
     * With clear set to false the new items are appended after the existing ones.
     */
    fun setData(data: ArrayList<T>, clear: Boolean = true) {
        // clear dulu
        if(clear) originData.clear()

        // addAll
        originData.addAll(data)
        notifyDataSetChangedWithFilter()
    }

    fun setFooter(dummy: T) {
        hasFooter = true
        this.footer = dummy
        notifyDataSetChangedWithFilter()
    }

    class BaseRecyclerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun <T : Any> bind(position: Int, item: T, bindingInterface: GenericBindInterface<T>) {
            bindingInterface.bindItemView(position, item, itemView)
        }

        fun <T : Any> onItemClick(position: Int, item: T, bindingInterface: GenericBindInterface<T>) {
            itemView.setOnClickListener {
                bindingInterface.onItemClick(position, item, it)
            }
        }
    }
}
