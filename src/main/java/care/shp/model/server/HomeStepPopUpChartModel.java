package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * GET request for the same home activity graph endpoint, here read as a list of step records, each
 * carrying steps, band steps and a request date. Only the RS shape differs from the intake and
 * sleep models.
 */
public class HomeStepPopUpChartModel extends BaseModel<HomeStepPopUpChartModel.RQ, HomeStepPopUpChartModel.RS> {

    public HomeStepPopUpChartModel(String baseDate, String infoType, String termType) {
        // Parameters are concatenated unencoded, with infoType sent as "type".
        this.serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate + "&type=" + infoType + "&termType=" + termType;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    public static class RS extends BaseModel.RESPONSE {

        @Expose
        public List<HomeActivityPopUpData> data;

        /**
         * A non-static inner class of RS, so each record holds a reference to its enclosing
         * response.
         */
        public class HomeActivityPopUpData implements Serializable {

            @Expose
            public int steps;
            @Expose
            public int bandSteps;
            @Expose
            public String requestDate;
        }

    }

    public static class RQ {
    }
}
