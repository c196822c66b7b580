package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.Map;

public class MealIntakeNutrientModel extends BaseRequestModel implements IBaseRequest {


    public RQ rq;
    public RS rs;

    public MealIntakeNutrientModel(String intakeDate) {

        // The date is appended without encoding. It is the only input, and the request body (rq)
        // is empty.
        serviceAPI = "/api/meal/intake/nutrient?intakeDate=" + intakeDate;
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

    @Override
    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public boolean isProfileData() {
        return isProfileData;
    }


    public static class RQ {
    }

    /**
     * basisRate lives inside dailyNutrient here, not at the top level of RS as in
     * MealIntakeMealTypeDetailModel. If the payload omits dailyNutrient, it is null.
     */
    public static class RS extends BaseResponseModel {

        @Expose
        public DailyNutrient dailyNutrient;
        @Expose
        public String intakeDate;


        /**
         * This type is declared in RS but referenced only through DailyNutrient.basisRate.
         */
        public static class BasisRate {
            @Expose
            public double milkKcal;
            @Expose
            public double vegetableRate;
            @Expose
            public double fruitRate;
            @Expose
            public double grainRate;
            @Expose
            public double sugarRate;
            @Expose
            public double proteinRate;
        }

        /**
         * Every value is a double, unlike the float per-meal values in
         * MealIntakeMealTypeDetailModel.
         */
        public static class DailyNutrient {
            @Expose
            public double natrium;
            @Expose
            public BasisRate basisRate;
            @Expose
            public double milk;
            @Expose
            public double intakeCalorie;
            @Expose
            public double fruit;
            @Expose
            public double vegetable;
            @Expose
            public double grain;
            @Expose
            public double fgkSugar;
            @Expose
            public double fgkProtein;
            /**
             * sugar is a separate field from fgkSugar, and both are read from the payload.
             */
            @Expose
            public double sugar;
            @Expose
            public double fat;
            @Expose
            public double carbohydrate;
            @Expose
            public double protein;
        }
    }

}
