/*
 * Describes a POST request whose RQ carries an error log text, a checkup date and an error type
 * code, with an empty response.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class CrashErrorLogModel(errLog: String, checkUpDate: String, errTypeCd: String) : BaseModel<CrashErrorLogModel.RQ, CrashErrorLogModel.RS>() {

    class RQ(var errLog : String, var checkUpDate : String, var errTypeCd : String) : REQUEST()

    class RS : RESPONSE()

    companion object {

        private const val serialVersionUID = 1L
    }

    init {
        setServiceAPI("/api/log/crash")
        setHttpMethod("POST")
        // Passes false to setAppForeground, as DailySaveModel does too.
        setAppForeground(false)
        setRq(RQ(errLog, checkUpDate, errTypeCd))
    }
}
