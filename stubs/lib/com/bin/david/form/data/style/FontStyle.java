package com.bin.david.form.data.style;

import android.graphics.Paint;

/**
 * Stand-in for SmartTable's FontStyle: text size and colour.
 */
public class FontStyle {
    private int textSize = 24;
    private int textColor = 0xFF000000;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void fillPaint(Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }
}
