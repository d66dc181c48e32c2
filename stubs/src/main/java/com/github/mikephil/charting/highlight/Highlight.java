// Stand-in for MPAndroidChart's Highlight (library not served here): only the type, which Chart.highlightValues takes.
package com.github.mikephil.charting.highlight;

/** A highlighted value; this stand-in draws no highlights. */
public class Highlight {
}
