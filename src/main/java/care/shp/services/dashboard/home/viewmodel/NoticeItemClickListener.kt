/*
 * Opens the detail screen for the tapped notice, passing that notice's bbsSeq.
 */
package care.shp.services.dashboard.home.viewmodel

import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.HomeInfoModel
import care.shp.services.dashboard.menu.activity.UseNoticeDetailActivity

class NoticeItemClickListener(
    private val notices: List<HomeInfoModel.RS.Notices>,
    private val activity: BaseActivity
) : (Int, String?) -> Unit {

    override fun invoke(index: Int, text: String?) {
        // The text argument is ignored, and an index outside notices opens the detail screen with
        // 0.
        UseNoticeDetailActivity.start(
            activity,
            notices.getOrNull(index)?.bbsSeq ?: 0
        )
    }

}
