// Stand-in for MPAndroidChart's YAxis (library not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {
}
