package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;
import care.shp.model.data.MealFoodInfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MealFoodAutoCompleteModel extends BaseRequestModel implements IBaseRequest {


    public RQ rq;
    public RS rs;

    public MealFoodAutoCompleteModel(String keyword) {

        // The keyword is appended raw. Spaces, '&' or non-ASCII text must be URL-encoded by the
        // caller, or the query breaks.
        serviceAPI = "/api/meal-coaching/food/getAutoComplete?keyword=" + keyword;
        httpMethod = "GET";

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

    /**
     * This always returns false and ignores the inherited isForeground field that the other models
     * return.
     */
    @Override
    public boolean isForeground() {
        return false;
    }

    @Override
    public boolean isProfileData() {
        return isProfileData;
    }


    public static class RQ implements Serializable {
    }

    /**
     * The fields are private with getters only, so they are filled only through reflection during
     * deserialization. Any key missing from the payload leaves its field null.
     */
    public static class RS extends BaseResponseModel {

        private String keyword;
        private FoodData foodList;

        public FoodData getFoodList() {
            return foodList;
        }

        public String getKeyword() {
            return keyword;
        }

        /**
         * The list is nested one level down as foodList.data. Check getFoodList() for null before
         * calling getData().
         */
        public class FoodData {
            private List<MealFoodInfo> data;

            public List<MealFoodInfo> getData() {
                return data;
            }
        }

    }

}
