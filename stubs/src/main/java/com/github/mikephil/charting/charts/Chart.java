// Stand-in for MPAndroidChart's Chart (library not served here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that keeps its data and draws it plainly: the legend first (which takes its room
 * unless drawn inside), then the chart in what is left. No touch gestures or animation.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerTapEnabled = true;
    private float extraLeft, extraTop, extraRight, extraBottom;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        if (data != null) data.notifyDataChanged();
        notifyDataSetChanged();
    }

    /** Takes in changed data; call invalidate() to redraw. */
    public void notifyDataSetChanged() {
        // Redraws by itself here; in MPAndroidChart this recomputes axes, legend and offsets but
        // does not redraw, so callers still call invalidate() there.
        invalidate();
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    /** Extra room (dp) around the chart. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }
    /**
     * Stored as given and read by nothing here; MPAndroidChart clamps the value to the range 0 to
     * 0.999.
     */
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    /** Highlights are not drawn here; null clears them, as any value does. */
    public void highlightValues(Highlight[] highs) {
        // Only a redraw happens here; MPAndroidChart stores the given highlights and draws them on
        // the chart.
        invalidate();
    }

    /** Labels and colours of the legend's rows. */
    protected abstract void legendEntries(List<String> labels, List<Integer> colors);

    protected abstract void drawChart(Canvas canvas, RectF content);

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data or entries the view stays blank here, where MPAndroidChart draws its
        // no-data text instead.
        if (data == null || data.getEntryCount() == 0) return;
        RectF content = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
        drawLegend(canvas, content);
        if (content.width() > 0 && content.height() > 0) drawChart(canvas, content);
    }

    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        if (labels.isEmpty()) return;
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = legend.getForm() == Legend.LegendForm.NONE ? 0 : dp(8), gap = form > 0 ? dp(5) : 0;
        float textH = textPaint.descent() - textPaint.ascent();
        float lineH = Math.max(textH, form);
        float margin = dp(5), yOffset = dp(legend.getYOffset());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float[] widths = new float[labels.size()];
        float maxW = 0, sumW = 0;
        for (int i = 0; i < labels.size(); i++) {
            String l = labels.get(i) == null ? "" : labels.get(i);
            widths[i] = form + gap + textPaint.measureText(l);
            maxW = Math.max(maxW, widths[i]);
            sumW += widths[i] + (i > 0 ? dp(legend.getXEntrySpace()) : 0);
        }
        float blockW = vertical ? maxW : sumW;
        float blockH = vertical ? labels.size() * lineH + (labels.size() - 1) * dp(legend.getYEntrySpace()) : lineH;
        float x, y;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT: x = content.right - margin - blockW; break;
            case CENTER: x = content.centerX() - blockW / 2; break;
            default: x = content.left + margin; break;
        }
        switch (legend.getVerticalAlignment()) {
            case TOP: y = content.top + yOffset; break;
            case CENTER: y = content.centerY() - blockH / 2; break;
            default: y = content.bottom - yOffset - blockH; break;
        }
        for (int i = 0; i < labels.size(); i++) {
            float cy = y + lineH / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, cy, form / 2, paint);
            } else if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, cy - dp(1), x + form, cy + dp(1), paint);
            } else if (form > 0 && legend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
            }
            String l = labels.get(i) == null ? "" : labels.get(i);
            canvas.drawText(l, x + form + gap, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (vertical) {
                y += lineH + dp(legend.getYEntrySpace());
            } else {
                x += widths[i] + dp(legend.getXEntrySpace());
            }
        }
        if (legend.isDrawInsideEnabled()) return;
        if (vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) content.left += blockW + 2 * margin;
            else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) content.right -= blockW + 2 * margin;
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            content.top += blockH + yOffset;
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            content.bottom -= blockH + yOffset;
        }
    }
}
