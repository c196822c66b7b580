package care.shp.model.server;

import care.shp.interfaces.IBaseRequest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MealDeleteUpdateMealModel extends BaseRequestModel implements IBaseRequest {


    public RQ rq;
    public RS rs;

    /**
     * The caller's list is stored by reference, not copied. Changing it before the request is sent
     * changes what is sent. A null list is stored as null.
     */
    public MealDeleteUpdateMealModel(List<RQ.IntakeInfo> intakeInfoList) {

        // There are no query parameters, so every intake entry travels inside rq.
        serviceAPI = "/api/meal/intake/modify";
        httpMethod = "POST";

        rq = new RQ(intakeInfoList);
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

    // -----------------------------------------------------------------

    public static class RQ implements Serializable {


        public RQ(List<IntakeInfo> intakeInfo) {
            this.intakeInfo = intakeInfo;

        }

        /**
         * This field is private and final with no getter, so it is set only by the constructor and
         * read only by reflection-based serialization.
         */
        @Expose
        private final List<IntakeInfo> intakeInfo;


        /**
         * These fields match by name the fields of
         * MealIntakeMealTypeDetailModel.RS.IntakeMealList.IntakeMealDetailList, from which entries
         * can be filled one to one.
         */
        public static class IntakeInfo implements Serializable {

            @Expose
            public String place;
            @Expose
            public int tomsMenuId;
            @Expose
            public int tomsSeqNum;
            @Expose
            public String mealType;
            @Expose
            public String tomsRecipeId;
            @Expose
            public String intakeDate;
            @Expose
            public String tomsDailyMenuId;
            @Expose
            public String tomsRestaurantId;
            @Expose
            public String tomsHallId;
            @Expose
            public String tomsCourseType;
            @Expose
            public String oper;
            @Expose
            public int ratio;
            @Expose
            public int tomsCtrlOrderNum;


            /**
             * The parameters follow the field order, and most are Strings. Swapping two of them
             * still compiles and silently sends the wrong values.
             */
            public IntakeInfo(String place, int tomsMenuId, int tomsSeqNum, String mealType, String tomsRecipeId, String intakeDate, String tomsDailyMenuId, String tomsRestaurantId, String tomsHallId, String tomsCourseType, String oper, int ratio, int tomsCtrlOrderNum) {
                this.place = place;
                this.tomsMenuId = tomsMenuId;
                this.tomsSeqNum = tomsSeqNum;
                this.mealType = mealType;
                this.tomsRecipeId = tomsRecipeId;
                this.intakeDate = intakeDate;
                this.tomsDailyMenuId = tomsDailyMenuId;
                this.tomsRestaurantId = tomsRestaurantId;
                this.tomsHallId = tomsHallId;
                this.tomsCourseType = tomsCourseType;
                this.oper = oper;
                this.ratio = ratio;
                this.tomsCtrlOrderNum = tomsCtrlOrderNum;

            }

        }
    }

    /**
     * All totals here are ints, unlike the float totals in MealIntakeMealTypeDetailModel.RS.
     */
    public static class RS extends BaseResponseModel {

        @Expose
        public String intakeDate;
        @Expose
        public BasisRate basisRate;
        @Expose
        public int recommendCalorie;
        @Expose
        public int dailyTotalCalorie;
        @Expose
        public List<MealCalorieList> mealCalorieList;
        @Expose
        public int fgkProtein;
        @Expose
        public int fgkSugar;
        @Expose
        public int grain;
        @Expose
        public int vegetable;
        @Expose
        public int fruit;
        @Expose
        public int milk;


        /**
         * This type shares its name with BasisRate in MealIntakeMealTypeDetailModel but has a
         * different shape. It holds int rates per meal, not double rates per food group.
         */
        public static class BasisRate implements Serializable {
            @Expose
            public int snackRate;
            @Expose
            public int midSnackRate;
            @Expose
            public int breakfastRate;
            @Expose
            public int lunchRate;
            @Expose
            public int dinnerRate;
        }
    }

}
