package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.Map;

public class HospitalAgreeModel extends BaseRequestModel implements IBaseRequest {

    public RQ rq;
    public RS rs;

    public HospitalAgreeModel() {
        serviceAPI = "/api/hospital/hospitalIsAgreeTerms";
        // This is a POST whose RQ has no fields. The endpoint needs nothing beyond the path.
        httpMethod = "POST";
        rq = new RQ();
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        // This cast must stay in step with getResponseType. A response of another type throws
        // ClassCastException.
        rs = (HospitalAgreeModel.RS) response;
    }

    @Override
    public Object getResponse() {
        return rs;
    }

    @Override
    public Type getResponseType() {
        return HospitalAgreeModel.RS.class;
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

        /**
         * The flag arrives as a String rather than a boolean, so compare it as text. A missing key
         * leaves it null.
         */
        @Expose
        public String hospitalTermsCheckFlag;

        @Expose
        public HospitalUsrInfo hospitalUsrInfo;

        /**
         * This is a non-static inner class, so Gson builds it tied to its RS instance. The whole
         * object is null when the payload omits it.
         */
        public class HospitalUsrInfo {
            @Expose
            public String hospitalCode;         // 병원코드

            @Expose
            public String userName;             // 사용자명

            @Expose
            public String compName;             // 사업장명

            @Expose
            public String compCd;               // 사업장코드

            @Expose
            public String empNm;
        }

    }

}
