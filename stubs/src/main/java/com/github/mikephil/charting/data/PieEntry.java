// Stand-in for MPAndroidChart's PieEntry (library not served here): only the members the app calls.
package com.github.mikephil.charting.data;

/** One slice: a value with a label (shown in the legend). */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return label; }
}
