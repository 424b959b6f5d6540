/*
 * Edits one DeviceTimeModel that arrives as the serializable extra "time": its on and off times,
 * the choice between a grade or custom work and stop values, and the repeat days. The picker and
 * button listeners write every change straight into timeModel. rightButtonClick checks the times
 * and days, then puts the model back into its aroma's allTimeList. It rebuilds that aroma's
 * showTimeList in place, sends the model with writeData, and closes the screen.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class SetWorkActivity extends BaseActivity implements View.OnClickListener {

    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private ImageView gradeImageView;
    private ImageView customImageView;
    private TextView gradeTextView;
    private NumberPicker customWorkPicker;
    private NumberPicker customStopPicker;
    private Button gradeAddButton;
    private Button gradeSubButton;
    /**
     * The checkboxes are added from Saturday back to Sunday, and position i matches character i of
     * timeModel.repeat. For example, "1000001" means Saturday and Sunday.
     */
    private final List<CheckBox> checkBoxList = new ArrayList<>();
    private DeviceTimeModel timeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        startTimePicker = findViewById(R.id.start_time_picker);
        endTimePicker = findViewById(R.id.end_time_picker);
        gradeImageView = findViewById(R.id.grade_image_view);
        customImageView = findViewById(R.id.custom_image_view);
        gradeTextView = findViewById(R.id.grade_number_text);
        customWorkPicker = findViewById(R.id.custom_work_picker);
        customStopPicker = findViewById(R.id.custom_stop_picker);
        gradeAddButton = findViewById(R.id.grade_add_button);
        gradeSubButton = findViewById(R.id.grade_sub_button);
        checkBoxList.add(findViewById(R.id.sat_check));
        checkBoxList.add(findViewById(R.id.fri_check));
        checkBoxList.add(findViewById(R.id.thur_check));
        checkBoxList.add(findViewById(R.id.wed_check));
        checkBoxList.add(findViewById(R.id.tue_check));
        checkBoxList.add(findViewById(R.id.mon_check));
        checkBoxList.add(findViewById(R.id.sun_check));

        gradeAddButton.setOnClickListener(this);
        gradeSubButton.setOnClickListener(this);
        findViewById(R.id.grade_select).setOnClickListener(this);
        findViewById(R.id.custom_select).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.work_time_set);
        titleView.setRightButtonText(R.string.save);
        timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");
        startTimePicker.setIs24HourView(true);
        startTimePicker.setHour(timeModel.hourOn);
        startTimePicker.setMinute(timeModel.minuteOn);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setHour(timeModel.hourOff);
        endTimePicker.setMinute(timeModel.minuteOff);
        // A stored grade below 1 is shown as 1. For example, with grade 0 the text reads "1" and
        // the minus button is not selected, because 0 > 1 is false.
        gradeTextView.setText(String.valueOf(Math.max(timeModel.grade, 1)));
        // The selected state of the two grade buttons shows whether the grade can still go down or
        // up, and onClick recomputes it the same way.
        gradeSubButton.setSelected(timeModel.grade > 1);
        gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
        if (deviceInfo.custom) {
            gradeImageView.setSelected(!timeModel.customGrade);
            customImageView.setSelected(timeModel.customGrade);

            // Each picker's range is set before its value, so the model's value is placed inside
            // the device's allowed bounds.
            customWorkPicker.setMinValue(deviceInfo.customOnMin);
            customWorkPicker.setMaxValue(deviceInfo.customOnMax);
            customWorkPicker.setValue(timeModel.customWork);
    
            customStopPicker.setMinValue(deviceInfo.customOffMin);
            customStopPicker.setMaxValue(deviceInfo.customOffMax);
            customStopPicker.setValue(timeModel.customStop);
            customWorkPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    timeModel.customWork = newValue;
                }
            });
            customStopPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    timeModel.customStop = newValue;
                }
            });
        } else {
            // Without custom mode the grade icon is hidden but still selected. onClick changes the
            // grade only while gradeImageView is selected, so this keeps the plus and minus
            // buttons working.
            gradeImageView.setVisibility(View.GONE);
            gradeImageView.setSelected(true);
            findViewById(R.id.custom_layout).setVisibility(View.GONE);
        }
        for (int i = 0; i < checkBoxList.size(); i++) {
            // This assumes repeat has at least seven characters, one per checkbox.
            checkBoxList.get(i).setChecked(timeModel.repeat.charAt(i) == '1');
        }

        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                timeModel.hourOn = hour;
                timeModel.minuteOn = minute;
            }
        });
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                timeModel.hourOff = hour;
                timeModel.minuteOff = minute;
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.grade_add_button || v.getId() == R.id.grade_sub_button) {
            // In custom mode the plus and minus clicks are ignored.
            if (gradeImageView.isSelected()) {
                // The grade is read from the text rather than from timeModel because the text
                // already shows the value raised to at least 1. The value then moves by one within
                // 1..maxGrade.
                int grade = Integer.parseInt(gradeTextView.getText().toString());
                if (v.getId() == R.id.grade_add_button && grade < deviceInfo.maxGrade) {
                    grade++;
                } else if (v.getId() == R.id.grade_sub_button && grade > 1) {
                    grade--;
                }
                timeModel.grade = grade;
                gradeTextView.setText(String.valueOf(grade));
                gradeSubButton.setSelected(timeModel.grade > 1);
                gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
            }
        } else if (v.getId() == R.id.grade_select) {
            timeModel.customGrade = false;
            customImageView.setSelected(false);
            gradeImageView.setSelected(true);
        } else if (v.getId() == R.id.custom_select) {
            timeModel.customGrade = true;
            customImageView.setSelected(true);
            gradeImageView.setSelected(false);
        }
    }

    @Override
    public void rightButtonClick() {
        // The save is rejected only when both times are 00:00, assuming the pickers never give
        // negative values. A range of 00:00 to 08:00 passes because hourOff is 8.
        if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0 && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
            Toast.makeText(this, R.string.selectTime, Toast.LENGTH_LONG).show();
        } else {
            StringBuilder days = new StringBuilder();
            for (CheckBox checkBox : checkBoxList) {
                days.append(checkBox.isChecked() ? "1" : "0");
            }
            // At least one day must be checked. Seven zeros show the selectDay toast and nothing
            // is saved.
            if (!days.toString().equals("0000000")) {
                timeModel.repeat = days.toString();
                timeModel.timeOnOff = true;
                timeModel.show = true;
                // Because the grade comes from the text, a stored grade of 0 is saved as 1.
                timeModel.grade = Integer.parseInt(gradeTextView.getText().toString());
                // The extra holds a deserialized copy, so the edit is written back by position.
                // Both aroma and index are 1-based: aroma 2 with index 3 replaces slot 2 of
                // aromaModelList[1].allTimeList.
                AromaModel aromaModel = deviceInfo.aromaModelList.get(timeModel.aroma - 1);
                aromaModel.allTimeList.set(timeModel.index - 1, timeModel);
                // showTimeList is cleared and refilled rather than replaced, because
                // TimeActivity's adapter holds this same list object. The rebuilt list keeps the
                // allTimeList order and includes only models with show set.
                aromaModel.showTimeList.clear();
                for (DeviceTimeModel model : aromaModel.allTimeList) {
                    if (model.show) {
                        aromaModel.showTimeList.add(model);
                    }
                }
                timeModel.writeData();
                // The day calculation runs only when oilUI equals "010", and it takes the 0-based
                // aroma position.
                if (deviceInfo.oilUI.equals("010")) {
                    CalculateModel.dayCalculate(timeModel.aroma - 1);
                }
                finish();
            } else {
                Toast.makeText(this, R.string.selectDay, Toast.LENGTH_LONG).show();
            }
        }
    }
}
