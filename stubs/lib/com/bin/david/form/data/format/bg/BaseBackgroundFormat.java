package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for SmartTable's BaseBackgroundFormat: fills a cell with one colour.
 */
public class BaseBackgroundFormat {
    private final int color;

    public BaseBackgroundFormat(int color) {
        this.color = color;
    }

    public void drawBackground(Canvas canvas, Rect rect, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }
}
