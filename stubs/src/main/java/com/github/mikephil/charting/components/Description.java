// Stand-in for MPAndroidChart's Description (library not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** The chart's description; it has no text in this stand-in, so nothing is drawn for it. */
public class Description extends ComponentBase {
}
