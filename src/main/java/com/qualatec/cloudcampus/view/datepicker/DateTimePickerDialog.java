/*
 * Builds an AlertDialog with five wheels for year, month, day, hour and minute, and returns the
 * chosen time to a listener as a "yyyy-MM-dd HH:mm" string. Call setMinDate and setMaxDate first,
 * then setSelectedDate, which builds the year range, turns the wheels and shows the dialog.
 * Turning the year or month wheel rebuilds the day wheel for that month's length. The confirm
 * button reads the five wheels back into a Date, clamps it to the bounds and formats it.
 */
package com.qualatec.cloudcampus.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.view.datepicker.wheel.WheelChangedListener;
import com.qualatec.cloudcampus.view.datepicker.wheel.WheelView;
import com.qualatec.cloudcampus.view.datepicker.wheel.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月日时分滚轮选择对话框. 日期字符串格式为 "yyyy-MM-dd HH:mm"; 选中的时间限制在最小和最大时间之间.
 */
public class DateTimePickerDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String selectDate);
    }

    /**
     * Used both to parse input and to format the result, so both sides share one pattern.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final AlertDialog dialog;
    /**
     * Index 0 is year, 1 month, 2 day, 3 hour and 4 minute; each wheel reports a zero-based item
     * index, not the number it shows.
     */
    private final WheelView[] wheels = new WheelView[5];
    private Date minDate;
    private Date maxDate;
    /**
     * The year shown at index 0 of the year wheel; it stays 0 until setSelectedDate sets the
     * range.
     */
    private int startYear;

    public DateTimePickerDialog(Context context, final OnDateSelectedListener listener) {
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            content.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Indexes 0..11 show 01..12, which matches the zero-based Calendar.MONTH, so indexes pass
        // straight to and from Calendar.
        wheels[1].setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        wheels[3].setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
        wheels[4].setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
        WheelChangedListener dayRange = new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wheels[0].addChangingListener(dayRange);
        wheels[1].addChangingListener(dayRange);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The result goes through getSelectedTime, so it is clamped even when the
                        // wheels show a time past a bound.
                        listener.onDateSelected(format.format(getSelectedTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void setMinDate(String date) {
        minDate = parse(date);
    }

    public void setMaxDate(String date) {
        maxDate = parse(date);
    }

    /**
     * Turns the wheels to date and shows the dialog.
     */
    public void setSelectedDate(String date) {
        Calendar selected = Calendar.getInstance();
        // The date is clamped before the wheels move, so the bounds must already be set; e.g. min
        // "2020-03-01 08:00" with date "2018-05-05 10:00" puts the wheels on the min.
        selected.setTime(clamp(parse(date)));
        Calendar bound = Calendar.getInstance();
        // A missing bound falls back to the selected year, so the range always covers it; e.g. min
        // in 2020, no max and selected 2021 gives years 2020..2021.
        bound.setTime(minDate != null ? minDate : selected.getTime());
        startYear = Math.min(bound.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        bound.setTime(maxDate != null ? maxDate : selected.getTime());
        int endYear = Math.max(bound.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        wheels[0].setViewAdapter(new NumericWheelAdapter(context, startYear, endYear));
        wheels[0].setCurrentItem(selected.get(Calendar.YEAR) - startYear);
        wheels[1].setCurrentItem(selected.get(Calendar.MONTH));
        // Runs before the day is set, so the day index is not capped by the previous month's
        // length; e.g. 31 would become 28 after February.
        updateDays();
        wheels[2].setCurrentItem(selected.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[3].setCurrentItem(selected.get(Calendar.HOUR_OF_DAY));
        wheels[4].setCurrentItem(selected.get(Calendar.MINUTE));
        dialog.show();
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // clear() zeroes the other fields so only year and month count; e.g. 2024 with index 1
        // (February) gives 29 days.
        month.set(startYear + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        wheels[2].setViewAdapter(new NumericWheelAdapter(context, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
    }

    private Date getSelectedTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        // The day index is zero-based, hence +1; clear() leaves seconds and milliseconds at zero.
        time.set(startYear + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem() + 1,
                wheels[3].getCurrentItem(), wheels[4].getCurrentItem());
        return clamp(time.getTime());
    }

    private Date clamp(Date date) {
        if (minDate != null && date.before(minDate)) {
            return minDate;
        }
        if (maxDate != null && date.after(maxDate)) {
            return maxDate;
        }
        return date;
    }

    /**
     * Now when date is null or not in the expected format.
     */
    private Date parse(String date) {
        try {
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
