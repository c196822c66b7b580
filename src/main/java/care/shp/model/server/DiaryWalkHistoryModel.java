package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * GET request for walk statistics. A constructor builds the endpoint with its query string and an
 * empty RQ body. The networking layer reads the getters, and then passes the parsed object of
 * getResponseType's class to setResponse. getResponse returns null until that happens.
 */
public class DiaryWalkHistoryModel extends BaseRequestModel implements IBaseRequest {
    public RQ rq;
    public RS rs;

    public DiaryWalkHistoryModel(String startDate, String endDate) {
        // The second argument is sent as the infoType query parameter: ("X", "week") gives
        // ".../walk?baseDate=X&infoType=week". Values are concatenated without URL encoding, so
        // they must already be query-safe.
        this.serviceAPI = "/api/caloriebalance/statistics/walk?baseDate=" + startDate + "&infoType=" + endDate;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    public DiaryWalkHistoryModel(String startDate) {
        this.serviceAPI = "/api/caloriebalance/statistics/walk?baseDate=" + startDate;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        // The cast throws ClassCastException for anything but an RS, so it has to stay matched to
        // getResponseType.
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

    /**
     * Left at the BaseRequestModel default of false, because no constructor here sets it.
     */
    @Override
    public boolean isProfileData() {
        return this.isProfileData;
    }

    /**
     * Inherits code and message from BaseResponseModel, alongside the query range, the step goal
     * and the per-date list.
     */
    public static class RS extends BaseResponseModel {

        /**
         * 조회시작일
         */
        @Expose
        public String startDate;

        /**
         * 조회종료일
         */
        @Expose
        public String endDate;

        /**
         * 목표걸음수
         */
        @Expose
        public int goalStepsCnt;

        @Expose
        public List<WalkList> walkList;

        public static class WalkList implements Serializable {
            /**
             * 날짜
             */
            @Expose
            public String date;

            @Expose
            public GraphData graphData;

            /**
             * Three counts for one date's graph; each is 0 when its key is absent.
             */
            public static class GraphData implements Serializable {
                @Expose
                public int bdCnt;

                @Expose
                public int mbCnt;

                @Expose
                public int wlkCnt;

            }

        }

    }

    /**
     * Empty body type; both constructors put every parameter in the query string.
     */
    public static class RQ {
    }
}
