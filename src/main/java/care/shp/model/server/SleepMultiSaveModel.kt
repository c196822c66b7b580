/*
 * Describes a POST that sends a whole list of SleepSaveModel records in one request and calls
 * setAppForeground(false). The list reference is stored in RQ as a read-only property.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.SleepSaveModel

class SleepMultiSaveModel(sleepList: List<SleepSaveModel>) : BaseModel<SleepMultiSaveModel.RQ, SleepMultiSaveModel.RS>() {

    init {
        setServiceAPI("/api/sleep/save/multi")
        setHttpMethod("POST")
        setAppForeground(false)
        setRq(RQ(sleepList))
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ(val sleepList: List<SleepSaveModel>) : BaseModel.REQUEST() {
    }
}
