package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * GET request for the same home activity graph endpoint, here read as one sleep record: light and
 * deep sleep values, a date and a measured value. It has an empty RQ body, with all parameters in
 * the query string.
 */
public class HomeSleepPopUpChartModel extends BaseModel<HomeSleepPopUpChartModel.RQ, HomeSleepPopUpChartModel.RS> {

    public HomeSleepPopUpChartModel(String baseDate, String infoType, String termType) {
        this.serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate + "&type=" + infoType + "&termType=" + termType;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    public static class RS extends BaseModel.RESPONSE {

        /**
         * A single object rather than a list, unlike the intake and step models; if the server
         * returned an array, Gson would fail to parse it.
         */
        @Expose
        public HomeActivityPopUpData data;

        /**
         * A non-static inner class, so an instance refers to its enclosing RS.
         */
        public class HomeActivityPopUpData implements Serializable {
            @Expose
            public int lightSleepMm;

            @Expose
            public int deepSleepMm;

            @Expose
            public String date;

            @Expose
            public float chckVlNmbr;
        }

    }

    public static class RQ {
    }
}
