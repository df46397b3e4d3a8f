// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): a chart's
// caption.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Description {
    /**
     * Empty by default here; MPAndroidChart's default is "Description Label".
     */
    private String text = "";
    private float textSize = 12f;
    private int textColor = Color.BLACK;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
