/*
 * One alarm row that is both the view and its own holder: setView binds a meal, exercise or
 * medicine alarm model to a title, a 12-hour time label, an on/off switch and day-of-week badges.
 * Toggling the switch or confirming deletion dispatches on the model's subclass to the matching
 * alarm manager singleton, which updates or deletes the stored alarm by id. After a deletion the
 * row calls its delete listener so the owning adapter can drop the model. Both handlers act on
 * whatever model setView stored last.
 */
package care.shp.services.menu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.background.ExerciseAlarmManager;
import care.shp.background.MealAlarmManager;
import care.shp.background.MedicineAlarmManager;
import care.shp.background.model.BaseAlarmModel;
import care.shp.background.model.ExerciseModel;
import care.shp.background.model.MealModel;
import care.shp.background.model.MedicineModel;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IDialogButtonListener;

import java.util.Calendar;
import java.util.Locale;

public class AddAlarmViewHolder extends LinearLayout implements View.OnClickListener, CustomSwitch.CustomSwitchObserver {

    /**
     * The model last bound by setView; rebinding a recycled row replaces it, so switch and delete
     * events act on the alarm currently shown.
     */
    private BaseAlarmModel alarm;
    private OnDeleteListener deleteListener;
    private Context context;

    private TextView timeText;
    private TextView titleText;
    private ImageView deleteIcon;
    private LinearLayout mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout, sundayLayout, weekdayLayout, weekendLayout, everydayLayout;
    private CustomSwitch alarmSwitch;

    public interface OnDeleteListener {
        void onDeleteAlarm (BaseAlarmModel alarm);
    }

    public AddAlarmViewHolder (Context context) {
        // Chains to the three-argument constructor, which sets context before initViews inflates
        // the layout with it.
        this(context, null);
        this.context = context;
    }

    public AddAlarmViewHolder (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public AddAlarmViewHolder (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initViews();
    }

    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.delete_icon) {
            showDeleteDialog();
        }
    }

    @Override
    public void onCheckStateChange (CustomSwitch customSwitch, boolean isChecked) {
        if (alarm instanceof MealModel) {
            MealAlarmManager.getInstance().updateAlarmData(context, ((MealModel) alarm).id, isChecked);
        } else if (alarm instanceof ExerciseModel) {
            ExerciseAlarmManager.getInstance().updateAlarmData(context, ((ExerciseModel) alarm).id, isChecked);
        } else if (alarm instanceof MedicineModel) {
            MedicineAlarmManager.getInstance().updateAlarmData(context, ((MedicineModel) alarm).id, isChecked);
        }
    }

    private void initViews () {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this row and the returned
        // view is this row itself.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_add_alarm, this, true);

        titleText = (TextView) layout.findViewById(R.id.title_text);
        deleteIcon = (ImageView) layout.findViewById(R.id.delete_icon);
        timeText = (TextView) layout.findViewById(R.id.time_text);
        mondayLayout = (LinearLayout) layout.findViewById(R.id.monday_layout);
        tuesdayLayout = (LinearLayout) layout.findViewById(R.id.tuesday_layout);
        wednesdayLayout = (LinearLayout) layout.findViewById(R.id.wednesday_layout);
        thursdayLayout = (LinearLayout) layout.findViewById(R.id.thursday_layout);
        fridayLayout = (LinearLayout) layout.findViewById(R.id.friday_layout);
        saturdayLayout = (LinearLayout) layout.findViewById(R.id.saturday_layout);
        sundayLayout = (LinearLayout) layout.findViewById(R.id.sunday_layout);
        weekdayLayout = (LinearLayout) layout.findViewById(R.id.weekday_layout);
        weekendLayout = (LinearLayout) layout.findViewById(R.id.weekend_layout);
        everydayLayout = (LinearLayout) layout.findViewById(R.id.everyday_layout);
        alarmSwitch = (CustomSwitch) layout.findViewById(R.id.alarm_switch);

        deleteIcon.setOnClickListener(this);
        alarmSwitch.addSwitchObserver(this);
    }

    public void setView (BaseAlarmModel alarm) {
        this.alarm = alarm;

        // Stays empty for a model of any other subclass; a medicine title adds the memo after the
        // label, joined by " : ".
        String title = "";

        if (this.alarm instanceof MealModel) {
            title = context.getString(R.string.meal_alarm);
        } else if (this.alarm instanceof ExerciseModel) {
            title = context.getString(R.string.exercise_alarm);
        } else if (this.alarm instanceof MedicineModel) {
            title = context.getString(R.string.medicine_alarm) + " : " + ((MedicineModel) this.alarm).memo;
        }

        String time = formatTime(this.alarm.time);

        titleText.setText(title);
        timeText.setText(time);
        alarmSwitch.setChecked(this.alarm.isActive);

        updateDayVisibility();
    }

    private String formatTime(String time) {
        String amOrPm = "";
        // HOUR below is the 12-hour field, from 0 to 11, and AM_PM tells which half of the day it
        // is.
        Calendar cal = CommonUtil.convertTimeToCalendar(time);

        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            amOrPm = context.getString(R.string.am);
        } else {
            amOrPm = context.getString(R.string.pm);
        }

        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);

        // Only the noon hour is changed: 12:30 in the afternoon has HOUR 0 with PM and is shown
        // with the pm string as 12:30, while 00:30 keeps 00 with the am string; 13:05 shows as the
        // pm string with 01:05.
        if(hour == 0) {
            if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                hour = 0;
            } else {
                hour = 12;
            }
        }

        // Locale.ENGLISH keeps ASCII digits in the zero padding whatever the device locale is.
        return amOrPm + " " + String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", min);
    }

    private void updateDayVisibility() {
        // The array from checkDayVisible is read with index 0 as Monday through index 6 as Sunday,
        // matching the layouts set below.
        boolean[] dayVisible = CommonUtil.checkDayVisible(alarm.repeat);

        mondayLayout.setVisibility(dayVisible[0] ? VISIBLE : GONE);
        tuesdayLayout.setVisibility(dayVisible[1] ? VISIBLE : GONE);
        wednesdayLayout.setVisibility(dayVisible[2] ? VISIBLE : GONE);
        thursdayLayout.setVisibility(dayVisible[3] ? VISIBLE : GONE);
        fridayLayout.setVisibility(dayVisible[4] ? VISIBLE : GONE);
        saturdayLayout.setVisibility(dayVisible[5] ? VISIBLE : GONE);
        sundayLayout.setVisibility(dayVisible[6] ? VISIBLE : GONE);
        // The summary badges start hidden; the checks below may then swap single-day badges for a
        // weekday, weekend or everyday badge.
        weekdayLayout.setVisibility(GONE);
        weekendLayout.setVisibility(GONE);
        everydayLayout.setVisibility(GONE);

        if (dayVisible[0] && dayVisible[1] && dayVisible[2] && dayVisible[3] && dayVisible[4] && !dayVisible[5] | !dayVisible[6]) {
            weekdayLayout.setVisibility(VISIBLE);

            mondayLayout.setVisibility(GONE);
            tuesdayLayout.setVisibility(GONE);
            wednesdayLayout.setVisibility(GONE);
            thursdayLayout.setVisibility(GONE);
            fridayLayout.setVisibility(GONE);
        }

        // Saturday and Sunday together collapse into the weekend badge, whatever the other days
        // are.
        if(dayVisible[5] && dayVisible[6]){
            weekendLayout.setVisibility(VISIBLE);

            saturdayLayout.setVisibility(GONE);
            sundayLayout.setVisibility(GONE);
        }

        // Checked last so that an all-seven repeat overrides the weekday and weekend badges set
        // above and leaves only the everyday badge.
        if (dayVisible[0] && dayVisible[1] && dayVisible[2] && dayVisible[3] && dayVisible[4] && dayVisible[5] && dayVisible[6]) {
            everydayLayout.setVisibility(VISIBLE);

            weekdayLayout.setVisibility(GONE);
            weekendLayout.setVisibility(GONE);

            mondayLayout.setVisibility(GONE);
            tuesdayLayout.setVisibility(GONE);
            wednesdayLayout.setVisibility(GONE);
            thursdayLayout.setVisibility(GONE);
            fridayLayout.setVisibility(GONE);
            saturdayLayout.setVisibility(GONE);
            sundayLayout.setVisibility(GONE);
        }
    }

    private void showDeleteDialog () {
        // The deletion runs from onRightClick only; the dialog is built with the warning message
        // and the delete label as its button text.
        CommonUtil.showFailTwoBtnDialog(context, context.getString(R.string.alarm_delete_warning_message), context.getString(R.string.string_delete), new IDialogButtonListener() {
            @Override
            public void onRightClick () {
                deleteAlarm();
            }
        });
    }

    /**
     * The stored alarm is deleted through its manager first and the listener is told afterwards;
     * in AddAlarmAdapter that removes the model from the list and refreshes the rows.
     */
    private void deleteAlarm () {
        if (alarm instanceof MealModel) {
            MealAlarmManager.getInstance().deleteAlarmData(context, ((MealModel) alarm).id);
        } else if (alarm instanceof ExerciseModel) {
            ExerciseAlarmManager.getInstance().deleteAlarmData(context, ((ExerciseModel) alarm).id);
        } else if (alarm instanceof MedicineModel) {
            MedicineAlarmManager.getInstance().deleteAlarmData(context, ((MedicineModel) alarm).id);
        }

        if (deleteListener != null) {
            deleteListener.onDeleteAlarm(alarm);
        }
    }

    /**
     * AddAlarmAdapter sets this on every bind, so a recycled row reports to the adapter that
     * currently shows it.
     */
    public void setDeleteListener (OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
