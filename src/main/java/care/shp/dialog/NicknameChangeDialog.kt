package care.shp.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.library.util.StringUtil

/**
 * Asks for a shorter band name when the nickname is over the band's 12 UTF-8 bytes, and sends the
 * name to the band. The dialog stays open while the text is empty or too long.
 */
class NicknameChangeDialog(context: Context, name: String, deviceName: String?) : AlertDialog(context) {
    private val editText = EditText(context).apply {
        setText(name)
        setSelection(text.length)
    }

    init {
        setTitle("밴드 이름 입력")
        setMessage("${deviceName ?: ""} 밴드에 표시할 이름을 12byte 이내로 입력해 주세요.")
        setView(editText)
        setCancelable(false)
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_dialog_btn_msg05)) { _, _ -> }
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_dialog_btn_msg01)) { _, _ -> }
    }

    override fun show() {
        super.show()
        getButton(BUTTON_POSITIVE).setOnClickListener {
            val text = editText.text.toString()
            if (text.isNotEmpty() && !StringUtil.isByteLengthUp(text, 12, "utf-8")) {
                (SHPApplication.instance.mWearableManager as? SHPBandManager)?.setBandNameChange(text)
                dismiss()
            }
        }
    }
}
