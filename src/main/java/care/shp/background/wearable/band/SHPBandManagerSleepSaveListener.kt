/*
 * When an HTTP request succeeds, today's sleep data is marked as sent in the wearable database.
 */
package care.shp.background.wearable.band

import care.shp.SHPApplication
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil

class SHPBandManagerSleepSaveListener : IHTTPListener() {

    override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
        SHPApplication.instance.db.wear.updateSleepDataSendStatus(DateUtil.getTodayDate())
    }
}
