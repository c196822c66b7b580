/*
 * Shows three wheel pickers for year, month and day and returns the picked date as a yyyyMMdd
 * string. The selection lives in the year, month and day fields, with month kept 1-based. Changing
 * the year or month recomputes the month's length, narrows the day picker's range and clamps the
 * stored day. The pickers exist only after onCreate runs initViews, so setSelectedDate before show
 * updates only the fields.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import care.shp.R;
import care.shp.common.customview.CalendarWheelPicker;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IListClickCallback;

import java.util.Calendar;

public class BirthDayPickerDialog extends Dialog {
    private int year;
    private int month;
    private int day;
    private CalendarWheelPicker yearPicker;
    private CalendarWheelPicker monthPicker;
    private CalendarWheelPicker dayPicker;
    private final IDialog listener;

    /**
     * month is taken 0-based, like Calendar.MONTH, and stored plus one, so 0 becomes 1 for
     * January.
     */
    public BirthDayPickerDialog(Context context, int year, int month, int day, IDialog listener) {
        super(context);
        this.year = year;
        this.month = month + 1;
        this.day = day;
        this.listener = listener;
    }

    /**
     * Year starts at 1980; month and day come from today's date.
     */
    public BirthDayPickerDialog(Context context, IDialog listener) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        this.year = 1980;
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        if (getWindow() != null)
            this.getWindow().setAttributes(params);
        this.setContentView(R.layout.dialog_birthday_picker);
        initViews();
    }

    /**
     * Converts the 1-based month back to Calendar's 0-based form; for example year 2024 and month
     * 2 set 2024-02-01, and the actual maximum is 29.
     */
    private int getMaxDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    private void initViews() {
        yearPicker = findViewById(R.id.calendar_year);
        monthPicker = findViewById(R.id.calendar_month);
        dayPicker = findViewById(R.id.calendar_day);

        yearPicker.setDefaultNumber(year);
        monthPicker.setDefaultNumber(month);
        dayPicker.setDefaultNumber(day);
        dayPicker.setMinMaxValue(1,getMaxDayOfMonth());
        yearPicker.setListClickCallback(new IListClickCallback() {
            @Override
            public void onItemClicked(int index) {
                // The value passed as index is stored as the year itself.
                year = index;
                int max = getMaxDayOfMonth();
                dayPicker.setMinMaxValue(1,max);
                // Clamping keeps the OK button's date valid: Calendar is lenient, so 31 with
                // February 2023 would roll over to 3 March; after clamping it becomes 28.
                if(day>max)
                    day = max;
            }
        });

        monthPicker.setListClickCallback(new IListClickCallback() {
            @Override
            public void onItemClicked(int index) {
                month = index;
                int max = getMaxDayOfMonth();
                dayPicker.setMinMaxValue(1,max);
                if(day>getMaxDayOfMonth())
                    day = getMaxDayOfMonth();
            }
        });

        dayPicker.setListClickCallback(new IListClickCallback() {
            @Override
            public void onItemClicked(int index) {
                day = index;
            }
        });
        Button btnProduct = findViewById(R.id.btn_ok);
        Button btnCancel = findViewById(R.id.btn_cancel);
        // btn_cancel reports onLeftClick without a date. Only btn_ok delivers the picked date,
        // through onRightClick.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLeftClick();
                BirthDayPickerDialog.this.dismiss();
            }
        });

        btnProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // month - 1 restores Calendar's 0-based month before formatting.
                calendar.set(year, month - 1, day);
                String bd = CommonUtil.format(calendar.getTime(), "yyyyMMdd");
                listener.onRightClick(bd);
                BirthDayPickerDialog.this.dismiss();
            }
        });

    }

    /**
     * Unlike the four-argument constructor, month is stored as given with no +1, so a 1-based
     * month is expected here.
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (yearPicker != null && monthPicker != null && dayPicker != null) {
            yearPicker.setDefaultNumber(year);
            monthPicker.setDefaultNumber(month);
            dayPicker.setDefaultNumber(day);
        }
    }

    public interface IDialog {
        void onLeftClick();
        void onRightClick(String selectedBday);
    }
}
