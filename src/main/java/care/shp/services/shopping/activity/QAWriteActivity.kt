package care.shp.services.shopping.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.UseInquirySaveModel

/**
 * 상품 Q&A 작성. QAFragment의 문의하기 버튼으로 열린다. 쇼핑몰 전용 문의 API가 없어 1:1 문의
 * (UseInquirySaveModel)로 보내며, 유형 코드는 비워 둔다.
 */
class QAWriteActivity : BaseActivity() {

    private lateinit var etContent: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_write)

        initActionBar(false, getString(R.string.shopping_qa_write_title))
        etContent = findViewById(R.id.et_qa_content)
        findViewById<View>(R.id.btn_qa_register).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_qa_register) {
            val body = etContent.text.toString().trim()
            if (body.isEmpty()) {
                DialogUtil.showAlertDialog(this, getString(R.string.shopping_qa_write_hint))
            } else {
                requestSave(body)
            }
        }
    }

    private fun requestSave(body: String) {
        requestManager.sendRequest(this, UseInquirySaveModel("", body, null, null, null), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // A token refresh sends the same question again.
                if (refreshToken) {
                    requestSave(body)
                    return
                }
                DialogUtil.showAlertDialog(this@QAWriteActivity, getString(R.string.shopping_qa_write_complete), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                })
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(this@QAWriteActivity, code, null)
            }
        })
    }
}
