package care.shp.model.server;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default request state for subclasses: an empty endpoint, save and foreground switched on, and an
 * empty thread-safe extra map. Subclasses set serviceAPI and httpMethod themselves.
 */
public class BaseRequestModel implements Serializable {

    /**
     * getClass() returns the runtime subclass, so a DiaryWalkHistoryModel instance gets
     * "DiaryWalkHistoryModel" here.
     */
    protected String serviceAPIName = getClass().getSimpleName().trim();
    protected String serviceAPI = "";
    protected String httpMethod;
    protected boolean save = true;
    protected boolean multiPart;
    protected boolean isProfileData; //건강프로필 인지 여부
    protected Map<String, Object> map = new ConcurrentHashMap<>(); //추가 데이터
    protected boolean isForeground = true;
}
