// Stand-in for haibin CalendarView's CalendarView (library not served here): only the members the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month grid (weeks start on Sunday) drawn in onDraw. Tapping a day in range toggles it in a
 * multi-selection, unless the intercept listener refuses it; days carry the scheme text and
 * colour of the scheme map. Months change with scrollToPre / scrollToNext / scrollToCalendar,
 * within the range. Reads the layout attribute max_multi_select_size if present.
 */
public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        /** True keeps the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarMultiSelectListener {
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear, curMonth, curDay;
    private int showYear, showMonth;
    private Calendar minDate = day(1971, 1, 1);
    private Calendar maxDate = day(2055, 12, 31);
    private final List<Calendar> selected = new ArrayList<>();
    private final Map<String, Calendar> schemes = new HashMap<>();
    private int maxMultiSelectSize = Integer.MAX_VALUE;

    private OnMonthChangeListener monthChangeListener;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarMultiSelectListener multiSelectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = curYear;
        showMonth = curMonth;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("max_multi_select_size".equals(attrs.getAttributeName(i))) {
                    try {
                        maxMultiSelectSize = Integer.parseInt(attrs.getAttributeValue(i));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public int getCurYear() { return curYear; }

    public int getCurMonth() { return curMonth; }

    public int getCurDay() { return curDay; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
        multiSelectListener = listener;
    }

    /** Days outside [min, max] cannot be selected, and months outside it are not shown. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minDate = day(minYear, minMonth, minDay);
        maxDate = day(maxYear, maxMonth, maxDay);
        showMonthIndex(showYear * 12 + showMonth - 1);
        invalidate();
    }

    /**
     * Here smoothScroll is ignored and the month changes at once, in scrollToNext too, whereas the
     * library's CalendarView animates its month pager when smoothScroll is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonthIndex(showYear * 12 + showMonth - 2);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonthIndex(showYear * 12 + showMonth);
    }

    /** Shows the month of that day (kept inside the range). */
    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        showMonthIndex(c.get(java.util.Calendar.YEAR) * 12 + c.get(java.util.Calendar.MONTH));
    }

    public void clearMultiSelect() {
        selected.clear();
        invalidate();
    }

    public void clearSchemeDate() {
        schemes.clear();
        invalidate();
    }

    /** Keys are Calendar.toString() of the marked days. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        if (map != null) schemes.putAll(map);
        invalidate();
    }

    private void showMonthIndex(int index) {
        int min = minDate.getYear() * 12 + minDate.getMonth() - 1;
        int max = maxDate.getYear() * 12 + maxDate.getMonth() - 1;
        index = Math.max(min, Math.min(max, index));
        int old = showYear * 12 + showMonth - 1;
        showYear = index / 12;
        showMonth = index % 12 + 1;
        if (index != old) {
            invalidate();
            if (monthChangeListener != null) monthChangeListener.onMonthChange(showYear, showMonth);
        }
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    /** The day with the scheme the map gives it. */
    private Calendar dayOfShownMonth(int d) {
        Calendar c = day(showYear, showMonth, d);
        Calendar s = schemes.get(c.toString());
        if (s != null) {
            c.setScheme(s.getScheme());
            c.setSchemeColor(s.getSchemeColor());
        }
        return c;
    }

    private boolean inRange(Calendar c) {
        return c.compareTo(minDate) >= 0 && c.compareTo(maxDate) <= 0;
    }

    private int daysInShownMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Column of the 1st: 0 = Sunday. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private float headerHeight() { return 32 * density; }

    private float rowHeight() { return 48 * density; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(7 * 48 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int h = Math.round(headerHeight() + 6 * rowHeight());
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / 7f, rh = rowHeight(), hh = headerHeight();
        textPaint.setTextSize(13 * density);
        textPaint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cw * i + cw / 2, hh / 2 + 5 * density, textPaint);
        }
        int first = firstColumn(), days = daysInShownMonth();
        schemePaint.setTextSize(9 * density);
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = cw * (cell % 7) + cw / 2, top = hh + rh * (cell / 7);
            Calendar c = dayOfShownMonth(d);
            boolean enabled = inRange(c) && (interceptListener == null || !interceptListener.onCalendarIntercept(c));
            boolean isSelected = selected.contains(c);
            if (isSelected) {
                fillPaint.setColor(0xFF007AFF);
                canvas.drawCircle(cx, top + rh / 2, Math.min(cw, rh) / 2 - 3 * density, fillPaint);
            }
            boolean today = showYear == curYear && showMonth == curMonth && d == curDay;
            textPaint.setTextSize(15 * density);
            textPaint.setColor(isSelected ? Color.WHITE : today ? 0xFF007AFF : enabled ? 0xFF333333 : 0xFFCCCCCC);
            canvas.drawText(String.valueOf(d), cx, top + rh / 2 + 2 * density, textPaint);
            if (c.getScheme() != null && c.getScheme().length() > 0) {
                schemePaint.setColor(isSelected ? Color.WHITE : c.getSchemeColor() != 0 ? c.getSchemeColor() : Color.RED);
                canvas.drawText(c.getScheme(), cx, top + rh / 2 + 14 * density, schemePaint);
            }
        }
    }

    /**
     * Only taps are handled here, so there is no swiping between months as in the library's paged
     * month view, and months change only through the scroll and range calls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = 12 * density;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    performClick();
                    onDayTapped(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onDayTapped(float x, float y) {
        if (y < headerHeight() || getWidth() == 0) return;
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - headerHeight()) / rowHeight());
        int d = row * 7 + col - firstColumn() + 1;
        if (col < 0 || col > 6 || d < 1 || d > daysInShownMonth()) return;
        Calendar c = dayOfShownMonth(d);
        if (!inRange(c)) {
            if (multiSelectListener != null) multiSelectListener.onCalendarMultiSelectOutOfRange(c);
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        if (selected.contains(c)) {
            selected.remove(c);
        } else {
            if (selected.size() >= maxMultiSelectSize) {
                if (multiSelectListener != null) multiSelectListener.onMultiSelectOutOfSize(c, maxMultiSelectSize);
                return;
            }
            selected.add(c);
        }
        invalidate();
        if (multiSelectListener != null) {
            multiSelectListener.onCalendarMultiSelect(c, selected.size(), maxMultiSelectSize);
        }
    }
}
