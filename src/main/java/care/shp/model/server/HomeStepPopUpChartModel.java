package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Third popup model on the shared graph endpoint. Its RS carries a list of step entries.
 */
public class HomeStepPopUpChartModel extends BaseRequestModel implements IBaseRequest {
    public RQ rq;
    public RS rs;

    public HomeStepPopUpChartModel(String baseDate, String infoType, String termType) {
        // The query is unencoded, and infoType is sent under the key "type".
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

        @Expose
        public List<HomeActivityPopUpData> data;

        /**
         * steps and bandSteps are separate counts, and nothing here sums or compares them.
         * Non-static inner class, so serialization also writes the enclosing RS.
         */
        public class HomeActivityPopUpData implements Serializable {

            @Expose
            public int steps;
            @Expose
            public int bandSteps;
            @Expose
            public String requestDate;
        }

    }

    public static class RQ {
    }
}
