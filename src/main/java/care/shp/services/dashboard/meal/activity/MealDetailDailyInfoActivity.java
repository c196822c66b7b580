/*
 * Shows one day's meal intake against daily recommendations. onCreate reads the recommended
 * calorie count and the meal date from the intent. It then sets up the calorie, sodium and sugar
 * seek bars and the food-group and nutrient gauges, and only after that sends one
 * MealIntakeNutrientModel request. requestListener fills every view from the response: seek bar
 * maxima start at the recommended values and are widened when intake is larger. Tapping an info
 * link or an info icon opens a web page through moveWebView.
 */
package care.shp.services.dashboard.meal.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.MealIntakeNutrientModel;
import care.shp.services.dashboard.activity.customview.CustomSeekBarView;
import care.shp.services.dashboard.meal.customview.MealSixNutrientProgressView;
import care.shp.services.dashboard.meal.customview.MealThreeNutrientProgressView;

/**
 * 식단 상세에서 1일 권장량 상세 항목
 */
public class MealDetailDailyInfoActivity extends BaseActivity {
    // 열량 / 나트륨 / 당류 SeekBar
    private CustomSeekBarView calorieSeekBar;
    private CustomSeekBarView natriumSeekBar;
    private CustomSeekBarView sugarSeekBar;

    // 6대 식품 Progress
    private MealSixNutrientProgressView grainProgress;
    private MealSixNutrientProgressView fgkProteinProgress;
    private MealSixNutrientProgressView vegetableProgress;
    private MealSixNutrientProgressView fgkSugarProgress;
    private MealSixNutrientProgressView milkProgress;
    private MealSixNutrientProgressView fruitProgress;

    // 3대 영양소 Progress
    private MealThreeNutrientProgressView carbohydrateProgress;
    private MealThreeNutrientProgressView proteinProgress;
    private MealThreeNutrientProgressView fatProgress;

    // 3대 영양소 % 텍스트
    private TextView commentText;       // 내용
    private TextView carbohydrateText;
    private TextView proteinText;
    private TextView fatText;

    private NestedScrollView scrollView;
    /**
     * Kept as a field so the listener can resend the same request object after a token reissue.
     */
    private MealIntakeNutrientModel intakeModel;
    /**
     * Read once in onCreate, before initSeekBars, because both the calorie maximum and the sugar
     * maximum are derived from it; it falls back to 2200 when the extra is absent.
     */
    private int recommendCalorie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail_daily_info);
        scrollView = findViewById(R.id.nsv_click_action);
        // Must be set before initNutrientViews, which passes context to ContextCompat.getColor,
        // and before the request, whose listener also uses it.
        context = this;

        // 권장열량
        recommendCalorie = getIntent().getIntExtra("INTENT_RECOMMEND_CALORIE", 2200);
        initActionBar(false, getString(R.string.title_daily_recommend));
        initSeekBars();
        initNutrientViews();

        // getStringExtra returns null when the extra is missing, and that value is passed as-is to
        // the model.
        String date = getIntent().getStringExtra("DETAIL_MEAL_DATE");
        intakeModel = new MealIntakeNutrientModel(date);
        // Sent last so that every view field the listener writes to has already been looked up.
        requestManager.sendRequest(context, intakeModel, requestListener);
    }

    private void initNutrientViews() {
        // 6대 식품 게이지
        grainProgress = findViewById(R.id.meal_siv_grain);
        fgkProteinProgress = findViewById(R.id.meal_siv_protein);
        vegetableProgress = findViewById(R.id.meal_siv_vegetable);
        fgkSugarProgress = findViewById(R.id.meal_siv_sugar);
        milkProgress = findViewById(R.id.meal_siv_milk);
        fruitProgress = findViewById(R.id.meal_siv_fruit);

        // 3대 영양소 게이지
        carbohydrateProgress = findViewById(R.id.meal_tnp_carbohydrate);
        // Fill colours are applied only here; the response handler changes only progress values
        // and labels.
        int carbohydrateColor = ContextCompat.getColor(context, R.color.colorCarb);
        carbohydrateProgress.setFillColor(carbohydrateColor);
        carbohydrateText = findViewById(R.id.meal_tv_carbohydrate);

        proteinProgress = findViewById(R.id.meal_tnp_protein);
        int proteinColor = ContextCompat.getColor(context, R.color.colorProtein);
        proteinProgress.setFillColor(proteinColor);
        proteinText = findViewById(R.id.meal_tv_protein);

        fatProgress = findViewById(R.id.meal_tnp_fat);
        int fatColor = ContextCompat.getColor(context, R.color.colorFat);
        fatProgress.setFillColor(fatColor);
        fatText = findViewById(R.id.meal_tv_fat);

        // 권장 항목
        commentText = findViewById(R.id.meal_tv_comment);

        TextView foodInfoText = findViewById(R.id.meal_tv_food_info);
        foodInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MealDetailDailyInfoActivity.this.moveWebView("/web/meal/infoFoodGroup.view");
            }
        });

        TextView nutrientInfoText = findViewById(R.id.meal_tv_nutrient_info);
        nutrientInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MealDetailDailyInfoActivity.this.moveWebView("/web/meal/infoNutrient.view");
            }
        });
    }

    private void initSeekBars() {
        // 1일 권장 열량
        calorieSeekBar = findViewById(R.id.activity_meal_csv_calories);
        calorieSeekBar.setTitle(getString(R.string.daily_recommend_calorie));
        calorieSeekBar.setUnit(getString(R.string.kcal));
        // This is only the starting maximum; onSuccess raises it to the intake value when intake
        // exceeds the recommendation.
        calorieSeekBar.setMaxValue(recommendCalorie);
        calorieSeekBar.setIconImage(R.drawable.meal_info_calorie);
        calorieSeekBar.setIvInfoVisible(false);
        calorieSeekBar.setIsExpandable(false);

        // 나트륨
        natriumSeekBar = findViewById(R.id.activity_meal_csv_natirum);
        natriumSeekBar.setTitle(getString(R.string.daily_recommend_natrium));
        // The fixed 4800 limit here is repeated in onSuccess, so both places must change together.
        natriumSeekBar.setMaxValue(4800);
        natriumSeekBar.setUnit(getString(R.string.mg));
        natriumSeekBar.setIconImage(R.drawable.meal_info_sodum);
        natriumSeekBar.setIvInfoVisible(true);
        natriumSeekBar.setOnInfoClickListener(new CustomSeekBarView.OnInfoClickListener() {
            @Override
            public void onInfoClick() {
                // 나트륨 영양소 설명 URL
                MealDetailDailyInfoActivity.this.moveWebView("/web/meal/infoNatrium.view");
            }
        });
        natriumSeekBar.setIsExpandable(false);

        // 당류
        sugarSeekBar = findViewById(R.id.activity_meal_csv_sugar);
        sugarSeekBar.setTitle(getString(R.string.daily_recommend_sugar));
        sugarSeekBar.setUnit(getString(R.string.g));
        // Twenty percent of the recommended calories divided by four; with the default 2200 this
        // gives 440 / 4 = 110, and the int cast drops any fraction (2210 gives 110.5, set as 110).
        float maxSugar = (recommendCalorie * 0.2F) / 4.F;
        sugarSeekBar.setMaxValue((int)maxSugar);
        sugarSeekBar.setIconImage(R.drawable.meal_info_sugar);
        sugarSeekBar.setIvInfoVisible(true);
        sugarSeekBar.setOnInfoClickListener(new CustomSeekBarView.OnInfoClickListener() {
            @Override
            public void onInfoClick() {
                // 당류 영양소 설명 URL
                MealDetailDailyInfoActivity.this.moveWebView("/web/meal/infoSugar.view");
            }
        });
        sugarSeekBar.setIsExpandable(false);
    }

    /**
     * A true isAuthIssueTokenSuccess flag means the response carries no data, so the same request
     * is sent again and its answer comes back to this same listener.
     */
    private final IHTTPListener requestListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object responseModel, boolean isAuthIssueTokenSuccess) {
            if(isAuthIssueTokenSuccess) {
                requestManager.sendRequest(context, intakeModel, requestListener);
            } else {
                MealIntakeNutrientModel.RS rs = (MealIntakeNutrientModel.RS)responseModel;
                MealIntakeNutrientModel.RS.DailyNutrient nutrientInfo = rs.dailyNutrient;


                // 권장 사항 표시
                String comment = getIntent().getStringExtra("DETAIL_MEAL_COMMENT");
                commentText.setText(comment);

                // A null dailyNutrient takes the else branch, which zeroes the gauges but leaves
                // the seek bars at their initial maxima and unset values.
                if(nutrientInfo != null) {
                    // 식품 비율
                    MealIntakeNutrientModel.RS.BasisRate basisRate = nutrientInfo.basisRate;
                    scrollView.setVisibility(View.VISIBLE);

                    // 열량 / 나트륨 / 당류
                    double intakeCalorie = nutrientInfo.intakeCalorie;
                    // The maximum is the larger of recommended and eaten calories, truncated to
                    // int; with 2200 recommended and 2500.7 eaten, the maximum becomes 2500 and
                    // the value 2500.7.
                    calorieSeekBar.setMaxValue((float)recommendCalorie >= (float)nutrientInfo.intakeCalorie ? recommendCalorie : (int)nutrientInfo.intakeCalorie);
                    calorieSeekBar.setValue((float)nutrientInfo.intakeCalorie);

                    // Same pattern as calories: 4800 stays the maximum unless intake is higher;
                    // for example, 5200.4 mg sets the maximum to 5200.
                    int natrium = 4800 >= (float)nutrientInfo.natrium ? 4800 : (int)nutrientInfo.natrium;
                    natriumSeekBar.setMaxValue(natrium);
                    natriumSeekBar.setValue((float)nutrientInfo.natrium);

                    float maxSugar = (recommendCalorie * 0.2F) / 4.F;
                    // Recomputes the sugar limit from initSeekBars; with the default 110 g and
                    // 130.4 g eaten, the maximum becomes 130.
                    int maxSugarInt = maxSugar >= (float)nutrientInfo.sugar ? (int)maxSugar : (int)nutrientInfo.sugar;
                    sugarSeekBar.setMaxValue(maxSugarInt);
                    sugarSeekBar.setValue((float)nutrientInfo.sugar);

                    // 비율 식품군
                    if(intakeCalorie > 0) {
                        double grainPercentage = (nutrientInfo.grain / (basisRate.grainRate * intakeCalorie / 100)) * 100;
                        grainProgress.setProgress(grainPercentage);

                        double fgkProteinPercentage = (nutrientInfo.fgkProtein / (basisRate.proteinRate * intakeCalorie / 100)) * 100;
                        fgkProteinProgress.setProgress(fgkProteinPercentage);

                        double vegetablePercentage = (nutrientInfo.vegetable / (basisRate.vegetableRate * intakeCalorie / 100)) * 100;
                        vegetableProgress.setProgress(vegetablePercentage);

                        double fgkSugarPercentage = (nutrientInfo.fgkSugar / (basisRate.sugarRate * intakeCalorie / 100)) * 100;
                        fgkSugarProgress.setProgress(fgkSugarPercentage);

                        // Unlike the other groups, milk is measured against a fixed milkKcal from
                        // basisRate, independent of intake; for example, milk 100 against milkKcal
                        // 200 gives 50.
                        double milkPercentage = (nutrientInfo.milk / basisRate.milkKcal) * 100;
                        milkProgress.setProgress(milkPercentage);

                        double fruitPercentage = (nutrientInfo.fruit / (basisRate.fruitRate * intakeCalorie / 100)) * 100;
                        fruitProgress.setProgress(fruitPercentage);
                    }

                    // 퍼센트 기반
                    double carbPercentage = nutrientInfo.carbohydrate;
                    double proteinPercentage = nutrientInfo.protein;
                    double fatPercentage = nutrientInfo.fat;
                    // Carbohydrate, protein and fat are turned into shares of their own sum. Each
                    // is rounded separately, so the three may not add to 100: 1, 1, 1 gives 33
                    // each, 99 in total. A zero total gives NaN, and Math.round(NaN) is 0.
                    double total = nutrientInfo.carbohydrate + nutrientInfo.protein + nutrientInfo.fat;
                    int carb = (int)Math.round((carbPercentage / total) * 100);
                    int protein = (int)Math.round((proteinPercentage / total) * 100);
                    int fat = (int)Math.round((fatPercentage / total) * 100);

                    carbohydrateProgress.setProgress(carb);
                    // Labels are an integer followed by the localised percent string, formatted
                    // with the app's locale from CommonUtil.
                    carbohydrateText.setText(String.format(CommonUtil.getLocale(), "%d%s", carb, getString(R.string.percent)));

                    proteinProgress.setProgress(protein);
                    proteinText.setText(String.format(CommonUtil.getLocale(), "%d%s", protein, getString(R.string.percent)));

                    fatProgress.setProgress(fat);
                    fatText.setText(String.format(CommonUtil.getLocale(), "%d%s", fat, getString(R.string.percent)));
                } else {
                    // 초기화
                    scrollView.setVisibility(View.VISIBLE);
                    // 6대 식품
                    grainProgress.setProgress(0);
                    fgkProteinProgress.setProgress(0);
                    vegetableProgress.setProgress(0);
                    fgkSugarProgress.setProgress(0);
                    milkProgress.setProgress(0);
                    fruitProgress.setProgress(0);

                    // 3대 영양소
                    carbohydrateProgress.setProgress(0);
                    carbohydrateText.setText(String.format(CommonUtil.getLocale(), "%d%s", 0, getString(R.string.percent)));

                    proteinProgress.setProgress(0);
                    proteinText.setText(String.format(CommonUtil.getLocale(), "%d%s", 0, getString(R.string.percent)));

                    fatProgress.setProgress(0);
                    fatText.setText(String.format(CommonUtil.getLocale(), "%d%s", 0, getString(R.string.percent)));
                }
            }
        }

        @Override
        public void onFail(String errorMessage, String statusCode, Object object) {
            // On failure only a dialog is shown; no view is updated and scroll view visibility is
            // not touched.
            CommonUtil.showFailDialog(context, errorMessage, null);
        }
    };
}
