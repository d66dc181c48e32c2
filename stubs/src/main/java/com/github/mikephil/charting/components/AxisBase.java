// Stand-in for MPAndroidChart's AxisBase (library not served here): only the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: grid lines, a fixed minimum, and the formatter of its labels. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean customMinimum;
    private float axisMinimum;
    private ValueFormatter valueFormatter;

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isAxisMinCustom() { return customMinimum; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
}
