package care.shp.interfaces

/**
 * UrlDownloadManager's result. Both do nothing by default; override the outcomes the caller handles.
 */
interface IUrlDownloadCallback {
    fun onSuccess(result: Any, position: Int) {}
    fun onFail(code: String, msg: String) {}
}
