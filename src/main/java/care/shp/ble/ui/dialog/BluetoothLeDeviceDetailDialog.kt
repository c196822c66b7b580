/*
 * Shows one device's details as key/value rows beneath a title and a thumbnail. The constructor
 * inflates the layout and makes the OK button dismiss the dialog. show(listItem) fills the rows
 * from the item's model and device and then displays the dialog, or only shows a toast when the
 * item is null.
 */
package care.shp.ble.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil

class BluetoothLeDeviceDetailDialog(context: Context) : Dialog(context) {
    private val tvDialogTitle: TextView
    private val llBleDeviceInfoWrapper: LinearLayout
    private val imgDeviceThumb: ImageView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bluetooth_le_device_detail)

        findViewById<View>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
        tvDialogTitle = findViewById(R.id.tv_dialog_title)
        imgDeviceThumb = findViewById(R.id.img_device_thumb)
        llBleDeviceInfoWrapper = findViewById(R.id.ll_ble_device_info_wrapper)
    }

    /**
     * Inflates one key/value row without attaching it, then appends it to the wrapper with a 5dp
     * bottom margin, so rows appear in the order of the calls.
     */
    private fun addInfo(key: String, value: String?) {
        val dp5 = DisplayUtil.convertDpToPixel(5f)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = dp5

        val view = LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_le_result_value_item, llBleDeviceInfoWrapper, false)

        view.findViewById<TextView>(R.id.tv_key).text = key
        view.findViewById<TextView>(R.id.tv_value).text = value
        llBleDeviceInfoWrapper.addView(view, params)
    }

    /**
     * Takes the place of the no-argument show for callers, because the rows must be filled before
     * the dialog appears.
     */
    fun show(listItem: BluetoothLeDeviceListItem?) {
        if (null == listItem) {
            ToastUtil.toast(context, "기기정보를 불러올 수 없습니다.")
            return
        }
        tvDialogTitle.text = "기기정보"
        imgDeviceThumb.setImageResource(listItem.model.uiInfo.getImage())
        addInfo("기기명", listItem.model.uiInfo.getName())
        addInfo("모델명", listItem.model.deviceModel)
        addInfo("제조사", listItem.model.manufacturer)
        addInfo("Mac주소", listItem.leDevice.mac)
        addInfo("제조사 고객센터", listItem.model.callCenter)

        // Dialog.show runs only after every row is added, so the dialog opens already filled in.
        super.show()
    }

}
