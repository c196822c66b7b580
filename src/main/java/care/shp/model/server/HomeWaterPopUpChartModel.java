package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * GetChartInfo
 */
public class HomeWaterPopUpChartModel extends BaseRequestModel implements IBaseRequest {

    public RQ rq;
    public RS rs;

    public HomeWaterPopUpChartModel(String baseDate, String type, String termType) {
        // The arguments are joined into the query string exactly as passed, with no URL encoding.
        // Callers must pass values that contain no '&', '=', '?' or spaces, or the query splits
        // differently.
        serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate
                + "&type=" + type + "&termType=" + termType;

        httpMethod = "GET";
        rq = new RQ();
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        // This cast must match the type returned by getResponseType. Any other object throws
        // ClassCastException.
        rs = (HomeWaterPopUpChartModel.RS) response;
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
        return isProfileData;
    }

    //----------------------------------------------------------------

    public static class RQ {
    }

    public static class RS extends BaseResponseModel {


        @Expose
        public List<HomeActivityPopUpData> data;

        /**
         * This is a non-static inner class, so each element keeps a reference to its enclosing RS.
         */
        public class HomeActivityPopUpData implements Serializable {

            @Expose
            public String itmCd;

            @Expose
            public String date;

            /**
             * These check values are floats here, while MybodyTermModel.RS.DataList uses a double
             * for chckVlNmbr.
             */
            @Expose
            public float chckVlNmbr;

            @Expose
            public float unencdCheckVl;

            @Expose
            public String inputType;
        }

    }

}
