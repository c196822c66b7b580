/*
 * Describes a GET request for band firmware, keyed by band version code, firmware version and type
 * in the query string. The response holds an update flag and an optional firmware record, and that
 * record nests an optional file record with an attach ID, size, original name and URL.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class BandFirmwareUpdateModel(bndVrsnCd: String, bndFmVer: String, type: String) : BaseModel<BandFirmwareUpdateModel.RQ, BandFirmwareUpdateModel.RS>() {

    class RQ : REQUEST()

    class RS : RESPONSE() {

        var firmware: Firmware? = null
        var updateYn: String? = null

        inner class Firmware {
            var aplyEndDtti: String? = null
            var aplyStrtDtti: String? = null
            var bndFmVer: String? = null
            var bndVrsnCd: String? = null
            var crtDtm: String? = null
            var dscpt: String? = null
            var dvcPlatfrmOsVrsn: String? = null
            var file: File? = null
            var updtDtm: String? = null

            inner class File {
                var attachId: Int = 0
                var fileSize: String? = null
                var oriFileNm: String? = null
                var url: String? = null
            }
        }
    }

    init {
        // The three constructor arguments are concatenated into the query string exactly as given,
        // in the order bndVrsnCd, bndFmVer, type.
        setServiceAPI("/api/band/getFirmware?bndVrsnCd=" + bndVrsnCd + "&bndFmVer=" + bndFmVer + "&type=" + type)
        setHttpMethod("GET")
        setRq(RQ())
    }
}
