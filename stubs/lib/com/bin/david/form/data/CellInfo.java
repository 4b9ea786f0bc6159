package com.bin.david.form.data;

/**
 * Stand-in for SmartTable's CellInfo: the cell a draw format draws.
 */
public class CellInfo<T> {
    public int col;
    public T value;
}
