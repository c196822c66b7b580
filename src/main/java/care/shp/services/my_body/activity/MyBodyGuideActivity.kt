/*
 * Shows a static guide image for each body category under an underline tab bar. onCreate sets the
 * layout, and the private initActionBar then sets the title and calls initView. initView builds
 * the tabs from the my_body_category_types array, routes position changes to showGuideImage and
 * shows the first image.
 */
package care.shp.services.my_body.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.services.my_body.custom.UnderlineGroupView

class MyBodyGuideActivity : BaseActivity() {

    private lateinit var underlineGroupView: UnderlineGroupView
    private lateinit var imgGuide: ImageView
    private lateinit var mMyBodyInfoTitleArray: Array<String>
    /**
     * Indexed by tab position, so positions must stay within 0..4 or showGuideImage throws
     * IndexOutOfBoundsException.
     */
    private val guideImages = arrayListOf(
        R.drawable.image_my_body_guide_1,
        R.drawable.image_my_body_guide_2,
        R.drawable.image_my_body_guide_3,
        R.drawable.image_my_body_guide_4,
        R.drawable.image_my_body_guide_5
    )

    private fun initActionBar() {
        this.initActionBar(false, getString(R.string.my_body_activity_title))

        // Underline 탭 설정
        initView()
    }

    private fun initView() {
        mMyBodyInfoTitleArray = resources.getStringArray(R.array.my_body_category_types)
        val underline = findViewById<UnderlineGroupView>(R.id.underline_group_view)
        underline.setTextArray(mMyBodyInfoTitleArray)
        underline.setItemSize(107f, 50f)
        underline.build()
        underline.setCheckedChangeListener()
        underline.setOnUpdatePositionChanged { position ->
            showGuideImage(position)
        }
        underlineGroupView = underline
        // Assigned before the showGuideImage(0) call on the next line, which uses this lateinit
        // field.
        imgGuide = findViewById(R.id.img_my_body_guide)
        showGuideImage(0)
    }

    fun showGuideImage(position: Int) {
        val resources = resources
        // A new bitmap is decoded on every tab change; the previous one is not reused.
        val bitmap = BitmapFactory.decodeResource(resources, guideImages[position])
        imgGuide.setImageBitmap(bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body_guide)
        initActionBar()
    }
}
