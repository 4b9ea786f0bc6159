package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;

/**
 * Stand-in for SmartTable's TableConfig: the title row's look and the paint cells draw with.
 */
public class TableConfig {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseBackgroundFormat columnTitleBackground = new BaseBackgroundFormat(0xFFFFFFFF);
    private FontStyle columnTitleStyle = new FontStyle();

    public Paint getPaint() {
        return paint;
    }

    public void setColumnTitleBackground(BaseBackgroundFormat columnTitleBackground) {
        this.columnTitleBackground = columnTitleBackground;
    }

    public BaseBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    public void setColumnTitleStyle(FontStyle columnTitleStyle) {
        this.columnTitleStyle = columnTitleStyle;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }
}
