/*
 * Displays workplace restaurant entries as rows that show the workplace and restaurant names, with
 * an optional delete icon. The adapter keeps a reference to the caller's list, so changes the
 * caller makes show up after notifyDataSetChanged. Row taps and delete taps go to the listener as
 * positions, and the listener makes any change to the list itself.
 */
package care.shp.services.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.interfaces.IRestaurantListListener;
import care.shp.model.data.CommonWorkPlaceRestaurantList;

import java.util.List;

public class RestaurantAdapter extends BaseAdapter {

    private final Context context;
    private final List<CommonWorkPlaceRestaurantList> restaurantList;
    private final IRestaurantListListener listener;
    private final boolean deleteEnabled;

    public RestaurantAdapter (Context context, List<CommonWorkPlaceRestaurantList> restaurantList, boolean deleteEnabled, IRestaurantListListener listener) {
        this.context = context;
        this.restaurantList = restaurantList;
        this.deleteEnabled = deleteEnabled;
        this.listener = listener;
    }

    @Override
    public int getCount () {
        return restaurantList.size();
    }

    @Override
    public CommonWorkPlaceRestaurantList getItem (int position) {
        return restaurantList.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled () {
        return true;
    }

    @Override
    public boolean isEnabled (int position) {
        // Every row reports disabled, so the ListView's own item clicks do not fire; taps reach
        // only the content layout and delete icon listeners set in getView.
        return false;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        RestaurantHolder holder = null;
        CommonWorkPlaceRestaurantList data = getItem(position);

        View view = convertView;

        if (view == null) {
            holder = new RestaurantHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_restaurant, parent, false);

            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

            holder.nameText = (TextView) view.findViewById(R.id.content_name_text);
            holder.deleteButton = (ImageView)view.findViewById(R.id.btn_delete);
            // The holder is stored as the tag so recycled views skip the findViewById lookups.
            view.setTag(holder);

        } else {
            holder = (RestaurantHolder) convertView.getTag();
        }

        // GONE also removes the icon's space, so the name can take the full row width when
        // deletion is off.
        holder.deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);

        // Example: workPlaceNm "A" and restaurantNm "B" show as "A, B"; a null field shows as the
        // text null.
        holder.nameText.setText(data.workPlaceNm + ", " + data.restaurantNm);

        // Listeners are replaced on each bind, so a recycled row reports its current position
        // rather than the one it was first created for.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                listener.updateList(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                listener.deleteList(position);
            }
        });

        return view;
    }

    private class RestaurantHolder {
        private LinearLayout contentLayout;
        private TextView nameText;
        private ImageView deleteButton;
    }
}
