/*
 * Describes a GET autocomplete lookup whose path embeds the search keyword. Its reply exposes a
 * keyword string and a FoodData wrapper around a list of MealFoodInfo items, both through getters.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;
import care.shp.model.data.MealFoodInfo;

import java.io.Serializable;
import java.util.List;

public class MealFoodAutoCompleteModel extends BaseModel<MealFoodAutoCompleteModel.RQ, MealFoodAutoCompleteModel.RS> {

    public MealFoodAutoCompleteModel(String keyword) {

        serviceAPI = "/api/meal-coaching/food/getAutoComplete?keyword=" + keyword;
        httpMethod = "GET";
        // Set to false here, while the sibling BaseModel subclasses leave this inherited field as
        // it is.
        isAppForeground = false;

        rq = new RQ();
    }

    public static class RQ implements Serializable {
    }

    public static class RS extends BaseModel.RESPONSE {

        private String keyword;
        /**
         * getFoodList returns this wrapper, and the items sit one level down in FoodData.getData.
         * Either stays null if the reply does not fill it.
         */
        private FoodData foodList;

        public FoodData getFoodList() {
            return foodList;
        }

        public String getKeyword() {
            return keyword;
        }

        public class FoodData {
            private List<MealFoodInfo> data;

            public List<MealFoodInfo> getData() {
                return data;
            }
        }

    }

}
