/*
 * Describes one GET call for chart data: the constructor puts its three arguments into the request
 * path and sets an empty RQ as the body. The reply is read into RS, whose data list holds
 * HomeActivityPopUpData records. Each record has an item code, a date, an input type and two float
 * values. The path and method are fixed at construction, so each query needs a new instance.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * <p>
 * GetChartInfo
 */
public class HomeWaterPopUpChartModel extends BaseModel<HomeWaterPopUpChartModel.RQ, HomeWaterPopUpChartModel.RS> {

    public HomeWaterPopUpChartModel(String baseDate, String type, String termType) {
        // Arguments are joined as plain text with no encoding, so values must already be safe in a
        // URL; baseDate b, type t and termType w give
        // /api/home/myactivity/graph?baseDate=b&type=t&termType=w.
        serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate
                + "&type=" + type + "&termType=" + termType;

        httpMethod = "GET";
        rq = new RQ();
    }

    //----------------------------------------------------------------

    public static class RQ {
    }

    public static class RS extends BaseModel.RESPONSE {

        @Expose
        public List<HomeActivityPopUpData> data;

        public class HomeActivityPopUpData implements Serializable {

            @Expose
            public String itmCd;

            @Expose
            public String date;

            @Expose
            public float chckVlNmbr;

            @Expose
            public float unencdCheckVl;

            @Expose
            public String inputType;
        }

    }

}
