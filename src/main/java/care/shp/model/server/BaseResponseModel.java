package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Base of every RS class, so code and message come with each parsed reply.
 */
public class BaseResponseModel implements Serializable {
    @Expose
    public String code;

    @Expose
    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
