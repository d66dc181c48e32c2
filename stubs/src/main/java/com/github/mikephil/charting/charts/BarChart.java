// Stand-in for MPAndroidChart's BarChart (library not served here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars as rectangles from the base line (0, kept inside the value range) to each value, with
 * the values above them, x labels from the x axis formatter and value labels on the enabled
 * y axes. The x range is padded by half a bar so the outer bars are whole.
 */
public class BarChart extends Chart<BarData> {
    /**
     * The y axes always show five evenly spaced labels from the bottom to the top of the range,
     * whereas the library defaults to six labels placed on rounded steps.
     */
    private static final int LABELS = 5;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * On by default here, whereas the library's default draws no grid background.
     */
    private boolean drawGridBackground = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawBarShadow;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    /** Zooming is not offered here; kept as settings only. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    /**
     * Only stored, whereas the library uses it to zoom both axes together in one pinch.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }

    /** The x range is always padded by half a bar here; kept as a setting only. */
    public void setFitBars(boolean enabled) { fitBars = enabled; }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        // Without a custom minimum, the axis starts at 0 or at the data minimum, whichever is
        // lower, whereas the library starts at the data minimum less 10% of the range. A custom
        // axis maximum is not read here at all.
        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        float yMax = Math.max(data.getYMax(), yMin);
        // For a flat range, only the top grows by 1 here, whereas the library widens both ends by
        // 1.
        if (yMax == yMin) yMax = yMin + 1f;
        yMax += (yMax - yMin) * 0.1f;
        float half = data.getBarWidth() / 2f;
        float xMin = data.getXMin() - half, xMax = data.getXMax() + half;

        RectF plot = new RectF(content);
        plot.left += axisWidth(axisLeft, yMin, yMax);
        plot.right -= axisWidth(axisRight, yMin, yMax);
        float xLabelH = 0;
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            xLabelH = textPaint.descent() - textPaint.ascent() + dp(xAxis.getYOffset());
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) plot.top += xLabelH;
            else plot.bottom -= xLabelH;
        }
        if (axisLeft.isEnabled() || axisRight.isEnabled()) {
            textPaint.setTextSize(dp(Math.max(axisLeft.getTextSize(), axisRight.getTextSize())));
            plot.top += (textPaint.descent() - textPaint.ascent()) / 2f;
        }
        if (plot.width() <= 0 || plot.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(plot, paint);
        }
        drawYAxis(canvas, axisLeft, plot, yMin, yMax, true);
        drawYAxis(canvas, axisRight, plot, yMin, yMax, false);

        BarDataSet first = data.getDataSets().get(0);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(0xFFCCCCCC);
            paint.setStrokeWidth(dp(1));
            for (int i = 0; i < first.getEntryCount(); i++) {
                float px = mapX(first.getEntryForIndex(i).getX(), xMin, xMax, plot);
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
        }

        float base = Math.max(yMin, Math.min(yMax, 0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = mapX(e.getX() - half, xMin, xMax, plot), right = mapX(e.getX() + half, xMin, xMax, plot);
                if (drawBarShadow) {
                    paint.setColor(0xFFD7D7D7);
                    canvas.drawRect(left, plot.top, right, plot.bottom, paint);
                }
                float yTop = mapY(Math.max(e.getY(), base), yMin, yMax, plot), yBottom = mapY(Math.min(e.getY(), base), yMin, yMax, plot);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, yTop, right, yBottom, paint);
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    float ty = e.getY() >= base ? yTop - dp(3) : yBottom + textPaint.descent() - textPaint.ascent();
                    canvas.drawText(set.formatValue(e.getY()), (left + right) / 2f, ty, textPaint);
                }
            }
        }

        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            paint.setColor(0xFFCCCCCC);
            paint.setStrokeWidth(dp(1));
            boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float lineY = top ? plot.top : plot.bottom;
            canvas.drawLine(plot.left, lineY, plot.right, lineY, paint);
            float ty = top ? plot.top - dp(xAxis.getYOffset()) - textPaint.descent()
                    : plot.bottom + dp(xAxis.getYOffset()) - textPaint.ascent();
            for (int i = 0; i < first.getEntryCount(); i++) {
                float x = first.getEntryForIndex(i).getX();
                canvas.drawText(axisText(xAxis, x), mapX(x, xMin, xMax, plot), ty, textPaint);
            }
        }
    }

    private float axisWidth(YAxis axis, float yMin, float yMax) {
        if (!axis.isEnabled()) return 0;
        textPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (int k = 0; k < LABELS; k++) {
            w = Math.max(w, textPaint.measureText(axisText(axis, yMin + k * (yMax - yMin) / (LABELS - 1))));
        }
        return w + dp(10);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF plot, float yMin, float yMax, boolean left) {
        if (!axis.isEnabled()) return;
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(dp(1));
        float lineX = left ? plot.left : plot.right;
        canvas.drawLine(lineX, plot.top, lineX, plot.bottom, paint);
        for (int k = 0; k < LABELS; k++) {
            float v = yMin + k * (yMax - yMin) / (LABELS - 1);
            float py = mapY(v, yMin, yMax, plot);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(plot.left, py, plot.right, py, paint);
            float tx = left ? plot.left - dp(5) : plot.right + dp(5);
            canvas.drawText(axisText(axis, v), tx, py - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private static String axisText(AxisBase axis, float v) {
        if (axis.getValueFormatter() != null) return axis.getValueFormatter().getFormattedValue(v);
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.1f", v);
    }

    private static float mapX(float x, float min, float max, RectF plot) {
        return plot.left + (x - min) / (max - min) * plot.width();
    }

    private static float mapY(float y, float min, float max, RectF plot) {
        return plot.bottom - (y - min) / (max - min) * plot.height();
    }
}
