/*
 * Describes a GET request for a term of values for one item code, implemented directly against
 * IBaseRequest instead of through BaseModel. The constructor sets the path and method on inherited
 * BaseRequestModel fields, and each interface getter hands one inherited field back. The response
 * is stored by setResponse and read by getResponse, which returns null until setResponse runs. RS
 * wraps a Data record with min and max values and a list of dated entries.
 */
package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MybodyTermModel extends BaseRequestModel implements IBaseRequest {

    /**
     * Public and also returned by getRequest, so both routes reach the same empty RQ.
     */
    public RQ rq;
    public RS rs;


    public MybodyTermModel(String itemCode) {

        // itemCode is inserted as given; itemCode x yields /api/healthcare/mybody/term?itmCd=x.
        String url = "/api/healthcare/mybody/term?itmCd=" + itemCode;

        serviceAPI = url;
        httpMethod = "GET";

        rq = new RQ();
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public void setResponse(Object response) {
        // Unchecked cast: any non-null object that is not an RS throws ClassCastException, so
        // callers must pass an instance of the type getResponseType names.
        rs = (RS) response;
    }

    @Override
    public Object getResponse() {
        return rs;
    }

    @Override
    public Type getResponseType() {
        // Must stay in step with the cast in setResponse.
        return RS.class;
    }


    @Override
    public String getServiceApi() {
        return serviceAPI;
    }

    @Override
    public String getServiceName() {
        // serviceAPIName is never assigned in this class, so this returns whatever
        // BaseRequestModel leaves in it.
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


    // --------------------------------------------------

    public static class RQ {
    }


    public static class RS extends BaseResponseModel {

        @Expose
        public Data data;


        /**
         * Its dataList entries are DataList, which is declared beside Data on RS rather than
         * inside it.
         */
        public class Data {
            @Expose
            public String itmCd;
            @Expose
            public double maxValue;
            @Expose
            public double minValue;
            @Expose
            public List<DataList> dataList;
        }


        public class DataList {
            @Expose
            public double chckVlNmbr;
            @Expose
            public String inputType;
            @Expose
            public String ctgryCd;
            @Expose
            public String itmCd;
            @Expose
            public String date;
        }
    }
}
