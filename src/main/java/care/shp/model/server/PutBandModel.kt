/*
 * Builds a POST to /api/band/putBands describing a wearable. The constructor hands the
 * WearDeviceInfo to RQ, and RQ's fields copy the device's type, firmware, MAC and name when RQ is
 * built.
 */
package care.shp.model.server

import care.shp.background.wearable.WearDeviceInfo
import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil

class PutBandModel(deviceInfo: WearDeviceInfo) : BaseModel<PutBandModel.RQ, PutBandModel.RS>() {

    companion object {
        private const val serialVersionUID = 1L
    }

    class RQ(deviceInfo: WearDeviceInfo): REQUEST() {
        val bndVrsnCd: String? = deviceInfo.type
        /**
         * Firmware goes through StringUtil.defString with "Wear OS" passed as the fallback value.
         */
        val bndFmVer: String? = StringUtil.defString(deviceInfo.firmware, "Wear OS")
        val macAdrs: String? = deviceInfo.mac
        val wtchDpNm: String? = deviceInfo.name
    }

    class RS(): RESPONSE()

    init {
        serviceAPI = "/api/band/putBands"
        httpMethod = "POST"
        isAppForeground = false
        rq = RQ(deviceInfo)
    }

}
