/*
 * Holds one attachment's stored name, path, size and original name as mutable fields.
 */
package care.shp.model.server

class UseAttachMediaModel {
    var fileNm: String? = null
    var filePath: String? = null
    var fileSize: Int = 0
    var orgFileNm: String? = null
}
