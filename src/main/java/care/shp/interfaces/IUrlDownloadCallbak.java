package care.shp.interfaces;

/**
 * Download result callback base class; success passes back the caller's request code.
 */
public abstract class IUrlDownloadCallbak {

    public void onSuccess(Object object, int requestCode) {
    }

    public void onFail(String serviceApi, String message) {
    }

}
