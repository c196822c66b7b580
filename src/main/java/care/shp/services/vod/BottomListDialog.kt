/*
 * Shows a list of strings in a dialog and reports the tapped row's index and text to an optional
 * callback before closing. Items come either from a string-array resource or from a
 * caller-supplied list. onCreate wires a RecyclerView to SpinnerAdapter, which reads the shared
 * resource list, and each SpinnerHolder handles taps on its own row.
 */
package care.shp.services.vod

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.ui.base.BaseDialog
import care.shp.library.ui.base.BaseViewHolder

class BottomListDialog : BaseDialog {

    /**
     * When true, a tap on contentLayout closes the dialog; it defaults to false, so by default
     * only choosing an item closes it.
     */
    var isOutTouch = false
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: SpinnerAdapter
    private var callback: ((Int, String) -> Unit)? = null
    private var resource: ArrayList<String>

    constructor(
        context: Context,
        res: Int,
        callback: ((Int,String) -> Unit)? = null
    ) : super(context) {
        // Resolves the string-array id right away, so an id that is not a string array fails here
        // in the constructor rather than when the dialog is shown.
        resource = ArrayList<String>(context.resources.getStringArray(res).asList())
        this.callback = callback
    }

    constructor(
        context: Context,
        array: ArrayList<String>,
        callback: ((Int,String) -> Unit)? = null
    ) : super(context) {
        // The caller's list is kept by reference, so changes made to it afterwards appear in the
        // rows once the adapter rebinds them.
        resource = array
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_list_dialog)

        setDarkTheme()
        findViewById<RelativeLayout>(R.id.contentLayout).setOnClickListener {
            if (isOutTouch) {
                dismiss()
            }
        }

        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mAdapter = SpinnerAdapter()
        mRecyclerView.adapter = mAdapter
    }

    inner class SpinnerAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.view_holder_bottom_list_dialog, parent, false)
            return SpinnerHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(resource[position], position)
        }

        override fun getItemCount(): Int {
            return resource.size
        }
    }

    inner class SpinnerHolder(v: View) : BaseViewHolder(v) {
        private val btnHolderTitle: TextView = v.findViewById(R.id.btn_holder_title)
        /**
         * Set on every bind because RecyclerView reuses holders; the click listener, attached once
         * in init, reads this field to report the row currently shown.
         */
        private var position = 0

        init {
            btnHolderTitle.setOnClickListener {
                // Reports the label as displayed rather than re-reading resource, then dismisses
                // whether or not a callback was given.
                callback?.invoke(position, btnHolderTitle.text.toString())
                dismiss()
            }
        }

        override fun setData(any: Any?, position: Int) {
            this.position = position
            btnHolderTitle.text = any as String
        }
    }
}
