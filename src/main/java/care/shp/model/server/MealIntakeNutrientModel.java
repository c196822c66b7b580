/*
 * Describes a GET call for one day's nutrient totals: the date goes into the query string, and the
 * reply arrives as RS holding the date and a DailyNutrient record. DailyNutrient carries
 * double-valued amounts such as calories, fat, carbohydrate and protein, food group values and a
 * nested BasisRate.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

public class MealIntakeNutrientModel extends BaseModel<MealIntakeNutrientModel.RQ, MealIntakeNutrientModel.RS> {

    public MealIntakeNutrientModel(String intakeDate) {

        // The date is joined as given; intakeDate d yields /api/meal/intake/nutrient?intakeDate=d.
        serviceAPI = "/api/meal/intake/nutrient?intakeDate=" + intakeDate;
        httpMethod = "GET";

        rq = new RQ();
    }

    public static class RQ {
    }

    public static class RS extends BaseModel.RESPONSE {

        @Expose
        public DailyNutrient dailyNutrient;
        @Expose
        public String intakeDate;

        /**
         * Same fields as MealIntakeMealTypeDetailModel's BasisRate but a separate type that does
         * not implement Serializable.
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

        public static class DailyNutrient {
            @Expose
            public double natrium;
            /**
             * Nested inside DailyNutrient here, whereas MealIntakeMealTypeDetailModel puts its
             * BasisRate directly on RS.
             */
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
             * sugar and fgkSugar are kept as two separate values; nothing here relates them.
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
