package care.shp.library.interfaces;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Server request callbacks. All default to no-ops; request and other arguments may be null. A
 * Java interface, so Kotlin listeners may declare the request nullable or not.
 */
public interface IHTTPListener {
    /** The request class each listener was last used for. */
    Map<IHTTPListener, Class<?>> CLAZZ = Collections.synchronizedMap(new WeakHashMap<>());

    default Class<?> getClazz() {
        return CLAZZ.get(this);
    }

    default void setClazz(Class<?> clazz) {
        CLAZZ.put(this, clazz);
    }

    default <RQ, RS> void onFail(IBaseRequest<RQ, RS> request, String code, String msg, Object result) {
    }

    default <RQ, RS> void onSuccess(IBaseRequest<RQ, RS> request, Object result, boolean refreshToken) {
    }

    default <RQ, RS> void onNothing(IBaseRequest<RQ, RS> request) {
    }
}
