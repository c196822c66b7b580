package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One chart point: an integer value paired with the basis label it belongs to.
 */
public class GraphDataModel implements Serializable {

    /**
     * basis 에 해당하는 값
     */
    @Expose
    public int value;

    /**
     * 기준
     */
    @Expose
    public String basis;

}
