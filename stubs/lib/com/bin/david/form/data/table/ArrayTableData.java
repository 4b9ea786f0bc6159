package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartTable's ArrayTableData: a named table from data indexed [column][row].
 */
public class ArrayTableData<T> {
    private final String tableName;
    private final List<Column<T>> arrayColumns = new ArrayList<>();

    private ArrayTableData(String tableName) {
        this.tableName = tableName;
    }

    public static <T> ArrayTableData<T> create(String tableName, String[] titleNames, T[][] data, IDrawFormat<T> drawFormat) {
        ArrayTableData<T> tableData = new ArrayTableData<>(tableName);
        for (int i = 0; i < titleNames.length; i++) {
            tableData.arrayColumns.add(new Column<>(titleNames[i], data[i], drawFormat));
        }
        return tableData;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column<T>> getArrayColumns() {
        return arrayColumns;
    }
}
