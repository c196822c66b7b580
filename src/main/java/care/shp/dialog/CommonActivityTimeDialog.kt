/*
 * Centered modal dialog with hour and minute wheels that hands the chosen values to an
 * ITimeDialogListener. The constructor values seed the wheels and are overwritten by each wheel
 * click. Cancel reports onLeftClick, complete reports onRightClick with the latest values, and
 * both then dismiss.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import care.shp.R
import care.shp.common.customview.WheelNumberPicker
import care.shp.interfaces.IListClickCallback

class CommonActivityTimeDialog(
    context: Context,
    private var hour: Int,
    private var minute: Int,
    private val listener: ITimeDialogListener
) : Dialog(context) {

    interface ITimeDialogListener {
        fun onLeftClick()
        fun onRightClick(hour: Int, minute: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside taps are ignored, but back still cancels without calling the listener.
        setCanceledOnTouchOutside(false)
        // Must come before setContentView, since Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A fresh LayoutParams replaces the window attributes wholesale, leaving center gravity
        // and a 40% dim behind.
        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.4f
        window?.attributes = lp
        setContentView(R.layout.widget_activity_time_dialog_layout)
        initViews()
    }

    private fun initViews() {

        val hourPicker: WheelNumberPicker = findViewById(R.id.wnp_hour)
        val minsPicker: WheelNumberPicker = findViewById(R.id.wnp_minutes)
        hourPicker.setDefaultNumber(hour)
        minsPicker.setDefaultNumber(minute)
        hourPicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The clicked item position is stored as the hour itself, so the reported value
                // equals the wheel position.
                hour = position
            }

        })

        minsPicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                minute = position
            }

        })

        val btnCancel: Button = findViewById(R.id.btn_cancel)
        val btnComplete: Button = findViewById(R.id.btn_complete)
        btnCancel.setOnClickListener { view -> handleLeftClick(view) }
        btnComplete.setOnClickListener { view -> handleRightClick(view) }
    }

    private fun handleLeftClick(view: View) {
        listener.onLeftClick()
        dismiss()
    }

    private fun handleRightClick(view: View) {
        // Reports the last clicked values, or the constructor values if a wheel was never touched.
        listener.onRightClick(hour, minute)
        dismiss()
    }
}
