/*
 * Describes a GET call for one day's intake of a single meal type and holds the reply as a nested
 * tree. The constructor records the meal type for getMealType and builds the query from the date,
 * the meal type and a drink flag. RS holds day totals, a BasisRate and a list of IntakeMealList
 * groups. Each group carries its own totals, allergy entries and per-food IntakeMealDetailList
 * rows. Several nested classes add unannotated boolean fields beside the server data.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MealIntakeMealTypeDetailModel extends BaseModel<MealIntakeMealTypeDetailModel.RQ, MealIntakeMealTypeDetailModel.RS> implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized before the
     * change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String getMealType() {
        return mealType;
    }

    /**
     * Kept as its own field because otherwise the meal type exists only inside the path string,
     * and getMealType must return it after construction.
     */
    private final String mealType;

    public MealIntakeMealTypeDetailModel(String intakeDate, String mealType, boolean enableDrinkingAccess) {

        this.mealType = mealType;

        // The boolean is joined as text, so intakeDate d, mealType m and enableDrinkingAccess true
        // give ...?intakeDate=d&mealType=m&drinkFlag=true; values are not encoded.
        serviceAPI = "/api/meal/intake/mealType?intakeDate=" + intakeDate
                + "&mealType=" + mealType
                + "&drinkFlag=" + enableDrinkingAccess;

        httpMethod = "GET";

        rq = new RQ();
    }

    public static class RQ {
    }

    public static class RS extends BaseModel.RESPONSE implements Serializable {

        /**
         * Each element is a group of foods, and each group holds its own list also named
         * intakeMealList, whose rows are IntakeMealDetailList. The same name therefore appears at
         * two levels with different element types.
         */
        @Expose
        public List<IntakeMealList> intakeMealList;
        @Expose
        public String intakeDate;
        @Expose
        public BasisRate basisRate;
        /**
         * Totals here are float, while per-food rows report intakeCalorie as int, so a sum of row
         * calories is whole while this total can be fractional.
         */
        @Expose
        public float intakeCalorie;
        @Expose
        public float fgkSugar;
        @Expose
        public float fgkProtein;
        @Expose
        public float grain;
        @Expose
        public float vegetable;
        @Expose
        public float fruit;
        @Expose
        public float milk;

        public static class IntakeMealList implements Serializable {
            @Expose
            public float natrium;
            @Expose
            public float milk;
            @Expose
            public float fruit;
            @Expose
            public float vegetable;
            @Expose
            public float grain;
            @Expose
            public float fgkSugar;
            @Expose
            public float fgkProtein;
            @Expose
            public float fat;
            @Expose
            public float carbohydrate;
            @Expose
            public float protein;
            @Expose
            public List<AllergyList> allergyList;
            @Expose
            public String intakeDate;
            @Expose
            public String tomsRestaurantId;
            @Expose
            public int intakeSeq;
            @Expose
            public float intakeCalorie;
            @Expose
            public String mealType;
            @Expose
            public String intakeTypeGrp;
            @Expose
            public List<IntakeMealDetailList> intakeMealList;

            /**
             * Optional FIELD.
             * append boolean values to check event
             */
            public boolean isExpand;

            /**
             * Pairs one food name with its allergy codes, kept as strings.
             */
            public static class AllergyList implements Serializable {

                @Expose
                public String foodName;
                @Expose
                public List<String> allergyCodeList;

                /**
                 * Optional FIELD.
                 * append boolean values to check event
                 */

                public boolean isExpand;
                public boolean isLastChild;

            }

            /**
             * Per-food row carrying every field of MealDeleteUpdateMealModel.RQ.IntakeInfo except
             * oper, with matching names and types, so an IntakeInfo can be filled from it field by
             * field.
             */
            public static class IntakeMealDetailList implements Serializable {
                @Expose
                public float milk;
                @Expose
                public float fruit;
                @Expose
                public float vegetable;
                @Expose
                public float grain;
                @Expose
                public float fgkSugar;
                @Expose
                public float fgkProtein;
                @Expose
                public float natrium;
                @Expose
                public float fat;
                @Expose
                public float carbohydrate;
                @Expose
                public float protein;
                /**
                 * menuCalorie, intakeCalorie and ratio are separate ints; this class derives none
                 * of them from the others.
                 */
                @Expose
                public int menuCalorie;
                @Expose
                public int tomsCtrlOrderNum;
                @Expose
                public String tomsCourseType;
                @Expose
                public int ratio;
                @Expose
                public int intakeCalorie;
                @Expose
                public String foodName;
                @Expose
                public String contentValue;
                @Expose
                public String alcoholYn;
                @Expose
                public String tomsDailyMenuId;
                @Expose
                public String tomsRecipeId;
                @Expose
                public int tomsSeqNum;
                @Expose
                public String place;
                @Expose
                public String mealType;
                @Expose
                public String intakeDate;
                @Expose
                public int tomsMenuId;
                @Expose
                public String tomsRestaurantId;
                @Expose
                public String tomsHallId;
                @Expose
                public int intakeSeq;

                /**
                 * Optional FIELD.
                 * append boolean values if update
                 */
                public boolean isUpdate;
                /**
                 * Optional FIELD.
                 * append boolean values if delete
                 */
                public boolean isDelete;

            }
        }

        /**
         * Double-valued rates, unlike the int BasisRate in MealDeleteUpdateMealModel. It is also a
         * different type from MealIntakeNutrientModel's BasisRate, even though the fields match.
         */
        public static class BasisRate implements Serializable {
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
    }
}
