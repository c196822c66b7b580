/*
 * Holds one meal's calorie summary from the server: meal type, a calorie state text, nutrient
 * balance strings, three generic text columns and whole-number intake calories.
 */
package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class MealCalorieList implements Serializable {
    @Expose
    public String mealType;

    @Expose
    public String calorieState;

    @Expose
    public List<String> nutrientBalance;

    @Expose
    public String column1;

    @Expose
    public String column2;

    @Expose
    public String column3;

    @Expose
    public int intakeCalorie;
}
