// Stand-in for MPAndroidChart's XAxis (library not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go below or above the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() { return position; }
    public void setPosition(XAxisPosition position) { this.position = position; }
}
