// Stand-in for MPAndroidChart's PieData (library not served here): only the members the app calls.
package com.github.mikephil.charting.data;

/** The one data set of a pie chart. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() { return dataSets.get(0); }
}
