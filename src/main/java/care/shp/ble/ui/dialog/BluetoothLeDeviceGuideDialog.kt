/*
 * Dialog with an action bar and a list of guide entries for devices. The constructor sets the
 * layout, titles the action bar, makes its left button dismiss the dialog, and binds a
 * BluetoothLeGuideAdapter whose data comes from the repository.
 */
package care.shp.ble.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ListView

import care.shp.R
import care.shp.ble.module.BluetoothLeDataFactory
import care.shp.ble.module.model.BluetoothLeDeviceItem
import care.shp.ble.ui.adapter.BluetoothLeGuideAdapter
import care.shp.common.customview.CustomActionBar

class BluetoothLeDeviceGuideDialog(context: Context) : Dialog(context, R.style.Base_CardView) {
    init {
        setContentView(R.layout.dialog_bluetooth_le_guide)
        init()
    }

    private fun init() {
        val actionbar = findViewById<CustomActionBar>(R.id.custom_actionbar)
        actionbar.setTextTitle(actionbar.context.getString(R.string.bluetooth_le_guide_dialog_title))
        actionbar.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener{
            override fun onClick() {
                dismiss()
            }

        })
        initView()
    }

    private fun initView() {
        val listView = findViewById<ListView>(R.id.list_view)
        val list : MutableList<BluetoothLeDeviceItem> = ArrayList()

        // The adapter starts with an empty list, and setData then supplies the repository's device
        // list.
        val adapter = BluetoothLeGuideAdapter(context, list)
        listView.adapter = adapter
        val repository = BluetoothLeDataFactory.getRepository(context)
        adapter.setData(repository.getBluetoothLeDeviceListItem(context))
    }
}
