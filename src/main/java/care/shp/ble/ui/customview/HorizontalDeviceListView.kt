/*
 * Shows Bluetooth LE devices as a horizontally scrolling row of fixed-width cards, one per MAC
 * address, and updates each card from connection-state callbacks. onBluetoothLeState looks up the
 * device's info by name, creates a card through addChildView the first time a MAC appears, then
 * maps the action and state to a status text and a 0/1/2 display state passed to
 * ChildHolder.setState. childViewMap and llWrapper's children are kept in step: addChildView adds
 * to both, and clear and remove take from both. An optional info view is shown in place of this
 * row while it has no cards.
 */
package care.shp.ble.ui.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.ble.module.BluetoothLeDataFactory
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.ble.module.BluetoothLeInterface
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.library.util.DisplayUtil

class HorizontalDeviceListView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs), BluetoothLeInterface {
    /**
     * Keyed by device MAC, so later state callbacks find the existing card instead of inflating
     * another one.
     */
    private val childViewMap = mutableMapOf<String, ChildHolder>()
    private lateinit var llWrapper: LinearLayout
    private var mItemClickListener: OnClickListener? = null
    private var llInfoView: LinearLayout? = null

    init {
        llWrapper = LinearLayout(context).apply {
            weightSum = 3f
        }
        // This LinearLayout is the scroll view's only child, and every card is added to it.
        addView(llWrapper, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun addChildView(item: BluetoothLeDeviceListItem): ChildHolder {
        val convertDpToPixel = DisplayUtil.convertDpToPixel(10f)
        // Fits three cards across the screen after the outer 40dp and two 10dp gaps. For example,
        // on a 1080px-wide screen where 10dp is 30px and 40dp is 120px, (1080 - 120 - 60) / 3 =
        // 300px per card, and integer division drops any remainder.
        val childWidth: Int = (context.resources.displayMetrics.widthPixels - DisplayUtil.convertDpToPixel(40f) - (convertDpToPixel * 2)) / 3
        val view = LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_le_device_list_item, null, false).apply {
            layoutParams = (LinearLayout.LayoutParams(childWidth, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                rightMargin = convertDpToPixel
            })
            // The list item is kept as the view's tag, so a click listener that receives the view
            // can get back the device behind it.
            tag = item
        }
        val holder = ChildHolder(view)
        val uiInfo = item.model.uiInfo
        val leDevice = item.leDevice

        holder.tvDeviceTitle.text = uiInfo.getName()

        llWrapper.addView(view)
        // onBluetoothLeState checks this map before calling here, so each MAC gets one card.
        childViewMap[leDevice.mac] = holder
        return holder
    }

    fun clear() {
        llWrapper.removeAllViews()
        childViewMap.clear()
    }

    override fun onBluetoothGattEvent(action: String, data: ByteArray?, extra: String) {
        // do nothing
    }

    /**
     * Returns without any change when the repository has no info for the device name, so such
     * devices never get a card. Otherwise it gets or creates the card first, so an action outside
     * the listed ones still adds a card but leaves its look unchanged.
     */
    override fun onBluetoothLeState(device: BluetoothLeDevice, action: String, state: Int) {
        device.let {
            val mac = it.mac
            val bleDeviceInfo = BluetoothLeDataFactory.getRepository(context)
                .getBluetoothLeDeviceInfo(it.name) ?: return
            val img: Int

            val holder = if (childViewMap.containsKey(mac)) childViewMap[mac]
            else addChildView(BluetoothLeDeviceListItem(it, bleDeviceInfo))

            // img carries the display state: 2 for GATT ready, 1 for connecting or error state
            // 133, 0 for the other error states, and -1 for actions that leave the card's styling
            // alone.
            when (action) {
                "care.shp.ble.GATT_CONNECTING" -> {
                    img = 1
                    holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_connecting_alert)
                }

                "care.shp.ble.BLE_GATT_READY" -> {
                    img = 2
                    holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_connected_alert)
                }

                "care.shp.ble.GATT_CONNECT_ERROR" -> {
                    img = when (state) {
                        133 -> {
                            holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_reconnect_alert)
                            1
                        }

                        19, 8 -> {
                            holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_power_off_alert)
                            0
                        }

                        22 -> {
                            holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_error_alert)
                            0
                        }

                        else -> {
                            holder!!.tvState.text = context.getString(R.string.bluetooth_le_device_unknown_error_alert)
                            0
                        }
                    }
                }

                else -> {
                    img = -1
                }
            }

            if (-1 != img) {
                holder!!.setState(img)
            }

            // Hides this row and shows llInfoView when there are no cards, and does the reverse
            // otherwise.
            val visibility = if (llWrapper.childCount == 0) {
                GONE
            } else VISIBLE
            this.visibility = visibility
            llInfoView?.visibility = if (visibility != GONE) GONE else VISIBLE
        }

    }

    override fun onFinish(listItem: BluetoothLeDeviceListItem, data: List<Map<String, Any>>) {
        //do nothing
    }

    override fun onClear(deviceAddress: String) {
        //do nothing
    }

    /**
     * Removes both the card view and its map entry, and ignores addresses that have no card.
     */
    fun remove(deviceAddress: String) {
        if (childViewMap.containsKey(deviceAddress)) {
            val holder = childViewMap[deviceAddress]
            llWrapper.removeView(holder!!.childView)
            childViewMap.remove(deviceAddress)
        }
    }

    fun setInfoView(llInfoView: LinearLayout?) {
        this.llInfoView = llInfoView
    }

    /**
     * ChildHolder reads this listener when it is built, so it applies to cards created after this
     * call.
     */
    fun setOnItemClick(itemClick: OnClickListener?) {
        this.mItemClickListener = itemClick
    }

    inner class ChildHolder(var childView: View) {
        var llChildWrapper: LinearLayout
        var tvDeviceTitle: TextView
        var tvState: TextView

        init {
            this.childView.setOnClickListener(mItemClickListener)

            llChildWrapper = this.childView.findViewById(R.id.ll_wrapper)
            tvDeviceTitle = this.childView.findViewById(R.id.tv_device_title)
            tvState = this.childView.findViewById(R.id.tv_state)
        }

        fun setState(state: Int) {
            // Only state 2 counts as selected, which gives a darker title and selected styling.
            // State 0 also disables tvState, while state 1 keeps it enabled but unselected.
            val isSelected = true == (state == 2)
            val titleColor = Color.parseColor(if (isSelected) "#4a4a4a" else "#9b9b9b")
            tvDeviceTitle.setTextColor(titleColor)

            llChildWrapper.isSelected = isSelected

            tvState.isEnabled = state != 0
            tvState.isSelected = isSelected
        }
    }
}
