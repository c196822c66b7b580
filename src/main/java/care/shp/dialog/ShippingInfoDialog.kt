/*
 * Shows a full-screen translucent dialog with a shipment's company and tracking number. The user
 * can copy the tracking number to the clipboard, and the complete button closes the dialog.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import care.shp.R

class ShippingInfoDialog(context: Context, private val shippingCompany: String?, private val shippingTrackingNumber: String?) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_shipping_info)

        // A null company or tracking number shows as empty text.
        findViewById<TextView>(R.id.tv_shipping_company).text = shippingCompany
        findViewById<TextView>(R.id.tv_shipping_tracking_number).text = shippingTrackingNumber

        // The clip's label comes from a string resource. If the ClipboardManager is null, nothing
        // is copied, and the dialog stays open either way.
        findViewById<Button>(R.id.btn_copy).setOnClickListener { _: View ->
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(context.getString(R.string.dialog_shipping_tracking_number), shippingTrackingNumber)
            clipboard?.setPrimaryClip(clip)
        }

        findViewById<Button>(R.id.btn_complete).setOnClickListener {
            dismiss()
        }
    }
}
