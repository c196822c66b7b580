/*
 * Shows a dialog that lists scanned BLE devices and reports the user's choice through a callback.
 * Scan results arrive through onScanResult, which filters them, records each MAC in mDeviceList
 * and appends the item to the inner ListViewAdapter. The adapter keeps the chosen row index in
 * mSelectedPosition, and its ViewHolder marks a tapped row selected while unmarking the other
 * visible rows. Cancel, connect and a dialog cancel all invoke the callback with a button id and
 * the selected item or null. show and dismiss use btnRefresh, which onCreate assigns.
 */
package care.shp.ble.sensor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.ble.module.MultiGattController
import care.shp.library.util.ArrayUtil

class SensorScanDialog(context: Context, private val callback:(buttonId:Int, deviceItem:BluetoothLeDeviceListItem?)->Unit) : Dialog(context,R.style.DialogSlideAnim), View.OnClickListener {

    private lateinit var listView: ListView
    private lateinit var btnRefresh: ImageButton
    private var mAdapter : ListViewAdapter? = null
    /**
     * MAC addresses already listed, kept apart from the adapter's items so that duplicate scan
     * results can be skipped; refresh clears both.
     */
    private val mDeviceList = ArrayList<String>()
    /**
     * Clears the controller's scan results, the MAC list and the adapter together, so devices seen
     * before can be listed again.
     */
    private fun refresh() {
        MultiGattController.getController().clearScanResult()
        mDeviceList.clear()
        mAdapter?.clear()
    }
    override fun dismiss() {
        // Stops the rotation that show starts on the refresh button.
        btnRefresh.animate().cancel()
        super.dismiss()
    }
    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_cancel ,R.id.btn_connect -> {
                // Both buttons pass the current selection, so the callback must tell cancel from
                // connect by the id.
                callback.invoke(v.id, mAdapter?.getSelectedItem())
            }
            R.id.btn_refresh -> refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sensor_scan)
        listView = findViewById<ListView>(R.id.listView).apply {
            onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                (view.tag as ListViewAdapter.ViewHolder).setSelected(true)
            }
        }
        mAdapter = ListViewAdapter(ArrayList())
        listView.adapter = mAdapter
        btnRefresh = findViewById(R.id.btn_refresh)
        btnRefresh.setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_connect).setOnClickListener(this)
        // A back press or outside touch is reported as btn_cancel with a null item, while pressing
        // the cancel button passes whatever row is selected.
        setOnCancelListener {
            callback.invoke(R.id.btn_cancel, null)
        }
    }

    fun onScanResult(bluetoothLeDeviceListItem: BluetoothLeDeviceListItem) {
        val leDevice = bluetoothLeDeviceListItem.leDevice
        val deviceName = leDevice.name
        val macId = leDevice.mac
        // Only devices named with "TM" are listed, each MAC address once
        if (deviceName.contains("TM") && !mDeviceList.contains(macId)) {
            val data = leDevice.scanRecord?.manufacturerSpecificData
            if (ArrayUtil.isNotNullAndEmpty(data)) {
                val value = data!!.get(data.keyAt(0))
            }
            mDeviceList.add(macId)
            mAdapter?.addData(bluetoothLeDeviceListItem)
        }
    }

    override fun show() {
        super.show()
        val rotationAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_circle_03)
        rotationAnim.duration = 800L
        btnRefresh.startAnimation(rotationAnim)
        // Clears the selection on every show while keeping the listed rows, so an earlier choice
        // does not carry over.
        mAdapter?.prevSelectedView = null
        mAdapter?.mSelectedPosition = -1
        mAdapter?.notifyDataSetChanged()
    }

    inner class ListViewAdapter(private val data: ArrayList<BluetoothLeDeviceListItem>) : BaseAdapter() {

        var prevSelectedView : TextView? = null
        /**
         * -1 means no row is chosen, and getSelectedItem then returns null; clear resets it to -1.
         */
        var mSelectedPosition = -1
        override fun getItem(position: Int): BluetoothLeDeviceListItem {
            return data[position]
        }

        fun addData(item: BluetoothLeDeviceListItem) {
            data.add(item)
            notifyDataSetChanged()
        }

        fun clear() {
            data.clear()
            mSelectedPosition = -1
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun getSelectedItem() : BluetoothLeDeviceListItem? {
            return if(mSelectedPosition < 0) null else getItem(mSelectedPosition)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the view that ListView recycles, and the holder stored in its tag avoids
            // repeated findViewById calls.
            val convertView = convertView?:LayoutInflater.from(context).inflate(R.layout.list_item_sensor_scan, null,false)
            var holder = convertView.tag as? ViewHolder
            if(holder == null) {
                holder = ViewHolder(convertView)
            }
            holder.setData(position)
            convertView.tag = holder
            return convertView
        }
        inner class ViewHolder(val convertView: View){
            private val tvDeviceName = convertView.findViewById<TextView>(R.id.tv_device_name)
            private val vChecked = convertView.findViewById<View>(R.id.vChecked)
            private var position = -1
            fun setData(position: Int) {
                this.position = position
                val item = getItem(position)
                tvDeviceName.text = item.leDevice.name
                // Selection is recomputed on every bind, because a recycled view may still show
                // the state of the row it held before.
                setSelected(mSelectedPosition == position)
            }
            fun setSelected(isSelected: Boolean) {
                convertView.isSelected = isSelected
                if(isSelected){
                    // Runs only when a different row is chosen. For example, with row 2 selected,
                    // tapping row 5 clears row 2's text view and every visible row except this
                    // one, then mSelectedPosition becomes 5.
                    if(prevSelectedView != null && mSelectedPosition != position) {
                        prevSelectedView?.isSelected = false
                        for (i in 0 until listView.childCount) {
                            val child = listView.getChildAt(i)
                            if (child !== convertView) child.isSelected = false
                        }
                    }
                    mSelectedPosition = position
                    prevSelectedView = tvDeviceName
                }
            }
        }
    }
}
