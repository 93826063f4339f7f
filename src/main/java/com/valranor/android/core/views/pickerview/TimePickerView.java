/*
 * A dialog that picks a date on three NumberPicker wheels built in code. The year and month wheels
 * share one listener, and it recomputes the day wheel's maximum for the chosen month. setRange and
 * setTime recompute it too, because setting values in code does not notify that listener. Confirm
 * turns the three wheel values into a Date at the start of that day and passes it to the listener.
 * The constructor starts with a 1900 to 2100 range and today's date.
 */
package com.valranor.android.core.views.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog with year, month and day wheels. The day wheel's maximum follows the chosen
 * year and month.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    /**
     * Plain Dialog with no title; the whole content is the root layout built in the constructor.
     */
    private final Dialog dialog;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePickerView(Context context, Type type, boolean chineseLabels) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // chineseLabels chooses between Chinese and English text for the wheel labels and both
        // buttons.
        year = addWheel(wheels, chineseLabels ? "年" : "Year");
        month = addWheel(wheels, chineseLabels ? "月" : "Month");
        day = addWheel(wheels, chineseLabels ? "日" : "Day");
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        // A user change of year or month can change the number of days: February 2024 has 29 days,
        // February 2023 has 28.
        NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        year.setOnValueChangedListener(updateDays);
        month.setOnValueChangedListener(updateDays);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(chineseLabels ? "取消" : "Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(chineseLabels ? "确定" : "Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; with no listener, Confirm only
                // closes it.
                dialog.dismiss();
                if (onTimeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Clearing first zeroes the time fields, so the Date is midnight in the
                    // default time zone.
                    calendar.clear();
                    // Calendar months are 0-based, so wheel month 3 becomes index 2, March.
                    calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
                    onTimeSelectListener.onTimeSelect(calendar.getTime());
                }
            }
        });
        // Width 0 with equal weights gives each button half of the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wheels);
        root.addView(buttons);
        dialog.setContentView(root);
        // The range must come before setTime so the current year fits on the year wheel.
        setRange(1900, 2100);
        setTime(new Date());
    }

    private static NumberPicker addWheel(LinearLayout parent, String label) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        // Blocks focus to the wheel's inner text field, so values change by scrolling and not by
        // typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        TextView textView = new TextView(parent.getContext());
        textView.setText(label);
        parent.addView(textView);
        return picker;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is always valid, so the month is never pushed into the next one while the maximum
        // is read.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public void setRange(int startYear, int endYear) {
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
        // The first day of the chosen month decides the day count when the year changes.
        updateDayRange();
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year.setValue(calendar.get(Calendar.YEAR));
        // Converts the 0-based Calendar month to the 1 to 12 range of the month wheel.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day maximum must be updated before the day is set. Otherwise a 31st could be set
        // while the wheel still allowed only 30.
        updateDayRange();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setCyclic(boolean cyclic) {
        // Wrapping lets a wheel roll from its maximum back to its minimum, for example month 12 to
        // 1.
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
