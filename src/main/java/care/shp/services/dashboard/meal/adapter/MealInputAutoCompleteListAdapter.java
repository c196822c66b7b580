package care.shp.services.dashboard.meal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import care.shp.R;
import care.shp.model.data.MealFoodInfo;

import java.util.List;

public class MealInputAutoCompleteListAdapter extends ArrayAdapter {
    private final List<MealFoodInfo> items;

    public MealInputAutoCompleteListAdapter(Context context, List<MealFoodInfo> items) {
        // The base adapter is given this same list that getView reads, so count and rows stay in
        // step.
        super(context, android.R.layout.simple_list_item_1, items);

        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (null == convertView) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            listItemView = layoutInflater.inflate(R.layout.item_meal_input_autocomplete_list, null);
        }

        MealFoodInfo value = (MealFoodInfo) getItem(position);
        TextView tv_food_name = listItemView.findViewById(R.id.tv_food_name);
        tv_food_name.setText(value.getFdProduct());

        return listItemView;
    }

    /**
     * Empties and refills the base ArrayAdapter's list, which after a filter is its copy of the
     * unfiltered rows rather than the list handed in, so the next filter sees the new rows. The
     * list must be non-null.
     */
    public void setData(List<MealFoodInfo> list) {
        super.clear();
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clears through the base adapter and then notifies observers so the dropdown redraws empty.
     */
    @Override
    public void clear() {
        super.clear();
        super.notifyDataSetChanged();
    }
}
