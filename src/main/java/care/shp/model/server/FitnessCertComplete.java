package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class FitnessCertComplete extends BaseRequestModel implements IBaseRequest, Serializable {
    private static final long serialVersionUID = 1L;

    public RQ rq;
    public RS rs;

    /**
     * Both ids are concatenated into the query without encoding, so they must be URL-safe.
     */
    public FitnessCertComplete(String usrId, String cfcFtnsId) {

        this.serviceAPI = "/api/workoutcoaching/fitness/syncFitnessInfo?usrId=" + usrId + "&cfcFtnsId=" + cfcFtnsId;
        this.httpMethod = "GET";
        // The only request shown here that turns isForeground off.
        this.isForeground = false;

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


    /**
     * Adds no fields, so only code and message are read from the reply.
     */
    public static class RS extends BaseResponseModel {

    }

    /**
     * Serializable like RS, so this Serializable request can still be written while rq and rs are
     * set.
     */
    public static class RQ implements Serializable {

    }
}
