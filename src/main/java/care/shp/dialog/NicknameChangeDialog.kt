package care.shp.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.ToastUtil
import care.shp.library.ui.base.BaseDialog

import java.nio.charset.StandardCharsets

/**
 * Asks for a shorter name when the nickname does not fit the band (more than 12 UTF-8 bytes), then
 * sends the new name to the band named bandName.
 */
class NicknameChangeDialog(context: Context, private val name: String, private val bandName: String?) :
    BaseDialog(context, android.R.style.Theme_Material_Dialog) {

    private lateinit var etNickname: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_nickname_change)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_dialog_message).text =
            context.getString(R.string.band_nickname_change_message, bandName ?: "")
        etNickname = findViewById(R.id.et_nickname)
        etNickname.setText(name)
        findViewById<View>(R.id.btn_right).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val newName = etNickname.text.toString().trim()
        if (newName.isEmpty() || newName.toByteArray(StandardCharsets.UTF_8).size > 12) {
            ToastUtil.toast(context, R.string.common_nickname_valid_fail_msg)
            return
        }
        (SHPApplication.instance.mWearableManager as? SHPBandManager)?.setBandNameChange(newName)
        dismiss()
    }
}
