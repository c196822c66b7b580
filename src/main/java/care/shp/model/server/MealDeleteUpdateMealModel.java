/*
 * Sends a list of intake rows as a POST body and reads back the day's meal summary. The
 * constructor wraps the caller's list in RQ, whose only serialized field is that list. RS mirrors
 * the daily summary: recommended and total calories, per-meal rates in BasisRate, food group
 * amounts and a calorie list per meal. Each IntakeInfo row carries its own oper value, so the
 * operation is chosen per row rather than once per request.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;
import care.shp.model.data.MealCalorieList;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MealDeleteUpdateMealModel extends BaseModel<MealDeleteUpdateMealModel.RQ, MealDeleteUpdateMealModel.RS> {

    public MealDeleteUpdateMealModel(List<RQ.IntakeInfo> intakeInfoList) {

        serviceAPI = "/api/meal/intake/modify";
        httpMethod = "POST";

        // The list is kept by reference, not copied, so later changes the caller makes to it are
        // visible through rq.
        rq = new RQ(intakeInfoList);
    }

    // -----------------------------------------------------------------

    public static class RQ implements Serializable {

        public RQ(List<IntakeInfo> intakeInfo) {
            this.intakeInfo = intakeInfo;

        }

        @Expose
        private final List<IntakeInfo> intakeInfo;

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
             * Positional constructor taking thirteen arguments in field order. Because the
             * compiler only checks types, neighbouring Strings such as tomsDailyMenuId,
             * tomsRestaurantId and tomsHallId, or the int values, can be swapped without any
             * error.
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

    public static class RS extends BaseModel.RESPONSE {

        @Expose
        public String intakeDate;
        @Expose
        public BasisRate basisRate;
        @Expose
        public int recommendCalorie;
        @Expose
        public int dailyTotalCalorie;
        /**
         * The element type is the MealCalorieList imported from care.shp.model.data. That
         * single-type import takes precedence over the same-named class in this package, so edits
         * to the server-package class do not change this field.
         */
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
         * A type separate from the BasisRate classes in the other meal models, with int rates
         * named per meal; changing one leaves the others untouched.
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
