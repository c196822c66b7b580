/*
 * Uploads a file as a multipart POST together with the user id from the stored profile,
 * implementing IBaseRequest directly. The constructor fills the inherited map with two entries,
 * file and id, and each interface getter returns the matching inherited field. The response is
 * stored by setResponse and stays null until then. RS adds nothing to BaseResponseModel.
 */
package care.shp.model.server;

import android.content.Context;

import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IBaseRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public class SendDbFileModel extends BaseRequestModel implements IBaseRequest {


    public RQ rq;
    public RS rs;

    public SendDbFileModel(Context context, File file) {

        serviceAPI = "/api/log/device";
        httpMethod = "POST";
        // Marks the request as multipart; the payload lives in map, and RQ stays empty.
        multiPart = true;

        // The whole file is read into a byte array at construction and wrapped in a stream, so
        // memory use grows with file size and the entry holds the file's content as of this
        // moment.
        map.put("file", new ByteArrayInputStream(CommonUtil.getByteFromFile(file)));
        // The profile is read at construction; if getProfile(context) or its profile field is
        // null, the constructor throws NullPointerException.
        map.put("id", CommonUtil.getProfile(context).profile.usrId);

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

    //----------------------------------------------------------------

    public static class RQ {
    }

    public static class RS extends BaseResponseModel {

    }

}
