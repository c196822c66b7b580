package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Same endpoint and query as the intake and step popup models; only RS differs. Parameters are
 * concatenated unencoded, and infoType goes under the key "type".
 */
public class HomeSleepPopUpChartModel extends BaseRequestModel implements IBaseRequest {
    public RQ rq;
    public RS rs;

    public HomeSleepPopUpChartModel(String baseDate, String infoType, String termType) {
        this.serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate + "&type=" + infoType + "&termType=" + termType;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        this.rs = (RS) response;
    }

    @Override
    public Object getResponse() {
        return rs;
    }

    @Override
    public Type getResponseType() {
        return RS.class;
    }

    @Override
    public String getServiceApi() {
        return serviceAPI;
    }

    @Override
    public String getServiceName() {
        return serviceAPIName;
    }

    @Override
    public boolean getSave() {
        return save;
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }

    @Override
    public boolean isMultiPart() {
        return multiPart;
    }

    @Override
    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public boolean isProfileData() {
        return this.isProfileData;
    }

    public static class RS extends BaseResponseModel {

        /**
         * A single object, not a list as in the intake and step models.
         */
        @Expose
        public HomeActivityPopUpData data;

        /**
         * Non-static inner class, so serializing it also writes its enclosing RS.
         */
        public class HomeActivityPopUpData implements Serializable {
            /**
             * These are int fields, so Gson fails to parse a reply that puts a fractional value
             * here.
             */
            @Expose
            public int lightSleepMm;

            @Expose
            public int deepSleepMm;

            @Expose
            public String date;

            @Expose
            public float chckVlNmbr;
        }

    }

    public static class RQ {
    }
}
