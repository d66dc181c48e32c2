// Stand-in for MPAndroidChart's ComponentBase (library not served here): only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What legend, description and axes share: shown or not, text colour and size (dp), offset. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;
    protected float yOffset = 5f;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { this.textColor = color; }

    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { this.textSize = Math.max(6f, Math.min(24f, size)); }

    public float getYOffset() { return yOffset; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; }
}
