// Stand-in for MPAndroidChart's BarEntry (library not served here): only the members the app calls.
package com.github.mikephil.charting.data;

/** One bar: height y at position x. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
