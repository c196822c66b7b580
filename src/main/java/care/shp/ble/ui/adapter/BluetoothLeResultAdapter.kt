/*
 * Lists BLE GATT results with the newest first, because newData inserts at index 0 of the list
 * shared with ArrayAdapter. Each row shows a registration time and one line for each result key
 * that the device's uiInfo defines and the result map holds. The delete button carries its item in
 * its tag. The adapter, as click listener, shows a confirmation dialog and removes the item when
 * the right button is pressed.
 */
package care.shp.ble.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import care.shp.R
import care.shp.ble.ui.model.BluetoothLeGattResult
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DateUtil

import java.util.Date

class BluetoothLeResultAdapter(context: Context, val data: MutableList<BluetoothLeGattResult>) :
    ArrayAdapter<BluetoothLeGattResult>(
        context,
        android.R.layout.simple_list_item_1,
        data
    ),
    View.OnClickListener {
    /**
     * Clears the shared list directly and then refreshes the rows.
     */
    override fun clear() {
        data.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Kept so that only one delete confirmation can be shown at a time.
     */
    private var deleteDialog: CommonDialog? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val newConvertView: View = convertView
            ?: LayoutInflater.from(context)
                .inflate(R.layout.activity_bluetooth_le_result_list_item, null, false)

        val holder = (newConvertView.tag as ViewHolder?) ?: ViewHolder(newConvertView)
        newConvertView.tag = holder

        try {
            val item = data[position]
            val uiInfo = item.deviceInfo.model.uiInfo
            val resultData = item.data

            // Set on every bind because a recycled row may now show a different result; onClick
            // reads it back.
            holder.btnDelete.tag = item

            // A result without "DATE" gets the current time written into its map on first display,
            // so later binds show the same time, for example a row first shown at 10:00:05 keeps
            // that text after scrolling.
            holder.tvRegTime.text = if (resultData.containsKey("DATE"))
                resultData["DATE"] as String?
            else DateUtil.format(Date(), "yyyy-MM-dd HH:mm:ss").apply {
                resultData["DATE"] = this
            }

            // Recycled rows still hold the value lines of their previous result and would
            // otherwise add to them.
            if (holder.llDataLayout.childCount != 0) {
                holder.llDataLayout.removeAllViews()
            }

            // Lines follow the order of uiInfo's keys, and keys missing from the map are skipped,
            // so a result holding two of five keys shows two lines.
            uiInfo.getResultKeys()!!.forEach {
                val (_, key, _, titleRes, unitCode) = it

                if (resultData.containsKey(key)) {
                    val value = resultData[key]

                    (LayoutInflater.from(context).inflate(
                        R.layout.activity_bluetooth_le_result_value_item,
                        parent, false
                    ) as RelativeLayout).also {layout ->
                        holder.llDataLayout.addView(layout)
                        layout.findViewById<TextView>(R.id.tv_key).text = titleRes
                        // Value and unit are joined with no space, for example 120 and "mmHg" give
                        // "120mmHg".
                        layout.findViewById<TextView>(R.id.tv_value).text = String.format("%s%s", value.toString(), unitCode)
                    }
                }
            }
        } catch (e: Exception) {

        }

        return newConvertView
    }

    /**
     * The new result goes to the top of the list.
     */
    fun newData(item: BluetoothLeGattResult) {
        data.add(0, item)
        notifyDataSetChanged()
    }

    inner class ViewHolder(convertView: View) {
        var tvRegTime: TextView = convertView.findViewById(R.id.tv_reg_time)

        var llDataLayout: LinearLayout = convertView.findViewById(R.id.ll_data_layout)

        var btnDelete: ImageButton =
            (convertView.findViewById<ImageButton>(R.id.btn_delete)).apply {
                // Every delete button shares the adapter as its listener, set once when the holder
                // is created.
                this.setOnClickListener(this@BluetoothLeResultAdapter)
            }
    }

    override fun onClick(v: View) {

        when(v.id) {
            R.id.btn_delete -> {
                val item = v.tag as BluetoothLeGattResult
                // A second tap while the confirmation is still showing is ignored.
                if(deleteDialog != null && deleteDialog!!.isShowing) {
                    return
                }

                val dialogButtonRight = context.getString(R.string.common_dialog_btn_msg05)
                val dialogButtonLeft = context.getString(R.string.common_dialog_btn_msg01)
                val dialogContent = context.getString(R.string.bluetooth_le_btn_delete_message)

                deleteDialog = CommonDialog(context, dialogButtonRight, dialogButtonLeft, dialogContent, object : IDialogButtonListener() {
                    override fun onRightClick() {
                        // Removes the first element equal to the tapped item, then refreshes.
                        data.remove(item)
                        notifyDataSetChanged()
                    }
                })

                deleteDialog!!.show()
            }
        }
    }
}
