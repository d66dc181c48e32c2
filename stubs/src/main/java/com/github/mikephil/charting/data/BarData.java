// Stand-in for MPAndroidChart's BarData (library not served here): only the members the app calls.
package com.github.mikephil.charting.data;

/** The data sets of a bar chart, with the bar width in x units. */
public class BarData extends ChartData<BarDataSet> {
    private final float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() { return barWidth; }
}
