/*
 * Screen for creating one repeating alarm, of type exercise, meal or medicine. Picker callbacks
 * keep hour, minute and amPm in fields. Every click goes through onClick, which toggles a day
 * button or the type choice and then works out again whether confirm may be enabled. The medicine
 * name field joins that check through isValid, which updateConfirmState writes and the text
 * watcher reads. On confirm, saveAlarm turns the fields into a time today, builds a weekday bit
 * mask from the day buttons, hands both to the alarm manager for the chosen type and finishes with
 * RESULT_OK.
 */
package care.shp.services.menu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import care.shp.R;
import care.shp.background.ExerciseAlarmManager;
import care.shp.background.MealAlarmManager;
import care.shp.background.MedicineAlarmManager;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.WheelNumberPicker;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IListClickCallback;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class AddAlarmActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CustomActionBar.OnClickMenuListener {
    private Context activityContext;

    private NumberPicker amPmPicker;
    private WheelNumberPicker hourPicker;
    private WheelNumberPicker minutePicker;
    private Button dayButton0;
    private Button dayButton1;
    private Button dayButton2;
    private Button dayButton3;
    private Button dayButton4;
    private Button dayButton5;
    private Button dayButton6;
    private LinearLayout exerciseOptionLayout;
    private LinearLayout mealOptionLayout;
    private LinearLayout medicineOptionLayout;
    private LinearLayout medicineNameLayout;
    private EditText medicineNameInput;
    private Button confirmButton;

    private String[] amPmLabels;

    private SparseArray<Button> dayButtons;

    /**
     * Hour in 12-hour form as picked, starting at 8. saveAlarm treats 12 as hour 0 of the
     * half-day.
     */
    private int hour = 8;
    private int minute;
    private int amPm = Calendar.AM;
    /**
     * These mirror each day button's selected state. onClick keeps them and only
     * updateConfirmState reads them; buildRepeatDays reads the buttons themselves.
     */
    private boolean dayButton0Selected;
    private boolean dayButton1Selected;
    private boolean dayButton2Selected;
    private boolean dayButton3Selected;
    private boolean dayButton4Selected;
    private boolean dayButton5Selected;
    private boolean dayButton6Selected;
    /**
     * True when at least one day and an alarm type are chosen. The medicine name watcher reads it,
     * so typing a name alone cannot enable confirm.
     */
    private boolean isValid;
    /**
     * -1 means no type is chosen, 0 exercise, 1 meal and 2 medicine. saveAlarm registers nothing
     * for -1.
     */
    private int alarmType = -1;

    /**
     * Weekday mask with bit (1 << Calendar day constant) set for each selected day, written by
     * setRepeatDay.
     */
    private int repeatDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);

        activityContext = this;
        amPmLabels = activityContext.getResources().getStringArray(R.array.amPmLabels);
        dayButtons = new SparseArray<>();

        // bindViews must run before fillDayButtons, which stores the button fields that bindViews
        // assigns.
        setupActionBar();
        bindViews();
        fillDayButtons();
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onMenuClick(View v) {
        if (v.getId() == R.id.rightClose)
            onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonConfirm:
                saveAlarm();
                break;
            case R.id.linearLayoutExercise:
                selectAlarmType(view.getId());
                break;
            case R.id.linearLayoutMeal:
                selectAlarmType(view.getId());
                break;
            case R.id.linearLayoutMedicine:
                selectAlarmType(view.getId());
                break;
            case R.id.button0:
                dayButton0Selected = toggleButton(dayButton0);
                break;
            case R.id.button1:
                dayButton1Selected = toggleButton(dayButton1);
                break;
            case R.id.button2:
                dayButton2Selected = toggleButton(dayButton2);
                break;
            case R.id.button3:
                dayButton3Selected = toggleButton(dayButton3);
                break;
            case R.id.button4:
                dayButton4Selected = toggleButton(dayButton4);
                break;
            case R.id.button5:
                dayButton5Selected = toggleButton(dayButton5);
                break;
            case R.id.button6:
                dayButton6Selected = toggleButton(dayButton6);
                break;
            case R.id.imageViewClearText:
                medicineNameInput.setText("");
                break;
            default:
                break;
        }
        // Runs after every click, confirm included, so the enabled state follows the latest day,
        // type and name choices.
        updateConfirmState();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches on the background layouts hide the soft keyboard. Returning false leaves the
        // touch unconsumed, so normal handling goes on.
        CommonUtil.hideSoftKeyBoard(activityContext, view);
        return false;
    }

    /**
     * The three type rows act as one choice that can also be cleared. Tapping the selected row
     * deselects it and sets alarmType to -1; tapping another row selects it and deselects the
     * rest. The medicine name row is visible only while medicine is selected.
     */
    private void selectAlarmType(int id) {
        switch (id) {
            case R.id.linearLayoutExercise:
                if (exerciseOptionLayout.isSelected()) {
                    exerciseOptionLayout.setSelected(false);
                    alarmType = -1;
                } else {
                    exerciseOptionLayout.setSelected(true);
                    mealOptionLayout.setSelected(false);
                    medicineOptionLayout.setSelected(false);
                    alarmType = 0;
                }
                medicineNameLayout.setVisibility(View.GONE);
                break;
            case R.id.linearLayoutMeal:
                mealOptionLayout.setSelected(mealOptionLayout.isSelected());
                if (mealOptionLayout.isSelected()) {
                    mealOptionLayout.setSelected(false);
                    alarmType = -1;
                } else {
                    mealOptionLayout.setSelected(true);
                    exerciseOptionLayout.setSelected(false);
                    medicineOptionLayout.setSelected(false);
                    alarmType = 1;
                }
                medicineNameLayout.setVisibility(View.GONE);
                break;
            case R.id.linearLayoutMedicine:
                if (medicineOptionLayout.isSelected()) {
                    medicineOptionLayout.setSelected(false);
                    medicineNameLayout.setVisibility(View.GONE);
                    alarmType = -1;
                } else {
                    medicineOptionLayout.setSelected(true);
                    exerciseOptionLayout.setSelected(false);
                    mealOptionLayout.setSelected(false);
                    medicineNameLayout.setVisibility(View.VISIBLE);
                    alarmType = 2;
                }
                break;
            default:
                break;
        }
    }

    private void setupActionBar() {
        initActionBar(false, activityContext.getString(R.string.information_setting_alarm));
        customActionBar.setVisibleMenuLeft(View.GONE);
        customActionBar.setRightCloseMenuVisible(View.VISIBLE);
        customActionBar.setOnMenuClickListener(this);
    }

    private void bindViews() {
        RelativeLayout addAlarmLayout = findViewById(R.id.addAlarmLayout);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);

        amPmPicker = findViewById(R.id.numberPickerAmPm);
        hourPicker = findViewById(R.id.numberPickerHour);
        minutePicker = findViewById(R.id.numberPickerMinute);

        dayButton0 = findViewById(R.id.button0);
        dayButton1 = findViewById(R.id.button1);
        dayButton2 = findViewById(R.id.button2);
        dayButton3 = findViewById(R.id.button3);
        dayButton4 = findViewById(R.id.button4);
        dayButton5 = findViewById(R.id.button5);
        dayButton6 = findViewById(R.id.button6);
        confirmButton = findViewById(R.id.buttonConfirm);

        exerciseOptionLayout = findViewById(R.id.linearLayoutExercise);
        mealOptionLayout = findViewById(R.id.linearLayoutMeal);
        medicineOptionLayout = findViewById(R.id.linearLayoutMedicine);
        medicineNameLayout = findViewById(R.id.linearLayoutMedicineName);
        medicineNameInput = findViewById(R.id.editTextMedicine);

        ImageView imageViewClearText = findViewById(R.id.imageViewClearText);

        // setupPickerCallbacks reads amPmLabels, which onCreate loads before bindViews runs.
        setupPickerCallbacks();

        addAlarmLayout.setOnTouchListener(this);
        frameLayout.setOnTouchListener(this);

        dayButton0.setOnClickListener(this);
        dayButton1.setOnClickListener(this);
        dayButton2.setOnClickListener(this);
        dayButton3.setOnClickListener(this);
        dayButton4.setOnClickListener(this);
        dayButton5.setOnClickListener(this);
        dayButton6.setOnClickListener(this);
        imageViewClearText.setOnClickListener(this);

        exerciseOptionLayout.setOnClickListener(this);
        mealOptionLayout.setOnClickListener(this);
        medicineOptionLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setupInputs();
    }

    private void setupInputs() {
        hourPicker.setDefaultNumber(hour);
        minutePicker.setDefaultNumber(minute);

        medicineNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isValid &&
                        editable.length() != 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    private void setupPickerCallbacks() {
        amPmPicker.setMinValue(0);
        // Picker values 0 to length-1 index into amPmLabels; below, 0 maps to AM and 1 to PM.
        amPmPicker.setMaxValue(amPmLabels.length - 1);
        amPmPicker.setDisplayedValues(amPmLabels);
        setDividerDrawable(amPmPicker);

        // With wrapping off, scrolling stops at the first and last label instead of cycling.
        amPmPicker.setWrapSelectorWheel(false);

        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (newVal) {
                    case 0:
                        amPm = Calendar.AM;
                        break;
                    case 1:
                        amPm = Calendar.PM;
                        break;
                    // Any other index falls back to AM.
                    default:
                        amPm = Calendar.AM;
                        break;
                }
            }
        });

        // hour and minute change only through these callbacks. Until one fires, the defaults
        // passed to setDefaultNumber are used.
        hourPicker.setListClickCallback(new IListClickCallback() {
            @Override
            public void onItemClicked(int positionValue) {
                hour = positionValue;
            }
        });

        minutePicker.setListClickCallback(new IListClickCallback() {
            @Override
            public void onItemClicked(int positionValue) {
                minute = positionValue;
            }
        });
    }

    // replaces the picker's private divider drawable through reflection
    private void setDividerDrawable(NumberPicker numberPicker) {
        // If NumberPicker has no field with that name, the loop ends and the picker keeps its own
        // divider. A failure to set the field is printed and ignored.
        Field[] fields = NumberPicker.class.getDeclaredFields();

        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);

                try {
                    field.set(numberPicker, ContextCompat.getDrawable(context, R.drawable.picker_divider_green));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Keys 0 to 6 match button0 to button6, which buildRepeatDays reads as Monday to Sunday.
     */
    private void fillDayButtons() {
        dayButtons.put(0, dayButton0);
        dayButtons.put(1, dayButton1);
        dayButtons.put(2, dayButton2);
        dayButtons.put(3, dayButton3);
        dayButtons.put(4, dayButton4);
        dayButtons.put(5, dayButton5);
        dayButtons.put(6, dayButton6);
    }

    /**
     * Calendar.MONDAY is 2, so Monday to Saturday map to keys 0 to 5 by subtracting 2, and Sunday
     * (Calendar.SUNDAY is 1) comes from key 6. Each day then sets or clears bit (1 << its Calendar
     * value). With Monday and Wednesday selected, 1 << 2 and 1 << 4 give 4 + 16 = 20. All seven
     * bits are written on every call, so the field's earlier value does not leak into the result.
     */
    private int buildRepeatDays() {
        setRepeatDay(Calendar.MONDAY, dayButtons.get(Calendar.MONDAY - 2).isSelected());
        setRepeatDay(Calendar.TUESDAY, dayButtons.get(Calendar.TUESDAY - 2).isSelected());
        setRepeatDay(Calendar.WEDNESDAY, dayButtons.get(Calendar.WEDNESDAY - 2).isSelected());
        setRepeatDay(Calendar.THURSDAY, dayButtons.get(Calendar.THURSDAY - 2).isSelected());
        setRepeatDay(Calendar.FRIDAY, dayButtons.get(Calendar.FRIDAY - 2).isSelected());
        setRepeatDay(Calendar.SATURDAY, dayButtons.get(Calendar.SATURDAY - 2).isSelected());
        setRepeatDay(Calendar.SUNDAY, dayButtons.get(6).isSelected());

        return repeatDays;
    }

    private void setRepeatDay(int day, boolean isSelected) {
        // Setting or clearing one bit leaves the other days unchanged. Days 1 to 7 use bits 1 to
        // 7, and bit 0 stays 0.
        if (isSelected) {
            repeatDays |= 1 << day;
        } else
            repeatDays &= ~(1 << day);
    }

    /**
     * Flips the button's selected state and returns the new state, which onClick stores in the
     * matching flag.
     */
    private boolean toggleButton(Button button) {
        button.setSelected(!button.isSelected());
        return button.isSelected();
    }

    private void updateConfirmState() {
        // The non-short-circuit | is still true when any day flag is set, and a type must also be
        // chosen.
        if ((dayButton0Selected
                | dayButton1Selected
                | dayButton2Selected
                | dayButton3Selected
                | dayButton4Selected
                | dayButton5Selected
                | dayButton6Selected)
                && alarmType != -1) {
            isValid = true;

            // A medicine alarm also needs a non-empty name; the other types need only a day and a
            // type.
            if (alarmType == 2) {
                if (!TextUtils.isEmpty(medicineNameInput.getText().toString())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            } else {
                confirmButton.setEnabled(true);
            }
        } else {
            isValid = false;
            confirmButton.setEnabled(false);
        }
    }

    private void saveAlarm() {
        // Starts from the current date and time, so the date part of the result is today.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.AM_PM, amPm);

        // Calendar.HOUR counts 0 to 11 within AM or PM, so a picked 12 becomes 0. For example, 12
        // with PM gives 12:00, 12 with AM gives 00:00, and 8 with PM gives 20:00.
        if (hour == 12)
            calendar.set(Calendar.HOUR, 0);
        else
            calendar.set(Calendar.HOUR, hour);

        calendar.set(Calendar.MINUTE, minute);

        Date registeredDate = calendar.getTime();

        switch (alarmType) {
            case 0:
                registerExerciseAlarm(registeredDate);
                break;
            case 1:
                registerMealAlarm(registeredDate);
                break;
            case 2:
                registerMedicineAlarm(registeredDate, medicineNameInput.getText().toString());
                break;
            default:

                break;
        }
    }

    private void registerExerciseAlarm(Date registeredDate) {
        // The time is stored as a 24-hour "HH:mm" string such as "20:00", and the day mask as a
        // decimal string such as "20". The id that registerAlarmData returns is then passed to
        // registerAlarmToAlarmManager, so the data must be registered first.
        String exerciseTime = CommonUtil.format(registeredDate, "HH:mm");
        String repeatDays = String.valueOf(buildRepeatDays());

        int alarmId = ExerciseAlarmManager.getInstance().registerAlarmData(activityContext, 0, exerciseTime, repeatDays, null, true);

        ExerciseAlarmManager.getInstance().registerAlarmToAlarmManager(activityContext, alarmId, CommonUtil.convertTimeToCalendar(registeredDate).getTime());

        // RESULT_OK tells the starting screen that an alarm was added, then the screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Same steps as the exercise alarm, but through MealAlarmManager.
     */
    private void registerMealAlarm(Date registeredDate) {
        String mealTime = CommonUtil.format(registeredDate, "HH:mm");
        String repeatDays = String.valueOf(buildRepeatDays());

        int alarmId = MealAlarmManager.getInstance().registerAlarmData(activityContext, 0, mealTime, repeatDays, null, true);

        MealAlarmManager.getInstance().registerAlarmToAlarmManager(activityContext, alarmId, CommonUtil.convertTimeToCalendar(registeredDate).getTime());

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Same steps again, except the medicine name is passed where the other types pass null.
     */
    private void registerMedicineAlarm(Date registeredDate, String medicineName) {
        String medicineTime = CommonUtil.format(registeredDate, "HH:mm");
        String repeatDays = String.valueOf(buildRepeatDays());

        int alarmId = MedicineAlarmManager.getInstance().registerAlarmData(activityContext, 0, medicineTime, repeatDays, medicineName, true);

        MedicineAlarmManager.getInstance().registerAlarmToAlarmManager(activityContext, alarmId, CommonUtil.convertTimeToCalendar(registeredDate).getTime());

        setResult(RESULT_OK);
        finish();
    }
}
