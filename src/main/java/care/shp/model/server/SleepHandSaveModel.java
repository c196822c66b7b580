/*
 * Describes one POST request to the hand-entered sleep save endpoint. The constructor fixes the
 * path and method and packs its seven arguments into an RQ body. The IBaseRequest getters then
 * hand out that body, the RS reply type and the flags inherited from BaseRequestModel. setResponse
 * stores the parsed reply, so getResponse returns null until it has been called.
 */
package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.Map;

public class SleepHandSaveModel extends BaseRequestModel implements IBaseRequest {
    public RQ rq;
    public RS rs;

    public SleepHandSaveModel(String bdchkupdt, String bdsleepstrtdtm, String bdsleependdtm, int deeptm, int lighttm, String inputType, String ovrYn) {
        super();
        //set service api
        serviceAPI = "/api/sleep/save/hand";
        httpMethod = "POST";
        // The arguments are stored as given; no check is made on the date strings or the two time
        // counts.
        rq = new RQ(bdchkupdt, bdsleepstrtdtm, bdsleependdtm, deeptm, lighttm, inputType,ovrYn);
    }

    @Override
    public Object getRequest() {
        return rq;
    }

    @Override
    public Object getResponse() {
        return rs;
    }

    @Override
    public Type getResponseType() {
        // RS is the type the reply should be parsed into. setResponse casts back to RS, so passing
        // any other object throws ClassCastException.
        return RS.class;
    }

    @Override
    public void setResponse(Object response) {
        this.rs = (RS)response;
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
        @Expose
        public String bdchkupdt;
        @Expose
        public String bdsleepstrtdtm;
        @Expose
        public String bdsleependdtm;
        @Expose
        public int deeptm;
        @Expose
        public int lighttm;
        @Expose
        public String inputType;
        @Expose
        public String ovrYn;

        public RQ(String bdchkupdt, String bdsleepstrtdtm, String bdsleependdtm, int deeptm, int lighttm, String inputType, String ovrYn) {
            this.bdchkupdt = bdchkupdt;
            this.bdsleepstrtdtm = bdsleepstrtdtm;
            this.bdsleependdtm = bdsleependdtm;
            this.deeptm = deeptm;
            this.lighttm = lighttm;
            this.inputType = inputType;
            this.ovrYn = ovrYn;
        }
    }

    /**
     * Adds nothing to BaseResponseModel, so this reply holds only the base fields.
     */
    public static class RS extends BaseResponseModel {
    }
}
