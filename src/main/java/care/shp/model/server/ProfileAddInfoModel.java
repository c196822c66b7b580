package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ProfileAddInfoModel extends BaseRequestModel implements IBaseRequest {


    public RQ rq;
    public RS rs;

    /**
     * The two constructors differ only in the type of the third argument and in where clssf sits.
     * Here it is third, in the other it is second, so arguments are easily misplaced.
     * hospitalNumber is sent as otpCrtfdNmbr.
     */
    public ProfileAddInfoModel(String id, String hospitalNumber, String clssf) {

        String qry = "/api/users/field" + "?usrId=" + id+ "&otpCrtfdNmbr=" + hospitalNumber + "&usrClsfctnCd=" + clssf;

        serviceAPI = qry;
        httpMethod = "GET";

        rq = new RQ();
    }

    public ProfileAddInfoModel(String id, String clssf, int mailAuthSeq) {

        // The int is appended in decimal. For example, 7 gives "&mailAuthSeq=7".
        String qry = "/api/users/field" + "?usrId=" + id+ "&usrClsfctnCd=" + clssf+ "&mailAuthSeq=" + mailAuthSeq;

        serviceAPI = qry;
        httpMethod = "GET";

        rq = new RQ();
    }
    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        rs = (RS) response;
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


    public static class RQ {
    }

    public static class RS extends BaseResponseModel {


        /**
         * The field names must match the payload keys exactly, including gendarInfo. Renaming one
         * leaves it null.
         */
        @Expose
        public List<CodeValue> gendarInfo;

        @Expose
        public List<CodeValue> hospitalInfo;

        @Expose
        public List<CodeValue> vsrnLst;

        @Expose
        public List<CodeValue> workFormInfo;

        /**
         * This is a plain code/value pair shared by all four lists.
         */
        public class CodeValue{
            @Expose
            public String code;
            @Expose
            public String value;
        }


    }

}
