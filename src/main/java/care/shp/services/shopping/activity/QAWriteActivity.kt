package care.shp.services.shopping.activity

import android.os.Bundle
import care.shp.R
import care.shp.common.base.activity.BaseActivity

/**
 * 상품 Q&A 작성 화면. QAFragment의 문의하기 버튼이 extra 없이 연다: 어느 상품의 문의인지도, 보낼 API도
 * 주어지지 않으므로 화면과 제목만 둔다.
 */
class QAWriteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_write)

        initActionBar(false, getString(R.string.shopping_qa_write_title))
    }
}
