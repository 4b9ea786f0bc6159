package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;

/**
 * Stand-in for SmartTable's Column: a titled column of values and the format that draws them.
 */
public class Column<T> {
    private final String columnName;
    private final T[] datas;
    private final IDrawFormat<T> drawFormat;
    private boolean fixed;

    public Column(String columnName, T[] datas, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.datas = datas;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() {
        return columnName;
    }

    public T[] getDatas() {
        return datas;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    /**
     * Never read here, whereas SmartTable keeps a fixed column in place during sideways scrolling.
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
