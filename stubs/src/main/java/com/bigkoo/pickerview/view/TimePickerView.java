// Stand-in for Android-PickerView's TimePickerView (library not served here): only the members the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * A wheel for each date field the type switches on (year, month, day, hours, minutes,
 * seconds), kept inside the range; confirm reports the date. Fields not shown keep the values
 * of the date set on the builder (or now).
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private Calendar cur;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected View createWheels() {
        cur = (Calendar) (options.date != null ? options.date.clone() : Calendar.getInstance());
        clamp();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = null;
            if (options.type == null || i >= options.type.length || !options.type[i]) continue;
            final int idx = i;
            NumberPicker wheel = newWheel();
            wheel.setFormatter(value -> value + UNITS[idx]);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                setField(idx, newVal - offset(idx));
                refresh();
            });
            wheels[i] = wheel;
            row.addView(wheel, wheelParams());
        }
        refresh();
        return row;
    }

    @Override
    protected void onSubmit(View v) {
        options.date = (Calendar) cur.clone();
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(cur.getTime(), v);
        }
    }

    /** The month wheel shows 1..12 for Calendar's 0..11. */
    private static int offset(int i) {
        return i == 1 ? 1 : 0;
    }

    private void setField(int i, int value) {
        int day = cur.get(Calendar.DAY_OF_MONTH);
        cur.set(Calendar.DAY_OF_MONTH, 1);
        if (i == 2) {
            day = value;
        } else {
            cur.set(FIELDS[i], value);
        }
        cur.set(Calendar.DAY_OF_MONTH, Math.min(day, cur.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp();
    }

    private void clamp() {
        Calendar s = start(), e = end();
        if (cur.before(s)) cur.setTimeInMillis(s.getTimeInMillis());
        if (cur.after(e)) cur.setTimeInMillis(e.getTimeInMillis());
    }

    /** Sets each wheel's bounds from the range and the fields above it, then its value. */
    private void refresh() {
        Calendar s = start(), e = end();
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i];
            int min, max;
            switch (i) {
                case 0: min = s.get(f); max = e.get(f); break;
                case 1: min = 0; max = 11; break;
                case 2: min = 1; max = cur.getActualMaximum(f); break;
                case 3: min = 0; max = 23; break;
                default: min = 0; max = 59; break;
            }
            if (i > 0 && atStart) min = s.get(f);
            if (i > 0 && atEnd) max = e.get(f);
            int v = cur.get(f);
            NumberPicker w = wheels[i];
            if (w != null) {
                int off = offset(i);
                w.setMinValue(0);
                w.setMaxValue(max + off);
                w.setMinValue(min + off);
                w.setValue(v + off);
            }
            atStart = atStart && v == s.get(f);
            atEnd = atEnd && v == e.get(f);
        }
    }

    private Calendar start() {
        if (options.startDate != null) return options.startDate;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        return c;
    }

    private Calendar end() {
        if (options.endDate != null) return options.endDate;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        return c;
    }
}
