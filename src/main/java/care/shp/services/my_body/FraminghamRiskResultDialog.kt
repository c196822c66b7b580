/*
 * Shows a result message in a modal dialog, colouring the text with a colour resource supplied by
 * the caller, and closes it when the OK button is tapped.
 */
package care.shp.services.my_body

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import care.shp.R

class FraminghamRiskResultDialog(
    context: Context,
    private val textColor: Int,
    private val resultMessage: String
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_framingham_risk_result)

        val tvResult = findViewById<TextView>(R.id.tv_result)
        // textColor is a colour resource id, not an ARGB value; getColor resolves it and throws if
        // the id is not a colour resource.
        tvResult.setTextColor(tvResult.context.getColor(textColor))
        tvResult.text = resultMessage

        val btnOk = findViewById<Button>(R.id.btn_ok)
        btnOk.setOnClickListener(::onOkClick)
    }

    private fun onOkClick(view: View) {
        dismiss()
    }
}
