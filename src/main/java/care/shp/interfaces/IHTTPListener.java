package care.shp.interfaces;

/**
 * HTTP result callback base class with empty success and failure defaults, overridden as needed.
 */
public abstract class IHTTPListener {

    public void onSuccess(Object object, boolean savedFlag) {
    }


    /**
     * HTTP 요청 실패.
     */
    public void onFail(String serviceApi, String resultCode, Object obj) {
    }
}
