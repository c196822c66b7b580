/*
 * Queries the app version endpoint with an empty GET request; the response gives the version name,
 * force flag, platform, url and an optional wearable version block.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class VersionCheckModel: BaseModel<VersionCheckModel.RQ, VersionCheckModel.RS>() {
    class RQ: REQUEST()
    class RS : RESPONSE() {
        var appVersion: ResAppVersion? = null

        class ResAppVersion {
            var versionName = ""
            var isForce: String? = null
            var platform: String? = null
                /**
                 * Private setters let code outside these classes read the values but not assign
                 * them.
                 */
                private set
            var url: String? = null
                private set

            var wearVersion: WearableVersion? = null
                private set
        }

        class WearableVersion {
            var wearVrsnNmbr: String? = null
                private set
            var wearMinVrsnCode : String? = null
                private set
        }
    }

    init {
        serviceAPI = "/api/device/app-version"
        httpMethod = "GET"
        rq = RQ()
    }
}
