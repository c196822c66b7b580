/*
 * Backs a list of alarm rows with an in-memory list of alarm models. Each row is an
 * AddAlarmViewHolder view that reports deletions back here; the adapter removes the model,
 * refreshes the list, and then notifies its own listener, which gets no arguments.
 */
package care.shp.services.menu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import care.shp.background.model.BaseAlarmModel;
import care.shp.services.menu.customview.AddAlarmViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddAlarmAdapter extends BaseAdapter implements AddAlarmViewHolder.OnDeleteListener {

    private List<BaseAlarmModel> alarmList;
    private Context context;
    private OnAdapterDeleteListener deleteListener;

    public AddAlarmAdapter (Context context, OnAdapterDeleteListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;

        // Starts empty; this list object is never replaced, so the reference returned by getList
        // stays live and reflects later adds, clears and removals.
        alarmList = new ArrayList<>();
    }

    public List<BaseAlarmModel> getList () {
        return alarmList;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the view;
     * duplicates are kept.
     */
    public void addAll (List<BaseAlarmModel> alarmList) {
        this.alarmList.addAll(alarmList);
    }

    public void clearAll () {
        alarmList.clear();
    }

    @Override
    public void onDeleteAlarm (BaseAlarmModel alarm) {
        // List.remove(Object) drops the first element equal to alarm and does nothing if none
        // matches; the outer listener is called either way.
        alarmList.remove(alarm);
        notifyDataSetChanged();

        if(deleteListener != null)
            deleteListener.onDeleteAlarm();
    }

    @Override
    public int getCount () {
        return alarmList.size();
    }

    @Override
    public BaseAlarmModel getItem (int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        AddAlarmViewHolder viewHolder = null;
        BaseAlarmModel alarm = alarmList.get(position);

        View view = convertView;

        // The row view and its holder are the same object, so a recycled convertView is cast back
        // directly instead of being read from a tag.
        if (view == null) {
            viewHolder = new AddAlarmViewHolder(context);
            view = viewHolder;
        } else {
            viewHolder = (AddAlarmViewHolder) convertView;
        }

        viewHolder.setDeleteListener(this);
        viewHolder.setView(alarm);

        return view;
    }

    public interface OnAdapterDeleteListener {
        void onDeleteAlarm ();
    }
}
