package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * GET request for the home activity graph, read here as intake records. The same endpoint and
 * query shape serve the sleep and step models; each of them differs only in the RS class Gson
 * fills. The networking layer in BaseModel issues the request from serviceAPI and httpMethod.
 */
public class HomeIntakePopUpChartModel extends BaseModel<HomeIntakePopUpChartModel.RQ, HomeIntakePopUpChartModel.RS> {

    public HomeIntakePopUpChartModel(String baseDate, String infoType, String termType) {
        // infoType is sent under the key "type": ("X", "T", "W") gives
        // "/api/home/myactivity/graph?baseDate=X&type=T&termType=W". Nothing is URL-encoded.
        this.serviceAPI = "/api/home/myactivity/graph?baseDate=" + baseDate + "&type=" + infoType + "&termType=" + termType;
        this.httpMethod = "GET";

        this.rq = new RQ();
    }

    public static class RS extends BaseModel.RESPONSE {

        /**
         * A JSON array of intake records; Gson leaves it null if the key is absent.
         */
        @Expose
        public List<HomeActivityPopUpData> data;

        /**
         * A non-static inner class of RS, so each record holds a reference to its RS, and
         * serializing a record also serializes that RS.
         */
        public class HomeActivityPopUpData implements Serializable {
            @Expose
            public String date; // 날짜

            @Expose
            public String intakeDate; // 섭취 날짜

            @Expose
            public String mealType; // 식단 구분

            @Expose
            public String foodName; // 식품명

            @Expose
            public String alcoholYn; // 음주유무

            @Expose
            public String place;

            /**
             * intakeCalorie and intake are separate JSON keys, and nothing here relates one to the
             * other.
             */
            @Expose
            public float intakeCalorie; // 섭취칼로리

            @Expose
            public float intake;

            @Expose
            public int intakeSeq; // 섭취식단정보순번

            @Expose
            public float carbohydrate; // 탄수화물

            @Expose
            public float protein; // 단백질

            @Expose
            public float fat; // 지방

            @Expose
            public float natrium; // 나트륨

            /**
             * The only integer among the nutrient-style fields; the rest are floats.
             */
            @Expose
            public int ratio;

            @Expose
            public float vegetable; // 채소

            @Expose
            public float fruit; // 과일

            @Expose
            public float milk; // 유제품

            @Expose
            public float fgkProtein;

            @Expose
            public float grain; // 곡류및전분

            @Expose
            public float fgkSugar;

            /**
             * The toms fields are plain string and int identifiers copied from JSON, with no logic
             * attached here.
             */
            @Expose
            public String tomsCourseType;

            @Expose
            public String tomsDailyMenuId;

            @Expose
            public String tomsHallId;

            @Expose
            public int tomsMenuId;

            @Expose
            public int tomsSeqNum;

            @Expose
            public String tomsRestaurantId;

            @Expose
            public String tomsRecipeId;

        }

    }

    public static class RQ {
    }
}
