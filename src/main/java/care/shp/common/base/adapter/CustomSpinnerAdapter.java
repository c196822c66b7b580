/*
 * Spinner adapter that shows strings in two custom layouts. getView draws the closed spinner and
 * keeps its holder in a field, and getDropDownView compares each row's text with that holder's
 * current text to color the selected entry. The enabled flag only changes the closed view's text
 * color, and setEnabled affects views drawn after it is called.
 */
package care.shp.common.base.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import care.shp.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
	private final List<String> items;
	private final Context context;
	private boolean enabled = true;
	/**
	 * Holder of the closed spinner's view, set by getView on every call and read by
	 * getDropDownView to learn which text is showing.
	 */
	private ViewHolder viewHolder;

	public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		DropDownViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_dropdown, parent, false);

			viewHolder = new DropDownViewHolder();
			viewHolder.textView = convertView.findViewById(R.id.spinner_text);
			viewHolder.iconView = convertView.findViewById(R.id.selected_iv_drop);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row reuses the holder stored in its tag, so the view lookups run once per
			// inflated row.
			viewHolder = (DropDownViewHolder) convertView.getTag();
		}

		viewHolder.textView.setText(items.get(position));

		// highlight the item currently shown in the closed spinner
		if(!items.isEmpty() && this.viewHolder.textView != null
				&& items.get(position).equals(this.viewHolder.textView.getText().toString()))
		{
			// Matching is by text, so every row whose string equals the shown text is highlighted.
			viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorCustomPrimaryDark));
		} else {
			viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorCustomGray999));
		}

		// Row 0 gets no icon background and shows its divider, while every later row gets a filled
		// icon and hides the divider.
		if(position != 0)
		{
			viewHolder.iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorCustomPrimaryDark));
			viewHolder.dividerView.setVisibility(View.GONE);
		} else {
			viewHolder.iconView.setBackground(null);
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_default, parent, false);

			this.viewHolder = new ViewHolder();
			this.viewHolder.textView = convertView.findViewById(R.id.spinner_default);

			convertView.setTag(this.viewHolder);
		} else {
			this.viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textView.setText(items.get(position));

		// Disabled shows gray text; the flag is read only here, so the drop-down rows keep their
		// own coloring.
		if (!enabled) {
			viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorCustomGray888));
		}else {
			viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorCustomPrimaryDark));
		}
		return convertView;
	}

	private class DropDownViewHolder {
		private TextView textView;
		private ImageView iconView;
		private View dividerView;
	}

	private class ViewHolder {
		private TextView textView;
	}
}
