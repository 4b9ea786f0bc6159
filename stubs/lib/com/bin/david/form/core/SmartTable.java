package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.ArrayTableData;

import java.util.List;

/**
 * Stand-in for SmartTable, which no registry here serves: draws the table's name, the title row
 * in the configured title style and background, then each cell through its column's draw format,
 * in columns as wide as measured.
 */
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private ArrayTableData<T> tableData;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(ArrayTableData<T> tableData) {
        this.tableData = tableData;
    }

    /**
     * Draws the whole table from the view's top-left corner at one fixed scale, with no scrolling,
     * zooming or fixed columns, unlike the SmartTable library, whose table scrolls and zooms.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (tableData == null) {
            return;
        }
        Paint paint = config.getPaint();
        List<Column<T>> columns = tableData.getArrayColumns();
        config.getColumnTitleStyle().fillPaint(paint);
        float pad = paint.getTextSize() / 2;
        int titleHeight = (int) (paint.getTextSize() * 2);
        paint.setColor(0xFF000000);
        canvas.drawText(tableData.getTableName(), getWidth() / 2f, titleHeight - pad, paint);
        int[] widths = new int[columns.size()];
        for (int c = 0; c < columns.size(); c++) {
            Column<T> column = columns.get(c);
            widths[c] = (int) (paint.measureText(column.getColumnName()) + 2 * pad);
            for (int r = 0; r < column.getDatas().length; r++) {
                widths[c] = Math.max(widths[c], column.getDrawFormat().measureWidth(column, r, config));
            }
        }
        int left = 0;
        for (int c = 0; c < columns.size(); c++) {
            Rect rect = new Rect(left, titleHeight, left + widths[c], 2 * titleHeight);
            config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
            config.getColumnTitleStyle().fillPaint(paint);
            canvas.drawText(columns.get(c).getColumnName(), rect.centerX(), rect.bottom - pad, paint);
            left += widths[c];
        }
        int top = 2 * titleHeight;
        for (int r = 0; r < columns.get(0).getDatas().length; r++) {
            int height = 0;
            for (Column<T> column : columns) {
                height = Math.max(height, column.getDrawFormat().measureHeight(column, r, config));
            }
            left = 0;
            for (int c = 0; c < columns.size(); c++) {
                Column<T> column = columns.get(c);
                CellInfo<T> cellInfo = new CellInfo<>();
                cellInfo.col = c;
                cellInfo.value = column.getDatas()[r];
                column.getDrawFormat().draw(canvas, new Rect(left, top, left + widths[c], top + height), cellInfo, config);
                left += widths[c];
            }
            top += height;
        }
    }
}
