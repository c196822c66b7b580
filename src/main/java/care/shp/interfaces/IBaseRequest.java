/*
 * Describes what the networking layer reads from a request: the body, the endpoint and HTTP
 * method, the flags and an extra map, plus a slot for the parsed response.
 */
package care.shp.interfaces;

import java.lang.reflect.Type;
import java.util.Map;

public interface IBaseRequest {

    Object getRequest();

    void setResponse(Object response);

    /**
     * response object 반환
     */
    Object getResponse();

    Type getResponseType();

    String getServiceApi();

    String getServiceName();

    boolean getSave();

    String getHttpMethod();

    boolean isMultiPart();

    Map<String, Object> getMap();

    boolean isForeground();

    boolean isProfileData();

}
